// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import org.json.JSONObject;

/** One path of the stand-in back end: the data object of a {"code":0,"data":...} reply, or an ApiError. */
public interface Api {
	JSONObject handle(Call call) throws Exception;

	/** obj("a", 1, "b", x) builds {"a":1,"b":x}. */
	static JSONObject obj(Object... keysAndValues) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}
}
