package com.zc.hsxy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskListener;
import com.model.TaskType;
import com.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stand-in server for each test; waits for the app's round trips on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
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

	/** Logs in through the app's own UserLogin request, as the login screen sends it. */
	public static Object login(String account, String password, int type, int sign) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("sign", sign);
		params.put("account", account);
		params.put("password", Utils.encryptionPassword(password));
		return request(TaskType.TaskOrMethod_UserLogin, params);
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
