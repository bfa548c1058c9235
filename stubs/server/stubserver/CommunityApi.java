package stubserver;

import java.util.Map;

/** communities, activities, applications, favourites, discussions (issue 7). */
public class CommunityApi {
	public static void register(Map<String, Api> routes, State state) {
	}
}
