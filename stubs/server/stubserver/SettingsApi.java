package stubserver;

import java.util.Map;

/** SettingsGet: the school's settings and the five channel menus (the tabs). */
public class SettingsApi {
	public static void register(Map<String, Api> routes, State state) {
		routes.put("SettingsGet", call -> Api.obj("settings", state.obj("settings"), "channelMenus", state.list("channelMenus")));
	}
}
