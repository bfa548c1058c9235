/*
 * Follows an online order from checkout through the payment screens: the @Before step logs in,
 * checks out items from one shop and keeps the intent the checkout sends to CommodityDetails.
 * payWithWeChat picks the second pay row, confirms, opens InThePaymentActivity and waits for its
 * unpaid status. Tests then open WXPayEntryActivity, either with the SDK as loaded by default or
 * with the PaidWeChat shadow that answers any handled intent with a pay response, and check the
 * order on the stub server, the events posted through EventManager and the result page shown in
 * PayWebActivity.
 */
package com.zc.hsxy.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.model.EventManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zc.gdlg.wxapi.WXPayEntryActivity;
import com.zc.hsxy.OrdersTestBase;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.store.activity.StoreCheckOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

public class OrdersPaymentTest extends OrdersTestBase {
	private Intent pay;

	/** An online order at 校园超市 (17.82), sent on to the pay methods by the checkout. */
	@Before
	public void order() throws Exception {
		login("20190001", "123456", 1, 2);
		StoreCheckOrderActivity a = checkout(false, shop(3, 5, 2));
		a.findViewById(R.id.pay_finish).performClick();
		pay = started(a, CommodityDetails.class);
	}

	private InThePaymentActivity payWithWeChat() throws Exception {
		CommodityDetails c = start(pay);
		LinearLayout rows = c.findViewById(R.id.pay_way_all);
		// Exactly two pay rows are offered; the second one is chosen below.
		assertEquals(2, rows.getChildCount());
		assertEquals("确认支付 ¥17.82元", text(c, R.id.btn_sure_pay));
		rows.getChildAt(1).performClick();
		c.findViewById(R.id.btn_sure_pay).performClick();
		Intent paying = started(c, InThePaymentActivity.class);
		assertEquals(7, paying.getIntExtra("payType", 0));
		InThePaymentActivity p = start(paying);
		// The payment screen settles on its unpaid status before the test goes on.
		waitFor(() -> "支付未完成".equals(text(p, R.id.tv_pay_status)));
		return p;
	}

	/** WeChat pay is asked through the SDK, whose answer comes back in WXPayEntryActivity as cancelled. */
	@Test
	public void aWeChatPayEndsCancelledAndTheOrderStaysUnpaid() throws Exception {
		InThePaymentActivity p = payWithWeChat();
		// Without the shadow the answer comes back as cancelled, so the entry activity shows a
		// toast and finishes.
		WXPayEntryActivity wx = start(started(p, WXPayEntryActivity.class));
		toast("已取消支付");
		assertTrue(wx.isFinishing());
		assertEquals("支付未完成", text(p, R.id.tv_pay_status));
		assertEquals(0, lastOrder().getInt("payStatus"));
	}

	@Test
	public void aPaymentStaysUnpaid() throws Exception {
		InThePaymentActivity p = payWithWeChat();
		assertEquals(pay.getStringExtra("dealNumber"), text(p, R.id.tv_pay_deal_number));
		// Copying pay and changing its class keeps all its extras while aiming it at
		// PayWebActivity.
		PayWebActivity web = start(PayWebActivity.class, new Intent(pay).setClass(RuntimeEnvironment.getApplication(), PayWebActivity.class));
		WebView view = web.findViewById(R.id.webview);
		// The page is loaded with loadDataWithBaseURL, so its HTML can be read from the shadow
		// once set.
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("未支付"));
		assertEquals("待付款", lastOrder().getString("stateName"));
	}

	/** The tests' own WeChat, set to paid: it asks as the stand-in does and answers success (errCode 0). */
	@Implements(WXAPIFactory.class)
	public static class PaidWeChat {
		@Implementation
		protected static IWXAPI createWXAPI(Context context, String appId) {
			// The three-argument overload is not the shadowed method, so this reaches the
			// library's factory rather than recursing.
			final IWXAPI weChat = WXAPIFactory.createWXAPI(context, appId, false);
			return new IWXAPI() {
				public boolean registerApp(String id) {
					return weChat.registerApp(id);
				}

				// The intent is ignored: every call reports a pay-type response to the handler and
				// returns true.
				public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
					handler.onResp(new BaseResp() {
						public int getType() {
							return ConstantsAPI.COMMAND_PAY_BY_WX;
						}
					});
					return true;
				}

				public boolean sendReq(BaseReq req) {
					return weChat.sendReq(req);
				}
			};
		}
	}

	@Test
	@Config(shadows = PaidWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")
	public void aPaymentTheTestSetsPaidSendsTheSuccessEvents() throws Exception {
		InThePaymentActivity p = payWithWeChat();
		Intent weChat = started(p, WXPayEntryActivity.class);
		final List<Integer> events = new ArrayList<>();
		// Collects each posted event code on the main looper so the test can check which ones
		// arrived.
		Handler listener = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				events.add(msg.what);
			}
		};
		EventManager.getInstance().setHandlerListenner(listener);
		synchronized (server.state) {
			// The order is marked paid on the server before the entry activity starts, so the
			// app's check finds it paid.
			server.state.find("orders", "dealNumber", pay.getStringExtra("dealNumber")).put("payStatus", 1);
		}
		start(weChat);
		Intent finish = started(p, StorePayFinishActivity.class);
		// Removed again so the listener does not stay registered after this test.
		EventManager.getInstance().removeHandlerListenner(listener);
		assertEquals(pay.getStringExtra("dealNumber"), finish.getStringExtra("dealNumber"));
		// Both event codes must have been posted while the payment finished.
		assertTrue(events.contains(52) && events.contains(65));
		assertTrue(p.isFinishing());

		PayWebActivity web = start(PayWebActivity.class, new Intent(pay).setClass(RuntimeEnvironment.getApplication(), PayWebActivity.class));
		WebView view = web.findViewById(R.id.webview);
		waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		String link = "localaccesshsej://paymentresult?dealNumber=" + pay.getStringExtra("dealNumber");
		assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains(link));
		// Following the result link from the page starts StorePayFinishActivity with the same deal
		// number.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
		assertEquals(pay.getStringExtra("dealNumber"), started(web, StorePayFinishActivity.class).getStringExtra("dealNumber"));
	}
}
