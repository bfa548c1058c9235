/*
 * Drives the launcher StartupActivity under Robolectric against a stub server whose state and
 * routes each test edits before launching, then checks what the splash stores in shared
 * preferences, which dialog it shows and which activity it starts next. The static helpers find
 * the latest showing dialog, wait for a dialog of a given type, read an AlertDialog's message and
 * advance the main looper before reading the next started activity. saveLogin stores login
 * parameters together with privacy consent, so goesOn can launch a splash that skips the privacy
 * dialog and wait for its hand-over to FrameActivity. The tests cover cache aging, privacy
 * consent, version gating, the offline retry and automatic re-login.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elmevia.FrameActivity;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.view.PrivacyDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.ApiError;
import stubserver.SettingsApi;

/** The app's start-up, the splash and the login checks it makes. */
public class StartStartupActivityTest extends AppTestBase {
	/**
	 * Cast to PlatformApp so the tests can rerun onCreate and read isLoginFailed on the running
	 * application.
	 */
	final PlatformApp app = (PlatformApp) RuntimeEnvironment.getApplication();

	/** The launcher activity, started as Android starts it. */
	StartupActivity splash() {
		// Using the package's launch intent gives the activity the same intent the launcher would
		// send; setup() takes it through create, start and resume before returning it.
		return Robolectric.buildActivity(StartupActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	static Dialog dialog() {
		// Only a dialog that is still showing counts; a dismissed latest dialog gives null, so
		// checks like isInstance or instanceof on the result are false until a visible one
		// appears.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	static Dialog waitDialog(Class<?> type) throws Exception {
		// isInstance(null) is false, so the wait ends only once a showing dialog of the requested
		// type is the latest one.
		waitFor(() -> type.isInstance(dialog()));
		return dialog();
	}

	static String message(Dialog d) {
		// The dialog must be an AlertDialog or the cast throws; String.valueOf makes a null
		// message read as the text null rather than failing.
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	/** Lets the splash's delays pass; the activity it starts next, or null. */
	static Intent next(Activity activity, long ms) {
		// The looper clock adds up across calls, so next(a, 2900) followed by next(a, 200) has run
		// every task posted for up to 3100 ms; getNextStartedActivity removes the intent it
		// returns, so a second call does not see it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void appStartsAndCleansWebImagesAfterThreeDays() throws Exception {
		assertTrue(DataLoader.getInstance().getSettings() != null);
		long stored = SharedPreferenceHandler.getAutoCleanCache(app);
		assertTrue("first start stores the time", stored > 0);
		File image = new File(CacheHandler.getSaveWebImageCacheDir(app), "old.jpg");
		image.getParentFile().mkdirs();
		new FileOutputStream(image).close();
		// Two days back (172,800,000 ms) is still too recent, so the rerun onCreate must leave the
		// file in place.
		SharedPreferenceHandler.saveAutoCleanCache(app, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		// Calling onCreate again reruns the start-up cache check against the age just stored.
		app.onCreate();
		assertTrue(image.exists());
		SharedPreferenceHandler.saveAutoCleanCache(app, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		app.onCreate();
		// The cleanup is not finished when onCreate returns, so the test polls for the file to
		// disappear instead of asserting at once.
		waitFor(() -> !image.exists());
		// After a cleanup the stored time is reset to now, checked here as within the last 60,000
		// ms.
		assertTrue(SharedPreferenceHandler.getAutoCleanCache(app) > System.currentTimeMillis() - 60000);
	}

	@Test
	public void splashSavesMenusFetchesLaunchImageAndHandsOverAfterPrivacy() throws Exception {
		// Settings are edited before splash() so that the launched activity fetches the changed
		// values.
		server.state.obj("settings").put("residence", "3000");
		StartupActivity splash = splash();
		Dialog privacy = waitDialog(PrivacyDialog.class);
		// Compared as JSONArray strings, so the menus saved in preferences must match the server's
		// list in content and order.
		assertEquals(new JSONArray(SharedPreferenceHandler.getChannel(app)).toString(), server.state.list("channelMenus").toString());
		String launchImage = server.state.obj("settings").getString("launchImage");
		File cached = new File(CacheHandler.getSaveAdverCacheDir(app) + "/advertise.jpg");
		// The cached image is kept under a fixed file name while the preference holds the MD5 of
		// the image URL, so both must be present before the download counts as done.
		waitFor(() -> cached.exists() && MD5.getStringMD5String(launchImage).equals(SharedPreferenceHandler.getAdvertisePath(app)));

		privacy.findViewById(R.id.btn_privacy_agree).performClick();
		assertTrue(SharedPreferenceHandler.getPrivacy(app));
		// After 2900 ms nothing has started yet; 200 ms more (3100 in all) brings the hand-over to
		// FrameActivity.
		assertNull(next(splash, 2900));
		assertEquals(FrameActivity.class.getName(), next(splash, 200).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// agreed once: the next start asks no more; a new launch image replaces the cached one
		String newImage = server.state.url("files/start-banner1.png");
		server.state.obj("settings").put("launchImage", newImage);
		StartupActivity again = splash();
		// Each poll advances the looper another 500 ms until an activity starts; with consent
		// stored, no privacy dialog stops the hand-over.
		waitFor(() -> next(again, 500) != null);
		assertNull(dialog());
		// The preference now holds the MD5 of the new URL, showing the second start downloaded the
		// changed image.
		waitFor(() -> MD5.getStringMD5String(newImage).equals(SharedPreferenceHandler.getAdvertisePath(app)));
	}

	@Test
	public void privacyDisagreeAsksAgainOrExits() throws Exception {
		StartupActivity splash = splash();
		Dialog privacy = waitDialog(PrivacyDialog.class);
		// Disagreeing opens a separate AlertDialog over the privacy dialog rather than closing it.
		privacy.findViewById(R.id.btn_privacy_disagree).performClick();
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("亲，要不要再想想？", message(ask));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 再次查看
		// The button's dismiss runs on the main looper, so it is idled before checking which
		// dialogs still show.
		idle();
		assertFalse(ask.isShowing());
		assertTrue(privacy.isShowing());
		assertFalse(splash.isFinishing());

		privacy.findViewById(R.id.btn_privacy_disagree).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 残忍退出
		idle();
		assertTrue(splash.isFinishing());
		// Exiting does not store consent, so a later start would ask again.
		assertFalse(SharedPreferenceHandler.getPrivacy(app));
	}

	@Test
	public void versionCheckForcesOffersOrSkipsTheUpdate() throws Exception {
		// minVersion above the installed version forces the update; currentVersion is higher
		// still, so a newer build exists.
		server.state.obj("settings").put("minVersion", Utils.getVersionNumber(app) + 1).put("currentVersion", Utils.getVersionNumber(app) + 2);
		StartupActivity forced = splash();
		waitFor(() -> dialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) dialog();
		assertEquals(server.state.obj("settings").getString("intro"), message(dialog));
		// Not cancelable, so back cannot close the forced-update dialog; only its buttons can.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(app.getString(R.string.version_exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button opens the upgrade URL as an ACTION_VIEW intent.
		Intent browser = shadowOf(forced).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.state.obj("settings").getString("upgradeUrl"), browser.getDataString());

		// With minVersion 1 the installed version meets the minimum while currentVersion is still
		// newer, so the update becomes optional.
		server.state.obj("settings").put("minVersion", 1);
		splash();
		// The forced dialog may still be the latest showing one, so the wait also requires a
		// different instance.
		waitFor(() -> dialog() instanceof AlertDialog && dialog() != dialog);
		AlertDialog optional = (AlertDialog) dialog();
		assertEquals(app.getString(R.string.version_cancel), optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the optional update lets the start-up go on to the privacy dialog.
		waitDialog(PrivacyDialog.class);
	}

	@Test
	public void failedSettingsShowTheOfflineDialogUntilRetryWorks() throws Exception {
		// Replacing the settings route with one that throws makes the splash's settings request
		// fail.
		server.routes.put("SettingsGet", call -> {
			throw new ApiError(1, "服务器维护中");
		});
		splash();
		waitFor(() -> dialog() instanceof AlertDialog);
		AlertDialog offline = (AlertDialog) dialog();
		assertEquals(app.getString(R.string.load_fail), message(offline));
		assertFalse(shadowOf(offline).isCancelable());
		// The real settings handlers are registered again so that the retry below succeeds.
		SettingsApi.register(server.routes, server.state);
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 重试
		waitDialog(PrivacyDialog.class);
		// The retried load saves the stub's five channel menus.
		assertEquals(5, new JSONArray(SharedPreferenceHandler.getChannel(app)).length());
	}

	void saveLogin(String account, String password, int type, int sign, String thirdType, String openId) throws Exception {
		LoginParamsItem item = new LoginParamsItem();
		item.userAccount = account;
		// Stored encrypted the way the app keeps passwords; third-party logins pass null and keep
		// no password.
		item.userPassword = password == null ? null : Utils.encryptionPassword(password);
		item.loginType = type;
		item.userType = sign;
		item.thirdType = thirdType;
		item.unionid = openId;
		SharedPreferenceHandler.saveLoginParams(app, item);
		// Consent is stored too, so a splash launched afterwards skips the privacy dialog.
		SharedPreferenceHandler.savePrivacy(app, true);
	}

	/** The splash's login check ended and the app went on to the main screen. */
	Intent goesOn() throws Exception {
		StartupActivity splash = splash();
		Intent[] out = new Intent[1];
		// A one-element array lets the lambda keep the intent it found; each poll advances the
		// looper 500 ms.
		waitFor(() -> (out[0] = next(splash, 500)) != null);
		assertEquals(FrameActivity.class.getName(), out[0].getComponent().getClassName());
		return out[0];
	}

	@Test
	public void savedLoginsLogInAgainAtStart() throws Exception {
		saveLogin("13900000002", "123456", 2, 3, null, null);
		goesOn();
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("2", SharedPreferenceHandler.getXPSUserId(app));
		assertEquals("李四", DataLoader.getInstance().getUserInfoObj().getString("xm"));
		// The stored user info must not carry a password field.
		assertFalse(DataLoader.getInstance().getUserInfoObj().has("password"));

		// Everything stored is cleared so the phone login's parameters cannot affect the
		// third-party case.
		SharedPreferenceHandler.removeAllSharedPreference(app);
		// The openId of the stub's bound wx account, so this login matches user 1.
		String wx = server.state.find("thirdIds", "type", "wx").getString("openId");
		saveLogin(null, null, 1, 1, "wx", wx);
		goesOn();
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("1", SharedPreferenceHandler.getXPSUserId(app));
		assertEquals(wx, SharedPreferenceHandler.getLoginParamsItem(app).unionid);
		assertFalse(app.isLoginFailed);
	}

	@Test
	public void failedLoginChecksGoOnLoggedOut() throws Exception {
		// A wrong password: the check fails, yet the splash still hands over to the main screen.
		saveLogin("20190001", "654321", 1, 2, null, null);
		Intent main = goesOn();
		assertTrue(app.isLoginFailed);
		assertFalse(DataLoader.getInstance().isLogin());
		// Building FrameActivity with the handed-over intent shows the failed-login dialog, resets
		// the flag and removes the stored login parameters.
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, main).setup().get();
		AlertDialog failed = (AlertDialog) dialog();
		assertEquals(app.getString(R.string.login_fail), message(failed));
		assertFalse(app.isLoginFailed);
		assertNull(SharedPreferenceHandler.getLoginParamsItem(app));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog sends the user to the login screen.
		assertEquals(NewLoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());

		// a third-party id no user is bound to (101), then a failing check: the splash goes on either way
		saveLogin(null, null, 1, 1, "qq", "unbound");
		goesOn();
		assertFalse(DataLoader.getInstance().isLogin());
		// The third-party check now fails with a server error, which sets isLoginFailed, unlike
		// the unbound id above.
		server.routes.put("CheckThirdId", call -> {
			throw new ApiError(500, "服务器错误");
		});
		String wx = server.state.find("thirdIds", "type", "wx").getString("openId");
		saveLogin(null, null, 1, 1, "wx", wx);
		goesOn();
		assertFalse(DataLoader.getInstance().isLogin());
		assertTrue(app.isLoginFailed);
	}
}
