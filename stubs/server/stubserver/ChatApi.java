package stubserver;

import java.util.Map;

/** messages, feedback, consultation, second-hand and lost-and-found posts (issue 8). */
public class ChatApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
