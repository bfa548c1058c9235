/*
 * Drives the account-recovery and password-change screens end to end against the server each test
 * starts, using the AccountTestBase helpers. The first test goes from the login screen to the code
 * screen, where the image and SMS codes are read back from server state. It then moves to the
 * reset screen and finally checks, with direct login requests, that only the new password is
 * accepted. The second test logs in from the last tab, changes the password, checks its stored
 * encrypted form, and restarts the app to see it log in again with a new token.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.util.Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** A forgotten password reset with the SMS code; the password changed from the mine tab. */
public class AccountPasswordTest extends AccountTestBase {

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCodeAndOnlyTheNewOneLogsIn() throws Exception {
		NewLoginActivity login = loginScreen();
		((TabLayout) login.findViewById(R.id.tab_new_login)).getTabAt(1).select();
		click(login, R.id.tv_forget_pwd);
		// next() consumes the intent the click started, so each screen is built from exactly the
		// intent the app made.
		PasswordAuthCodeActivity codes = open(next(login));
		type(codes, R.id.et_number, "13900000002");
		type(codes, R.id.editview_image_authcode, imageCode(codes, R.id.imageview_authcode));
		click(codes, R.id.textview_seconds);
		String sms = smsCode("13900000002");
		// The server writes phoneCodes on its own thread, so reads lock the same state object;
		// this flow stores type "3", where registration stores "1".
		synchronized (server.state) {
			assertEquals("3", server.state.obj("phoneCodes").getJSONObject("13900000002").getString("type"));
		}
		// A disabled send button means the send reply has been handled before Next is pressed.
		waitFor(() -> !codes.findViewById(R.id.textview_seconds).isEnabled());
		// With the SMS field still empty, Next is refused with hint8 before any request is sent.
		click(codes, R.id.textview_next);
		assertEquals(codes.getString(R.string.passwordauthcode_hint8), toast());
		type(codes, R.id.editview_authcode, sms);
		click(codes, R.id.textview_next);
		Intent request = next(codes);
		assertEquals(2, request.getIntExtra("type", 0));
		PasswordResetActivity reset = open(request);

		// Each row is new password, repeat, expected toast: "abc12" and "abc 123" both get the
		// format hint, then an empty repeat and a mismatched repeat.
		String[][] rules = {{"abc12", "abc12", reset.getString(R.string.registerpage_password_hint)},
				{"abc 123", "abc 123", reset.getString(R.string.registerpage_password_hint)},
				{"abc123", "", reset.getString(R.string.passwordreset_hint5)},
				{"abc123", "abc124", reset.getString(R.string.passwordreset_hint6)}};
		for (String[] rule : rules) {
			type(reset, R.id.editview_new, rule[0]);
			type(reset, R.id.editview_newmore, rule[1]);
			click(reset, R.id.textview_confirm);
			assertEquals(rule[2], toast());
		}
		// The new-password field still holds "abc123" from the last row, so only the repeat needs
		// changing.
		type(reset, R.id.editview_newmore, "abc123");
		click(reset, R.id.textview_confirm);
		waitFor(reset::isFinishing);
		assertEquals(reset.getString(R.string.passwordreset_hint7), toast());
		// The reset screen's result goes back to the code screen, which then finishes as well.
		deliver(codes, request, reset);
		assertTrue(codes.isFinishing());

		// The old password's reply is an Error carrying the server's message; the new one yields
		// the user JSONObject.
		assertEquals("密码错误", ((Error) login("13900000002", "123456", 2, 3)).getMessage());
		assertTrue(login("13900000002", "abc123", 2, 3) instanceof JSONObject);
	}

	@Test
	public void thePasswordChangedFromTheMineTabIsKeptForTheNextStart() throws Exception {
		FrameActivity main = startApp();
		// The last tab asks a logged-out user to log in, so it starts the login screen.
		lastTab(main);
		NewLoginActivity login = open(next(main));
		type(login, R.id.et_new_login_code, "20190001");
		type(login, R.id.et_new_login_psd, "123456");
		((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
		click(login, R.id.tv_new_login);
		waitFor(login::isFinishing);
		lastTab(main);
		main.findViewById(R.id.tv_person_password).performClick();
		ChangePasswordActivity change = open(next(main));

		// The first two attempts fail on the client (too short, then mismatched) and toast at
		// once; the wrong old password only fails after a round trip, hence waitFor.
		type(change, R.id.editview_oldpass, "111111");
		type(change, R.id.editview_newpass, "12345");
		type(change, R.id.editview_newpass_repetition, "12345");
		tap(change, R.string.confirm);
		assertEquals(change.getString(R.string.changepass_min), toast());
		type(change, R.id.editview_newpass, "654321");
		type(change, R.id.editview_newpass_repetition, "654320");
		tap(change, R.string.confirm);
		assertEquals(change.getString(R.string.changepass_new_unre_toast), toast());
		type(change, R.id.editview_newpass_repetition, "654321");
		tap(change, R.string.confirm);
		waitFor(() -> "原密码错误".equals(toast()));
		type(change, R.id.editview_oldpass, "123456");
		tap(change, R.string.confirm);
		waitFor(() -> change.getString(R.string.changepass_success).equals(toast()));
		// The screen finishes on a delayed post after the success toast, which 800 ms of
		// main-looper time covers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(change.isFinishing());
		assertEquals(Utils.encryptionPassword("654321"), SharedPreferenceHandler.getLoginParamsItem(app()).userPassword);

		// The token is saved before the restart so the new start can be shown to have logged in
		// again with the stored params.
		String token = SharedPreferenceHandler.getXPSToken(app());
		startApp();
		assertFalse(((PlatformApp) app()).isLoginFailed);
		assertNotEquals(token, SharedPreferenceHandler.getXPSToken(app()));
		assertTrue(DataLoader.getInstance().isLogin());
	}
}
