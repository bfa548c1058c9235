// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the campus app's back end: POST /<Path> with form params (headers XPS-Token, XPS-UserId)
 * answers {"code":0,"data":{...}} or {"code":N,"msg":"..."}; GET /files/<name> serves stored files.
 */
public class StubServer {
	private final HttpServer http;
	public final Map<String, Api> routes = new HashMap<>();
	public final State state;

	public StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		try {
			state = new State("http://127.0.0.1:" + http.getAddress().getPort() + "/");
		} catch (Exception e) {
			http.stop(0);
			throw e;
		}
		SettingsApi.register(routes, state);
		LoginApi.register(routes, state);
		AccountApi.register(routes, state);
		ServicesApi.register(routes, state);
		CommunityApi.register(routes, state);
		ChatApi.register(routes, state);
		RepairApi.register(routes, state);
		MallApi.register(routes, state);
		OrdersApi.register(routes, state);
		http.createContext("/", this::serve);
	}

	/** Starts a server on port (0 = a free one) and points the app's server.url at it. */
	public static StubServer start(int port) throws Exception {
		StubServer s = new StubServer(port);
		s.http.start();
		System.setProperty("server.url", s.state.base);
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server at " + s.state.base);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.startsWith("files/")) {
				byte[] file = state.file(path.substring(6));
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: path.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8";
				reply(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
				return;
			}
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
			if (path.equals("UserVerifyImage")) {
				byte[] png;
				synchronized (state) {
					png = AccountApi.verifyImage(state, params.get("deviceId"));
				}
				reply(ex, 200, "image/png", png);
				return;
			}
			JSONObject out = new JSONObject();
			Api api = routes.get(path);
			try {
				if (api == null)
					throw new ApiError(404, "接口不存在: " + path);
				JSONObject data;
				synchronized (state) {
					data = api.handle(new Call(path, params, ex.getRequestHeaders().getFirst("XPS-Token"), state));
				}
				out.put("code", 0).put("data", data == null ? new JSONObject() : data);
			} catch (ApiError e) {
				out.put("code", e.code).put("msg", e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				out.put("code", 500).put("msg", "服务器错误: " + e);
			}
			System.out.println("stub server: " + path + " " + params.keySet() + " -> " + out.optInt("code"));
			reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void parse(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
