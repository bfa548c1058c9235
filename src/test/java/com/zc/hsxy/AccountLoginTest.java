/*
 * Tests the account flows on NewLoginActivity through AccountTestBase helpers that open screens,
 * type, click and read toasts, alerts and started intents. Cases cover a school login and the
 * saved login used at the next start, and an out-of-school login with a wrong password. They also
 * cover QQ binding through ThirdBindActivity, a WeChat id already bound in the seed, and the login
 * screen's links. Only the first test subscribes to EventBus; events records what it posts so that
 * the last login event can be checked.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.model.EventMessage;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.util.Utils;
import com.zc.gdlg.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Login (from the main screen), third-party login and binding, the login screen's links, the saved login. */
public class AccountLoginTest extends AccountTestBase {
	/**
	 * Filled by onEvent while this test instance is registered; only the first test registers.
	 */
	final List<EventMessage> events = new ArrayList<>();

	@After
	public void unregister() {
		// Unregistering after each test keeps one test's instance from receiving events posted by
		// later tests.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(EventMessage e) {
		events.add(e);
	}

	@Test
	public void studentLogsInFromTheMainScreensLastTabAndIsLoggedInAtTheNextStart() throws Exception {
		EventBus.getDefault().register(this);
		FrameActivity main = startApp();
		lastTab(main);
		NewLoginActivity login = open(next(main));
		type(login, R.id.et_new_login_code, "20190001");
		type(login, R.id.et_new_login_psd, "123456");
		// The first click is made without the agreement box ticked; it only shows the privacy tip
		// and does not log in.
		click(login, R.id.tv_new_login);
		assertEquals(app().getString(R.string.privacy_register_tip3), toast());
		((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
		click(login, R.id.tv_new_login);
		waitFor(login::isFinishing);

		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("张三", DataLoader.getInstance().getUserInfoObj().getString("xm"));
		LoginParamsItem saved = SharedPreferenceHandler.getLoginParamsItem(app());
		assertEquals("20190001", saved.userAccount);
		// The password is saved only in the form Utils.encryptionPassword produces, never as the
		// typed text.
		assertEquals(Utils.encryptionPassword("123456"), saved.userPassword);
		// The school tab saves userType 2 and loginType 1; the out-of-school test expects 3 and 2.
		assertEquals(2, saved.userType);
		assertEquals(1, saved.loginType);
		assertNull(saved.unionid);
		// The login is announced both as a LoginStateChange broadcast and as an EventBus message
		// of type 2.
		assertTrue(shadowOf((android.app.Application) app()).getBroadcastIntents().stream().anyMatch(i -> "LoginStateChange".equals(i.getAction())));
		assertEquals(2, events.get(events.size() - 1).getType());

		// the next start logs in by itself with what was kept: a new session
		String token = SharedPreferenceHandler.getXPSToken(app());
		startApp();
		assertFalse(token.equals(SharedPreferenceHandler.getXPSToken(app())));
		assertTrue(DataLoader.getInstance().isLogin());
	}

	@Test
	public void outOfSchoolLoginSendsType2Sign3AndAWrongPasswordShowsTheServersMessage() throws Exception {
		NewLoginActivity login = loginScreen();
		TabLayout tabs = login.findViewById(R.id.tab_new_login);
		// The second tab switches the account field to phone numbers, as its hint shows.
		tabs.getTabAt(1).select();
		idle();
		assertEquals("请输入手机号", ((TextView) login.findViewById(R.id.et_new_login_code)).getHint().toString());
		((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
		type(login, R.id.et_new_login_code, "13900000002");
		type(login, R.id.et_new_login_psd, "654321");
		click(login, R.id.tv_new_login);
		// The server's own error text is shown, and the screen stays open and logged out so the
		// user can retry.
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(DataLoader.getInstance().isLogin());

		type(login, R.id.et_new_login_psd, "123456");
		click(login, R.id.tv_new_login);
		waitFor(login::isFinishing);
		LoginParamsItem saved = SharedPreferenceHandler.getLoginParamsItem(app());
		assertEquals(3, saved.userType);
		assertEquals(2, saved.loginType);
		assertEquals("李四", DataLoader.getInstance().getUserInfoObj().getString("xm"));
	}

	@Test
	public void anUnboundQqIdIsBoundToAnAccountAndABoundWeChatIdLogsIn() throws Exception {
		NewLoginActivity login = loginScreen();
		((CheckBox) login.findViewById(R.id.cb_login_agree)).setChecked(true);
		click(login, R.id.login_icon_qq);
		// An unbound QQ id ends in a choice dialog, not a login: its negative button opens the
		// activation page, and its positive button opens the bind screen.
		waitFor(() -> alert() != null);
		assertFalse(DataLoader.getInstance().isLogin());
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("on_school", next(login).getStringExtra("from"));
		click(login, R.id.login_icon_qq);
		waitFor(() -> alert() != null);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent request = next(login);
		ThirdBindActivity bind = open(request);
		type(bind, R.id.et_third_bind_account, "20190001");
		type(bind, R.id.et_third_bind_password, "000000");
		click(bind, R.id.tv_third_bind_submit);
		// A wrong password on the bind screen shows the server's message and keeps the screen
		// open.
		waitFor(() -> "账号或密码错误".equals(toast()));
		type(bind, R.id.et_third_bind_password, "123456");
		click(bind, R.id.tv_third_bind_submit);
		waitFor(bind::isFinishing);
		// The bind screen's result must be handed back to the login screen, which then finishes
		// with the user logged in.
		deliver(login, request, bind);
		assertTrue(login.isFinishing());
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("qq", SharedPreferenceHandler.getLoginParamsItem(app()).thirdType);
		// The stored binding is read under server.state's lock, and must link user 1 to the
		// unionid the bind request carried.
		synchronized (server.state) {
			JSONObject bound = server.state.find("thirdIds", "type", "qq");
			assertEquals(1, bound.getLong("userId"));
			assertEquals(request.getStringExtra("unionid"), bound.getString("openId"));
		}

		// WeChat's id is bound in the seed: it logs in at once (and the WeChat callback page passes through)
		NewLoginActivity again = loginScreen();
		((CheckBox) again.findViewById(R.id.cb_login_agree)).setChecked(true);
		click(again, R.id.login_icon_weixin);
		waitFor(again::isFinishing);
		assertEquals("wx", SharedPreferenceHandler.getLoginParamsItem(app()).thirdType);
		assertTrue(DataLoader.getInstance().isLogin());
		// The WeChat callback screen finishes as soon as it opens.
		assertTrue(open(new Intent(app(), WXEntryActivity.class)).isFinishing());
	}

	@Test
	public void theLoginScreensLinksOpenTheirPages() throws Exception {
		NewLoginActivity bare = loginScreen();
		// Before settings are loaded, the agreement link has no URL: it shows a toast and opens
		// nothing.
		clickSpan(bare, R.id.tv_login_user_agreement, 0);
		assertEquals(app().getString(R.string.credit_building), toast());
		assertNull(next(bare));

		loadSettings();
		NewLoginActivity login = loginScreen();
		clickSpan(login, R.id.tv_login_user_agreement, 0);
		assertEquals(server.state.url("files/userAgreement.html"), next(login).getStringExtra("url"));
		// Span 0 opens the user agreement and span 1 the privacy policy, both served by the stub
		// server.
		clickSpan(login, R.id.tv_login_user_agreement, 1);
		assertEquals(server.state.url("files/privacy.html"), next(login).getStringExtra("url"));
		click(login, R.id.tv_new_login_activiation);
		assertEquals("on_school", next(login).getStringExtra("from"));
		click(login, R.id.tv_forget_pwd);
		Intent forget = next(login);
		assertEquals(PasswordAuthCodeActivity.class.getName(), forget.getComponent().getClassName());
		// Forgotten password opens with type 1 from the school tab and type 2 from the
		// out-of-school tab.
		assertEquals(1, forget.getIntExtra("type", 0));

		((TabLayout) login.findViewById(R.id.tab_new_login)).getTabAt(1).select();
		idle();
		click(login, R.id.tv_new_login_fqa);
		Intent faq = next(login);
		assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
		assertEquals(server.state.url("files/commonQA.html"), faq.getStringExtra("url"));
		// Registration is reached from the out-of-school tab and opens with from set to
		// out_school, where the school tab's activation link uses on_school.
		click(login, R.id.tv_new_login_register);
		assertEquals("out_school", next(login).getStringExtra("from"));
		click(login, R.id.tv_forget_pwd);
		assertEquals(2, next(login).getIntExtra("type", 0));
	}
}
