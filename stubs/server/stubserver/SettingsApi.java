// Stand-in for the campus app's back end (a server that can't be had here): part of the small HTTP server that tests and the start run.
package stubserver;

import java.util.Map;

/** SettingsGet: the school's settings and the five channel menus (the tabs). */
public class SettingsApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("SettingsGet", call -> Api.obj("settings", state.obj("settings"), "channelMenus", state.list("channelMenus")));
	}
}
