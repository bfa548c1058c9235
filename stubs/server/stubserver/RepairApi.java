package stubserver;

import java.util.Map;

/** repair orders (issue 9). */
public class RepairApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
