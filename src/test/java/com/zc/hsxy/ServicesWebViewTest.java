/*
 * Checks the web-page screen WebViewActivity as service items and other screens open it. The tests
 * cover the URL or HTML it loads, the session parameters it appends, its back and close buttons,
 * and the timed must-read page. They also cover the geolocation prompt, the mixed-content setting,
 * the links its WebViewClient intercepts, and the zcPhone JavaScript bridge with the file chooser.
 * WebView is Robolectric's shadow, so the tests read what it was asked to load, not rendered
 * pages, and fire the client callbacks by hand. The test server serves the pages, and fetch reads
 * one back over HTTP to check its body.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.helper.TbsReaderActivity;
import com.model.Configs;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.pay.CommodityDetails;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

public class ServicesWebViewTest extends ServicesTestBase {

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview));
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.navibar_title)).getText().toString();
	}

	/**
	 * The \\A delimiter matches only at the start of input, so next() returns the whole body; an
	 * empty body throws NoSuchElementException.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void aWebServiceGetsTheSessionParamsItAsksForAndGoesBackOrCloses() throws Exception {
		loginStudent();
		// needLogin and needClientCode in the URL ask the screen to append session parameters.
		String page = server.state.url("files/campusnet.html?needLogin=1&needClientCode=1");
		WebViewActivity webPage = launch(open(item("name", "校园网服务", "url", page)));
		assertEquals("校园网服务", title(webPage));
		String loaded = web(webPage).getLastLoadedUrl();
		// The loaded URL keeps the original and adds the token, user id, student number and client
		// code.
		assertTrue(loaded.startsWith(page));
		assertTrue(loaded.contains("token=" + SharedPreferenceHandler.getXPSToken(webPage)));
		assertTrue(loaded.contains("XPS-UserId=1"));
		assertTrue(loaded.contains("XPS-Xh=20190001"));
		assertTrue(loaded.contains("XPS-ClientCode=" + Configs.ClientCode));
		String plain = server.state.url("files/campusnet.html");
		// A URL without those flags is loaded exactly as given.
		assertEquals(plain, web(launch(open(item("name", "a", "url", plain)))).getLastLoadedUrl());

		// With history to go back to, both the back key and the bar's back button go back in the
		// page instead of closing, giving two goBack calls; only the close icon finishes the
		// screen.
		web(webPage).setCanGoBack(true);
		webPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		webPage.findViewById(R.id.navibar_back).performClick();
		assertEquals(2, web(webPage).getGoBackInvocations());
		assertFalse(webPage.isFinishing());
		webPage.findViewById(R.id.ico_webclose).performClick();
		assertTrue(webPage.isFinishing());
	}

	@Test
	public void htmlHandedInShowsAndTheMustReadPageReturnsOkAfterFiveSeconds() throws Exception {
		WebViewActivity html = launch(new Intent(host(), WebViewActivity.class).putExtra("result", "<p>订单已支付</p>"));
		// HTML passed in the result extra is loaded as data, not by URL.
		assertEquals("<p>订单已支付</p>", web(html).getLastLoadDataWithBaseURL().data);

		TestScheduler clock = new TestScheduler();
		// The computation scheduler becomes a TestScheduler, so the countdown moves only when the
		// clock is advanced, and io work runs at once on the trampoline; the finally resets both
		// for later tests.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
		try {
			WebViewActivity privacy = launch(new Intent(host(), WebViewActivity.class).putExtra("type", "privacy")
					.putExtra("url", server.state.url("files/userAgreement.html")));
			// The shadow loads no page, so the page-finished callback is fired by hand.
			web(privacy).getWebViewClient().onPageFinished((WebView) privacy.findViewById(R.id.webview), "");
			TextView agree = (TextView) privacy.findViewById(R.id.tv_had_read_privacy);
			clock.advanceTimeBy(4, TimeUnit.SECONDS);
			idle();
			assertFalse(agree.isEnabled());
			// After four of the five seconds, the button stays disabled with one second left.
			assertEquals("请详细阅读以上全部内容（1）s", agree.getText().toString());
			clock.advanceTimeBy(1, TimeUnit.SECONDS);
			idle();
			assertTrue(agree.isEnabled());
			// The OK result is already set when the button enables, before it is tapped.
			assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
			agree.performClick();
			assertTrue(privacy.isFinishing());
		} finally {
			RxJavaPlugins.reset();
		}
	}

	@Test
	public void openBoxNewcomersAndLeaveSchoolPagesComeFromTheServer() throws Exception {
		loginStudent();
		final WebViewActivity box = launch(open(item("name", "快递开箱", "nativeCode", "openBox")));
		waitFor(() -> web(box).getLastLoadedUrl() != null);
		// Opening the parcel service again shows a different box: first A-12, then B-03.
		assertTrue(fetch(web(box).getLastLoadedUrl()).contains("A-12"));
		final WebViewActivity next = launch(open(item("name", "快递开箱", "nativeCode", "openBox")));
		waitFor(() -> web(next).getLastLoadedUrl() != null);
		assertTrue(fetch(web(next).getLastLoadedUrl()).contains("B-03"));
		launch(open(item("name", "快递开箱", "nativeCode", "openBox")));
		// Once no parcel is waiting, the screen still opens but shows this toast.
		waitFor(() -> ShadowToast.showedToast("没有待取的快递"));

		final WebViewActivity inform = launch(open(item("name", "新生须知", "nativeCode", "newcomers")));
		waitFor(() -> web(inform).getLastLoadDataWithBaseURL() != null);
		assertTrue(web(inform).getLastLoadDataWithBaseURL().data.contains("录取通知书"));
		assertEquals("新生入学须知", title(inform));
		// With no info HTML in the first entry, the screen loads the newcomers page by URL, with a
		// token.
		server.state.list("newcomersInform").getJSONObject(0).remove("info");
		final WebViewActivity byUrl = launch(open(item("name", "新生须知", "nativeCode", "newcomers")));
		waitFor(() -> web(byUrl).getLastLoadedUrl() != null);
		assertTrue(web(byUrl).getLastLoadedUrl().startsWith(server.state.url("files/newcomers.html?token=")));

		final WebViewActivity leave = launch(open(item("name", "离校服务", "nativeCode", "leaveSchool", "leaveSchoolId", 1)));
		waitFor(() -> web(leave).getLastLoadDataWithBaseURL() != null);
		// The leave-school HTML sets its images to the full width.
		assertTrue(web(leave).getLastLoadDataWithBaseURL().data.contains("<img height=\"auto\"; width=\"100%\" src="));
	}

	@Test
	public void aPageGetsTheLocationOnlyIfTheUserAllowsAndLoadsNoInsecureContent() throws Exception {
		WebViewActivity page = launch(new Intent(host(), WebViewActivity.class).putExtra("url", server.state.url("files/operate.html")));
		WebView view = (WebView) page.findViewById(R.id.webview);
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
		final Boolean[] allowed = new Boolean[1];
		web(page).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map.example", (o, allow, retain) -> allowed[0] = allow);
		// The prompt shows a dialog first, and no answer reaches the callback until the user
		// picks.
		assertNull(allowed[0]);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Refusing in the dialog passes false for allow.
		assertFalse(allowed[0]);
	}

	@Test
	public void thePagesLinksOpenScreensCallAndPay() throws Exception {
		loginStudent();
		WebViewActivity page = launch(new Intent(host(), WebViewActivity.class).putExtra("url", server.state.url("files/operate.html")));
		WebView view = (WebView) page.findViewById(R.id.webview);
		// The gotopage link is intercepted, so true is returned, and with type 51 and id 3 it
		// starts the gate info screen with user id 3.
		assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, "accessResource://gotopage?type=51&id=3"));
		Intent gate = started(page);
		assertEquals("com.zc.hsxy.gate.GateInfoActivity", gate.getComponent().getClassName());
		assertEquals("3", gate.getStringExtra("userId"));

		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
		// The dial intent is in the application's queue, not the page's.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		// The scheme matches whatever its case; gotohtmlpay creates an order on the server, then
		// starts the payment screen.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "accessresource://gotohtmlpay?description=电费&money=12.5"
				+ "&feetype=1&thirdordernum=E100&uniqueid=U1&clienturl=http://pay.example/back&remark=r");
		// peek waits without taking the intent off the queue, so started below still gets it.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent pay = started(page);
		assertEquals(CommodityDetails.class.getName(), pay.getComponent().getClassName());
		assertEquals("电费", pay.getStringExtra("name"));
		assertEquals(12.5, pay.getDoubleExtra("money", 0), 0);
		assertEquals(11, pay.getIntExtra("pay_type", 0));
		assertEquals("6,7", pay.getStringExtra("pay_show"));
		synchronized (server.state) {
			JSONObject order = server.state.list("thirdOrders").getJSONObject(0);
			assertEquals("E100", order.getString("thirdordernum"));
			// The payment screen's order number is the one the server gave the third-party order.
			assertEquals(pay.getStringExtra("orderNum"), order.getString("orderNum"));
		}

		// The payment-result link ends the page with RESULT_OK.
		web(page).getWebViewClient().shouldOverrideUrlLoading(view, "localaccesshsej://paymentresult");
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theJsBridgeOpensDocumentsAndFeedbackAndTheFileChooserGetsThePickedFile() throws Exception {
		// Camera and storage are granted up front, so the camera action asks for no permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WebViewActivity page = launch(new Intent(host(), WebViewActivity.class).putExtra("url", server.state.url("files/operate.html")));
		WebView view = (WebView) page.findViewById(R.id.webview);
		WebViewActivity.zcJsInteration bridge = (WebViewActivity.zcJsInteration) web(page).getJavascriptInterface("zcPhone");
		bridge.zcActionOpenFileLink("pdf", "手册.pdf", "http://doc.example/a.pdf");
		Intent doc = started(page);
		assertEquals(TbsReaderActivity.class.getName(), doc.getComponent().getClassName());
		assertEquals("http://doc.example/a.pdf", doc.getStringExtra("link"));
		// An openable type starts the reader with the link and calls the page's callback with 1; a
		// zip gets 0.
		assertEquals("javascript:zc_callbackReadLink(1,'类型无法识别！')", web(page).getLastLoadedUrl());
		bridge.zcActionOpenFileLink("zip", "a.zip", "http://doc.example/a.zip");
		assertEquals("javascript:zc_callbackReadLink(0,'类型无法识别！')", web(page).getLastLoadedUrl());

		bridge.zcActionOpenFeedback("8", "1001");
		Intent consult = started(page);
		assertEquals(OnlineConsultActivity.class.getName(), consult.getComponent().getClassName());
		// Feedback opens online consulting with resource type 13 and the campus code.
		assertEquals(13, consult.getIntExtra("resourceType", 0));
		assertEquals("1001", consult.getStringExtra("campusCode"));

		bridge.zcActionCamera();
		idle();
		final Uri[][] picked = new Uri[1][];
		// A minimal FileChooserParams whose createIntent asks for content of any type.
		web(page).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		}, new WebChromeClient.FileChooserParams() {
			public int getMode() {
				return MODE_OPEN;
			}

			public String[] getAcceptTypes() {
				return new String[]{"*/*"};
			}

			public boolean isCaptureEnabled() {
				return false;
			}

			public CharSequence getTitle() {
				return null;
			}

			public String getFilenameHint() {
				return null;
			}

			public Intent createIntent() {
				return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
			}
		});
		Intent chooser = shadowOf(page).getNextStartedActivity();
		// Intents started earlier are skipped until the GET_CONTENT one.
		while (chooser != null && !Intent.ACTION_GET_CONTENT.equals(chooser.getAction()))
			chooser = shadowOf(page).getNextStartedActivity();
		assertNotNull(chooser);
		// Returning a picked content URI hands it to the page's callback as its first entry.
		shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/7")));
		assertEquals("content://files/7", picked[0][0].toString());
	}
}
