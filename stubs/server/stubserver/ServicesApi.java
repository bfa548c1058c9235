package stubserver;

import java.util.Map;

/** campus services: service lookup, web-page data, enrolment, gate, quality credits, scores (issue 6). */
public class ServicesApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
