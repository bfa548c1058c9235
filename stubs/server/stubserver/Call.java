// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One request: its path, form params and session. */
public class Call {
	public final String path;
	public final Map<String, String> params;
	public final String token;
	public final State state;

	Call(String path, Map<String, String> params, String token, State state) {
		this.path = path;
		this.params = params;
		this.token = token;
		this.state = state;
	}

	public boolean has(String key) {
		String v = params.get(key);
		return v != null && v.length() > 0;
	}

	/** The param, or null when absent. */
	public String str(String key) {
		return params.get(key);
	}

	public String str(String key, String def) {
		return has(key) ? params.get(key) : def;
	}

	/** The param, or code 1 "缺少参数" when absent or empty. */
	public String need(String key) throws ApiError {
		if (!has(key))
			throw new ApiError(1, "缺少参数" + key);
		return params.get(key);
	}

	public int integer(String key, int def) throws ApiError {
		return (int) lng(key, def);
	}

	public long lng(String key, long def) throws ApiError {
		if (!has(key))
			return def;
		try {
			return Long.parseLong(params.get(key).trim());
		} catch (NumberFormatException e) {
			return (long) dbl(key, def);
		}
	}

	public double dbl(String key, double def) throws ApiError {
		if (!has(key))
			return def;
		try {
			return Double.parseDouble(params.get(key).trim());
		} catch (NumberFormatException e) {
			throw new ApiError(1, "参数错误" + key);
		}
	}

	public boolean bool(String key, boolean def) {
		return has(key) ? "true".equals(params.get(key)) || "1".equals(params.get(key)) : def;
	}

	/** A param that carries JSON text (e.g. "data"). */
	public JSONObject json(String key) throws Exception {
		return new JSONObject(need(key));
	}

	public JSONArray jsonArray(String key) throws Exception {
		return new JSONArray(need(key));
	}

	/** The logged-in user of this request's token, or null. */
	public JSONObject user() throws Exception {
		return state.sessionUser(token);
	}

	/** The logged-in user; code 24 when a newer login replaced the token, code 11 when there is none. */
	public JSONObject requireUser() throws Exception {
		JSONObject u = user();
		if (u != null)
			return u;
		if (state.replaced(token))
			throw new ApiError(24, "您的账号已在其他设备登录，请重新登录");
		throw new ApiError(11, "请先登录");
	}
}
