package com.zc.hsxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (README "Start"): the host's part of launching the app. Starts the stand-in server, launches the manifest's
 * launcher activity, follows each activity the app starts up to the main screen, opens each tab (the last through the
 * login screen it asks for) and saves a picture of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	static final File DIR = new File("target/screens");

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			DIR.mkdirs();
			Context app = RuntimeEnvironment.getApplication();
			Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			for (int i = 0; i < 500 && visibleDialog() == null; i++)
				settle(1);
			save(splash, "1-splash");
			Dialog privacy = visibleDialog();
			if (privacy != null)
				privacy.findViewById(R.id.btn_privacy_agree).performClick();
			Activity main = launch(follow(splash));
			ViewGroup tabs = (ViewGroup) main.findViewById(R.id.view_channel_tabbar);
			String[] names = {"home", "hall", "life", "schoolmates", "mine"};
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).performClick();
				Intent login = shadowOf(main).getNextStartedActivity();
				if (login != null)
					logIn(launch(login));
				settle(20);
				save(main, (i + 2) + "-tab-" + (i < names.length ? names[i] : String.valueOf(i + 1)));
			}
			System.out.println("screens saved in " + DIR.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** The login screen the last tab asks for: the seed's student logs in as a user would. */
	void logIn(Activity login) throws Exception {
		settle(5);
		save(login, "6-login");
		((TextView) login.findViewById(R.id.et_new_login_code)).setText("20190001");
		((TextView) login.findViewById(R.id.et_new_login_psd)).setText("123456");
		((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
		login.findViewById(R.id.tv_new_login).performClick();
		for (int i = 0; i < 500 && !login.isFinishing(); i++)
			settle(1);
	}

	/** Starts an activity the way Android does for this intent (created, started, resumed, laid out). */
	static Activity launch(Intent intent) throws Exception {
		if (intent == null)
			throw new AssertionError("the app started no activity");
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// the status bar's inset, which the system gives a window that draws under a translucent status bar
		int top = activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		activity.getWindow().getDecorView().dispatchApplyWindowInsets(
				new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, top, 0, 0)).build());
		System.out.println("started " + type.getName());
		settle(5);
		return activity;
	}

	/** Lets time pass (the app's own delays) until the activity starts another one. */
	static Intent follow(Activity activity) throws Exception {
		for (int i = 0; i < 300; i++) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		return null;
	}

	/** Runs the main looper while the server's replies and pictures arrive. */
	static void settle(int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog visibleDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The activity's window, with the dialog showing over it (dimmed behind), as a PNG. */
	static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = visibleDialog();
		if (dialog != null && unwrap(dialog.getContext()) == activity) {
			View d = dialog.getWindow().getDecorView();
			if (d.getWidth() == 0) {
				d.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
						View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
				d.layout(0, 0, d.getMeasuredWidth(), d.getMeasuredHeight());
			}
			canvas.drawColor(Color.argb(120, 0, 0, 0));
			canvas.save();
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Context unwrap(Context c) {
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity))
			c = ((android.content.ContextWrapper) c).getBaseContext();
		return c;
	}
}
