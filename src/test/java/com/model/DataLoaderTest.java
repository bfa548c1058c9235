/*
 * Checks how DataLoader reports failed requests by ApiError code, with routes replaced so that
 * each one throws. run() starts a task and turns the asynchronous callback into a return value by
 * pumping the main looper. As the assertions show, code 101 arrives as an HttpError carrying the
 * code and text, and code 11 as a TaskError. Code 24 arrives as an Error and also posts a message
 * with what 24 and the server's text to the handler registered on EventManager. A task with no
 * route, and any task after the server stops, yield a plain Error.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zc.hsxy.base.TaskError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.ApiError;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		DataLoader.setApplicationContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * out[0] stays null until the task finishes; a null result is stored as the string "null" so
	 * that the loop can tell a finished task from one still running.
	 */
	static Object run(TaskType task, HashMap<String, Object> params) throws InterruptedException {
		final Object[] out = new Object[1];
		DataLoader.getInstance().startTaskForResult(task, params, new TaskListener() {
			public void taskStarted(TaskType t) {
			}

			public void taskFinished(TaskType t, Object result, boolean onCache) {
				out[0] = result == null ? "null" : result;
			}

			public void taskIsCanceled(TaskType t) {
			}
		});
		// Up to 500 rounds of idling plus 20 ms sleeps, about ten seconds of waiting; run returns
		// null if the task never finishes.
		for (int i = 0; i < 500 && out[0] == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return out[0];
	}

	@Test
	public void failuresArriveByTheirCode() throws Exception {
		server.routes.put("UserLogin", call -> { throw new ApiError(101, "未绑定"); });
		server.routes.put("UserGetUser", call -> { throw new ApiError(11, "请先登录"); });
		server.routes.put("UserModifyPwd", call -> { throw new ApiError(24, "已在其他设备登录"); });
		final Object[] kicked = new Object[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 24)
					kicked[0] = ((Object[]) msg.obj)[0];
			}
		};
		// Registered only around the code-24 call so that the kick notification can be captured,
		// then removed.
		EventManager.getInstance().setHandlerListenner(handler);

		Object http = run(TaskType.TaskOrMethod_UserLogin, new HashMap<String, Object>());
		assertTrue(http instanceof HttpError);
		assertEquals(101, ((HttpError) http).getCode());
		assertEquals("未绑定", ((HttpError) http).getMessage());
		assertTrue(run(TaskType.TaskOrMethod_UserGetUser, null) instanceof TaskError);
		Object other = run(TaskType.TaskOrMethod_UserModifyPwd, null);
		assertTrue(other instanceof Error);
		// The notification is posted to the main looper, so it must be idled once more before
		// kicked[0] is set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已在其他设备登录", kicked[0]);
		EventManager.getInstance().removeHandlerListenner(handler);
		// No route was registered for this task, so the server's answer is neither an HttpError
		// nor a TaskError.
		Object unknown = run(TaskType.TaskOrMethod_CampusGetServer, null);
		assertTrue(unknown instanceof Error && !(unknown instanceof TaskError));
		server.stop();
		Object offline = run(TaskType.TaskOrMethod_SettingsGet, null);
		assertTrue(offline instanceof Error);
	}
}
