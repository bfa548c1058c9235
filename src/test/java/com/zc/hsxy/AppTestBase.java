package com.zc.hsxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Api;
import stubserver.ApiError;
import stubserver.StubServer;

/** Starts the stand-in server for each test; waits for the app's round trips on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	/** The device's gallery: the pictures MediaStore answers. */
	protected static final List<String> album = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		album.clear();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
				for (String path : album)
					c.addRow(new Object[]{path});
				return c;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues v) {
				return null;
			}

			public int delete(Uri uri, String s, String[] a) {
				return 0;
			}

			public int update(Uri uri, ContentValues v, String s, String[] a) {
				return 0;
			}
		});
	}

	/**
	 * Picks pictures as the user does: the photo dialog's album item, then select of the album screen's pictures (the
	 * gallery holds at least count) and 完成; the screen's answer goes back to host.
	 */
	protected static void pickFromAlbum(Activity host, int count, int select) throws Exception {
		for (int i = album.size(); i < count; i++) {
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".jpg");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE, Color.GREEN, Color.BLACK}, 2, 2, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			album.add(f.getAbsolutePath());
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_item2).performClick();
		Intent pick = shadowOf(host).getNextStartedActivity();
		PhotoAlbumActivity albumScreen = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		idle();
		GridView grid = (GridView) albumScreen.findViewById(R.id.gridview);
		for (int i = 0; i < select; i++)
			grid.performItemClick(null, i, i);
		albumScreen.findViewById(R.id.textview_right_text).performClick();
		shadowOf(host).receiveResult(pick, shadowOf(albumScreen).getResultCode(), shadowOf(albumScreen).getResultIntent());
	}

	/**
	 * Lets the requests still queued finish while this test's application lives: a reply posted
	 * after the test's end would run in the next test's start, where there is no application.
	 * Requests run one at a time, so a reply to the last one asked means the earlier ones are in;
	 * three rounds cover a reply that asks again.
	 */
	@After
	public void stopServer() throws Exception {
		for (int i = 0; i < 3; i++)
			request(TaskType.TaskOrMethod_SettingsGet, new HashMap<String, Object>());
		server.stop();
	}

	/** The user asks for more rows (loadMore) while the server fails the route; waits for its message. */
	protected void failedLoadMore(String route, Runnable loadMore) throws Exception {
		Api api = server.routes.get(route);
		server.routes.put(route, call -> {
			throw new ApiError(1, "加载失败");
		});
		ShadowToast.reset();
		loadMore.run();
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		server.routes.put(route, api);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (requests run on a pool thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The first view of a class (with that text, when given) under v. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V find(View v, Class<V> cls, String text) {
		if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return (V) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), cls, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Starts the launcher's splash, agrees to its privacy dialog as the user does, and returns the screen it hands over to. */
	protected static Intent throughSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && d.findViewById(R.id.btn_privacy_agree) != null)
				d.findViewById(R.id.btn_privacy_agree).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
		});
		return next[0];
	}

	/** Taps the view that shows this text, as the user does (a button bound by android:onClick, with no id). */
	protected static void tap(Activity a, int text) {
		if (!tap(a.getWindow().getDecorView(), a.getString(text)))
			fail("nothing shown to tap: " + a.getString(text));
	}

	private static boolean tap(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tap(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** Logs in through the app's own UserLogin request, as the login screen sends it. */
	public static Object login(String account, String password, int type, int sign) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("sign", sign);
		params.put("account", account);
		params.put("password", Utils.encryptionPassword(password));
		return request(TaskType.TaskOrMethod_UserLogin, params);
	}

	/** The start's SettingsGet: DataLoader keeps the settings the screens read. */
	protected static void loadSettings() throws Exception {
		request(TaskType.TaskOrMethod_SettingsGet, null);
	}

	/** Opens the main screen's last tab. */
	protected static void lastTab(FrameActivity main) {
		ViewGroup tabs = main.findViewById(R.id.view_channel_tabbar);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		idle();
	}

	/** Sends a request through DataLoader and waits for its reply. */
	private static Object request(TaskType type, HashMap<String, Object> params) throws Exception {
		final Object[] out = new Object[1];
		DataLoader.getInstance().startTaskForResult(type, params, new TaskListener() {
			public void taskStarted(TaskType task) {
			}

			public void taskFinished(TaskType task, Object result, boolean b) {
				out[0] = result == null ? "null" : result;
			}

			public void taskIsCanceled(TaskType task) {
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}
}
