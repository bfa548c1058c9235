/*
 * Covers the register screen in its out-of-school mode, reached from the login screen's second
 * tab, and its in-school activation mode. It also checks the client-side password rules and the
 * server's code checks. Before each test, Rx computation timers are routed to a TestScheduler so
 * the SMS countdown moves only when the test advances it. fillCodes types the phone and image
 * code, asks for the SMS and types the code the server recorded.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.priledor.RegisterSuccessDialog;
import com.zc.hsxy.phaset.register.IdentifySelectActivity2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Registration of an out-of-school user, activation of an in-school account, and the rules they rest on. */
public class AccountRegisterTest extends AccountTestBase {
	/**
	 * Time on this scheduler passes only through advanceTimeBy, so the countdown label can be
	 * checked at exact seconds.
	 */
	final TestScheduler clock = new TestScheduler();

	@Before
	public void stopTheClock() {
		// Installed before each test's screens are built, so timers they create already use the
		// test clock.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
	}

	@After
	public void resetRx() {
		// Clears the handler so the test clock does not carry over into other tests.
		RxJavaPlugins.reset();
	}

	static Intent registerIntent(String from) {
		return new Intent(app(), NewRegisterActivity.class).putExtra("from", from);
	}

	/**
	 * The image code must be typed before the get-code click, since the server checks it when
	 * sending the SMS; smsCode then waits for the server's record.
	 */
	void fillCodes(NewRegisterActivity reg, String phone) throws Exception {
		type(reg, R.id.et_register_phone, phone);
		type(reg, R.id.et_register_verify_code, imageCode(reg, R.id.iv_register_verify_code));
		click(reg, R.id.et_register_get_code);
		type(reg, R.id.et_register_code, smsCode(phone));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anOutOfSchoolUserRegistersWithBothCodesIsLoggedInAndSkipsVerification() throws Exception {
		loadSettings();
		NewLoginActivity login = loginScreen();
		((TabLayout) login.findViewById(R.id.tab_new_login)).getTabAt(1).select();
		click(login, R.id.tv_new_login_register);
		Intent request = next(login);
		NewRegisterActivity reg = open(request);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_register_out_school).getVisibility());
		type(reg, R.id.et_register_nickName, "小王");
		fillCodes(reg, "13600000006");
		synchronized (server.state) {
			// Registration stores the phone code with type "1", unlike the "3" of the reset flow.
			assertEquals("1", server.state.obj("phoneCodes").getJSONObject("13600000006").getString("type"));
		}
		waitFor(() -> "验证码已发送至您的手机上，请注意查收！".equals(toast()));
		// Worked: after 1 s the button reads "60s" and ignores taps; after 60 s more it shows the
		// get-code text again and is clickable.
		clock.advanceTimeBy(1, TimeUnit.SECONDS);
		idle();
		assertEquals("60s", text(reg, R.id.et_register_get_code));
		assertFalse(reg.findViewById(R.id.et_register_get_code).isClickable());
		clock.advanceTimeBy(60, TimeUnit.SECONDS);
		idle();
		assertEquals("获取验证码", text(reg, R.id.et_register_get_code));
		assertTrue(reg.findViewById(R.id.et_register_get_code).isClickable());

		// the box can be ticked only once both documents were read to the end (WebViewActivity answers RESULT_OK)
		CheckBox box = reg.findViewById(R.id.cb_register_agree);
		// First tap with nothing read shows tip2; after the privacy link (span 1) is read, tip4;
		// only after the agreement (span 0) too does the box tick.
		click(reg, R.id.cb_register_agree);
		assertFalse(box.isChecked());
		assertEquals(reg.getString(R.string.privacy_register_tip2), shadowOf(alert()).getMessage().toString());
		clickSpan(reg, R.id.tv_register_agreement, 1);
		Intent privacy = next(reg);
		assertEquals("privacy", privacy.getStringExtra("type"));
		assertEquals(server.state.url("files/privacy.html"), privacy.getStringExtra("url"));
		// A RESULT_OK answer from the document screen is what marks that document as read.
		shadowOf(reg).receiveResult(privacy, Activity.RESULT_OK, null);
		click(reg, R.id.cb_register_agree);
		assertFalse(box.isChecked());
		assertEquals(reg.getString(R.string.privacy_register_tip4), shadowOf(alert()).getMessage().toString());
		clickSpan(reg, R.id.tv_register_agreement, 0);
		shadowOf(reg).receiveResult(next(reg), Activity.RESULT_OK, null);
		click(reg, R.id.cb_register_agree);
		assertTrue(box.isChecked());

		type(reg, R.id.et_register_psd, "abc123");
		type(reg, R.id.et_register_again_psd, "abc123");
		click(reg, R.id.tv_register_submit);
		// The submit reply arrives from another thread, so the identify screen starts only after
		// it is handled.
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent identify = next(reg);
		assertTrue(identify.getBooleanExtra("fromRegister", false));
		IdentifySelectActivity2 select = open(identify);
		assertEquals(View.GONE, select.findViewById(R.id.close_login_id).getVisibility());
		// Skipping finishes the identify screen; its result finishes the register screen, whose
		// result finishes the login screen, in that order because deliver asserts finishing.
		click(select, R.id.tv_identify_jump);
		deliver(reg, identify, select);
		deliver(login, request, reg);
		assertTrue(login.isFinishing());

		synchronized (server.state) {
			JSONObject user = server.state.find("users", "phone", "13600000006");
			assertEquals("小王", user.getString("nickName"));
			assertEquals(2, user.getInt("loginType"));
			assertEquals(user.getString("id"), SharedPreferenceHandler.getXPSUserId(app()));
		}
		assertEquals("13600000006", DataLoader.getInstance().getUserInfoObj().getString("phone"));
		// The saved login params mark this user with userType 3.
		assertEquals(3, SharedPreferenceHandler.getLoginParamsItem(app()).userType);
	}

	@Test
	public void wrongCodesAndBadPasswordsStopRegistration() throws Exception {
		NewRegisterActivity reg = open(registerIntent("out_school"));
		// The reading step is bypassed here so the test reaches the code and password checks
		// directly.
		reg.hadReadPrivacy = reg.hadReadAgreement = true;
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		type(reg, R.id.et_register_nickName, "小王");
		type(reg, R.id.et_register_phone, "13600000006");
		// The appended "1" makes the image code wrong, so no SMS is sent.
		type(reg, R.id.et_register_verify_code, imageCode(reg, R.id.iv_register_verify_code) + "1");
		click(reg, R.id.et_register_get_code);
		waitFor(() -> "图片验证码错误".equals(toast()));
		type(reg, R.id.et_register_verify_code, imageCode(reg, R.id.iv_register_verify_code));
		click(reg, R.id.et_register_get_code);
		String sms = smsCode("13600000006");
		// a code that was used is gone: the image is drawn again and the typed one cleared
		click(reg, R.id.et_register_get_code);
		waitFor(() -> toast().contains("图片验证码失效"));
		assertEquals("", text(reg, R.id.et_register_verify_code));
		// Waits for the redrawn picture before the form continues.
		imageCode(reg, R.id.iv_register_verify_code);

		type(reg, R.id.et_register_verify_code, "1");
		// A wrong SMS code is typed so that, once the password rules pass, only the server can
		// refuse the form.
		type(reg, R.id.et_register_code, sms + "0");
		// 5 and 15 characters both get the format hint; then an empty repeat and a mismatched
		// repeat are refused, all before any request.
		String[][] rules = {{"12345", "12345", reg.getString(R.string.registerpage_password_hint)},
				{"123456789012345", "123456789012345", reg.getString(R.string.registerpage_password_hint)},
				{"123456", "", reg.getString(R.string.registerpage_password_more_hint)},
				{"123456", "1234567", reg.getString(R.string.registerpage_password_more_fail)}};
		for (String[] rule : rules) {
			type(reg, R.id.et_register_psd, rule[0]);
			type(reg, R.id.et_register_again_psd, rule[1]);
			click(reg, R.id.tv_register_submit);
			assertEquals(rule[2], toast());
		}
		type(reg, R.id.et_register_again_psd, "123456");
		click(reg, R.id.tv_register_submit);
		waitFor(() -> "短信验证码错误".equals(toast()));
		synchronized (server.state) {
			// A refused SMS code leaves no user record behind.
			assertNull(server.state.find("users", "phone", "13600000006"));
		}
	}

	@Test
	public void anInSchoolAccountIsActivatedAndTheLoginScreenLogsItIn() throws Exception {
		NewLoginActivity login = loginScreen();
		click(login, R.id.tv_new_login_activiation);
		NewRegisterActivity reg = open(next(login));
		// The activation link opens the same screen with its in-school section shown.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_register_on_school).getVisibility());
		reg.hadReadPrivacy = reg.hadReadAgreement = true;
		((CheckBox) reg.findViewById(R.id.cb_register_agree)).setChecked(true);
		type(reg, R.id.et_register_name, "王五");
		type(reg, R.id.et_register_number, "20190005");
		fillCodes(reg, "13600000005");
		type(reg, R.id.et_register_psd, "wang555");
		type(reg, R.id.et_register_again_psd, "wang555");
		click(reg, R.id.tv_register_submit);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("你已成功激活", ((TextView) done.findViewById(R.id.tv_content)).getText().toString());
		// The dialog's login button finishes the register screen, and the login screen then
		// finishes on its own.
		done.findViewById(R.id.btn_login).performClick();
		assertTrue(reg.isFinishing());
		waitFor(login::isFinishing);

		synchronized (server.state) {
			JSONObject user = server.state.find("users", "xh", "20190005");
			assertEquals("13600000005", user.getString("phone"));
			// After activation the server holds no pending phone codes.
			assertEquals(0, server.state.obj("phoneCodes").length());
		}
		assertEquals("王五", DataLoader.getInstance().getUserInfoObj().getString("xm"));
		LoginParamsItem saved = SharedPreferenceHandler.getLoginParamsItem(app());
		assertEquals(3, saved.userType);
		// In-school activation is saved with loginType 1, against 2 for the out-of-school user.
		assertEquals(1, saved.loginType);
	}
}
