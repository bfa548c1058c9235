package com.zc.hsxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.SharedPreferenceHandler;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the account tests share: screens started as Android does, results handed back, the codes the server keeps. */
public abstract class AccountTestBase extends AppTestBase {
	static final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void destroyScreens() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		started.clear();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the intent names, as Android does. */
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		idle();
		return c.get();
	}

	protected static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Hands the finished screen's result back to the screen that started it with that intent. */
	protected static void deliver(Activity to, Intent request, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
	}

	/** The code the image shows (the server keeps it per device): read once the picture is on the screen. */
	protected String imageCode(Activity a, int imageId) throws Exception {
		String device = SharedPreferenceHandler.getSessionId(app());
		waitFor(() -> {
			synchronized (server.state) {
				return ((ImageView) a.findViewById(imageId)).getDrawable() != null && server.state.obj("verifyImages").has(device);
			}
		});
		synchronized (server.state) {
			return server.state.obj("verifyImages").getString(device);
		}
	}

	/** The SMS code the server sent (the gateway's stand-in is its log). */
	protected String smsCode(String phone) throws Exception {
		waitFor(() -> {
			synchronized (server.state) {
				return server.state.obj("phoneCodes").has(phone);
			}
		});
		synchronized (server.state) {
			return server.state.obj("phoneCodes").getJSONObject(phone).getString("code");
		}
	}

	protected static NewLoginActivity loginScreen() throws Exception {
		return open(new Intent(app(), NewLoginActivity.class));
	}

	/** The app from its launcher activity to the main screen (the privacy dialog agreed). */
	protected static FrameActivity startApp() throws Exception {
		return open(throughSplash());
	}

	/** Taps the index-th link of a text (the agreement and privacy links). */
	protected static void clickSpan(Activity a, int id, int index) {
		TextView tv = a.findViewById(id);
		ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ClickableSpan.class);
		spans[index].onClick(tv);
		idle();
	}
}
