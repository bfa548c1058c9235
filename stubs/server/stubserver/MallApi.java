package stubserver;

import java.util.Map;

/** the life tab and the campus mall: shops, goods, rankings, carts (issue 10). */
public class MallApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
