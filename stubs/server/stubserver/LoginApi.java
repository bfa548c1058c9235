package stubserver;

import java.util.Map;

/** UserLogin, CheckThirdId, AppmenubarColumnOneClick (the start, issue 4). */
public class LoginApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
