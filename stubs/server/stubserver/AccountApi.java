package stubserver;

import java.util.Map;

/** account: registration, codes, passwords, identity, users, uploads (issue 5). */
public class AccountApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
