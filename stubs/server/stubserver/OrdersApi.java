package stubserver;

import java.util.Map;

/** addresses, orders, payment status, group buys (issue 11). */
public class OrdersApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
