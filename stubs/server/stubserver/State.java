// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in back end's data, kept in memory: one JSON collection per top-level key, read from
 * stubs/server/seed.json and then seed-*.json (arrays are appended, objects merged). "${server}" in a seed
 * stands for the server's url; the seeds' "files" object ({name: text, or base64 for pictures and sound})
 * is served under /files/. Every method locks the state, and StubServer runs each handler under that lock.
 */
public class State {
	public final String base;
	private final JSONObject data = new JSONObject();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Long> sessions = new HashMap<>();
	private final Map<Long, String> latest = new HashMap<>();

	State(String base) throws Exception {
		this.base = base;
		File dir = new File(System.getProperty("stub.seed.dir", "stubs/server"));
		File[] seeds = dir.listFiles((d, n) -> n.matches("seed(-.+)?\\.json"));
		if (seeds == null || seeds.length == 0)
			throw new IOException("no seed.json in " + dir.getAbsolutePath() + ": run from the project root or set -Dstub.seed.dir");
		Arrays.sort(seeds, Comparator.comparing(f -> f.getName().equals("seed.json") ? "" : f.getName()));
		for (File f : seeds)
			merge(data, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("${server}", base)));
		JSONObject seedFiles = (JSONObject) data.remove("files");
		for (Iterator<String> it = seedFiles == null ? null : seedFiles.keys(); it != null && it.hasNext(); ) {
			String name = it.next(), text = seedFiles.getString(name);
			files.put(name, name.matches(".*\\.(png|jpg|gif|mp3)") ? Base64.getMimeDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void merge(JSONObject data, JSONObject seed) throws Exception {
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String key = it.next();
			Object value = seed.get(key), old = data.opt(key);
			if (old instanceof JSONArray && value instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) value).length(); i++)
					((JSONArray) old).put(((JSONArray) value).get(i));
			} else if (old instanceof JSONObject && value instanceof JSONObject) {
				merge((JSONObject) old, (JSONObject) value);
			} else
				data.put(key, value);
		}
	}

	/** The url of a path on this server, e.g. url("files/a.png"). */
	public String url(String path) {
		return base + path;
	}

	/** A collection held as an array (created empty when the seed has none). */
	public synchronized JSONArray list(String name) throws Exception {
		if (!(data.opt(name) instanceof JSONArray))
			data.put(name, new JSONArray());
		return data.getJSONArray(name);
	}

	/** A collection held as an object (created empty when the seed has none). */
	public synchronized JSONObject obj(String name) throws Exception {
		if (!(data.opt(name) instanceof JSONObject))
			data.put(name, new JSONObject());
		return data.getJSONObject(name);
	}

	/** The first item of a list whose key equals value (compared as text, so 3 matches "3"), or null. */
	public synchronized JSONObject find(String list, String key, Object value) throws Exception {
		JSONArray a = list(list);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && o.has(key) && String.valueOf(o.opt(key)).equals(String.valueOf(value)))
				return o;
		}
		return null;
	}

	/** Appends item to a list, first giving it "id" = the largest id there + 1 when it has none. */
	public synchronized JSONObject add(String list, JSONObject item) throws Exception {
		JSONArray a = list(list);
		if (!item.has("id")) {
			long max = 0;
			for (int i = 0; i < a.length(); i++)
				max = Math.max(max, a.optJSONObject(i) == null ? 0 : a.optJSONObject(i).optLong("id"));
			item.put("id", max + 1);
		}
		a.put(item);
		return item;
	}

	public synchronized JSONObject user(long id) throws Exception {
		return find("users", "id", id);
	}

	/** Opens a session for user and returns its token; the user's earlier token now answers code 24. */
	public synchronized String login(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user.optLong("id"));
		latest.put(user.optLong("id"), token);
		return token;
	}

	synchronized JSONObject sessionUser(String token) throws Exception {
		Long id = token == null ? null : sessions.get(token);
		return id != null && token.equals(latest.get(id)) ? user(id) : null;
	}

	synchronized boolean replaced(String token) {
		return token != null && sessions.containsKey(token) && !token.equals(latest.get(sessions.get(token)));
	}

	/** Stores bytes as a file served under /files/ and returns its url. */
	public synchronized String saveFile(String ext, byte[] bytes) {
		String name = "u" + (files.size() + 1) + "." + ext;
		files.put(name, bytes);
		return url("files/" + name);
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}
}
