/*
 * Checks where DataLoader sends a service item: each item built by item(...) is opened through
 * open(...), and the started intent's target screen and extras are compared. opens() asserts the
 * screen and returns the intent so that the extras can be read. Further cases cover an unknown
 * nativeCode, a service fetched by id through ServicesDetailsDefinds, and the two Umeng push
 * handlers.
 */
package com.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elmevia.FrameActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.zc.hsxy.CommunityActivitiesListActivity;
import com.zc.hsxy.ConsultationResponseActivity;
import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.FeedbackActivity;
import com.zc.hsxy.GoodsReleaseActivity;
import com.zc.hsxy.ServicesTestBase;
import com.zc.hsxy.StartupActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.gate.GateQRActivity;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewEnrolActivity;
import com.zc.hsxy.qualitycredit.QualityCreditHomepageActivity;
import com.zc.hsxy.repair_moudel.RepairListStudentActivity;
import com.zc.hsxy.repair_moudel.RepairServiceActivity;
import com.zc.hsxy.score_query.FinalScoreDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServicesRoutingTest extends ServicesTestBase {

	/**
	 * Returns the intent only after its target class matches, so a wrong route fails here before
	 * any extra is read.
	 */
	private Intent opens(JSONObject item, Class<?> screen) {
		Intent intent = open(item);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void eachServiceItemOpensItsScreenWithTheExtrasItReads() throws Exception {
		Intent web = opens(item("name", "校园网服务", "url", "http://x.example/a"), WebViewActivity.class);
		assertEquals("http://x.example/a", web.getStringExtra("url"));
		assertEquals("校园网服务", web.getStringExtra("title"));
		assertEquals("门禁通行", opens(item("name", "门禁通行", "nativeCode", "gate"), GateQRActivity.class).getStringExtra("title"));
		opens(item("nativeCode", "qualityCredit"), QualityCreditHomepageActivity.class);
		// The item gives finalEId as the int 7, yet getLongExtra reads 7L; a long read returns the
		// default for an int extra, so the item's value must be stored as a long.
		Intent score = opens(item("nativeCode", "finalScore", "finalEId", 7, "courseName", "高等数学"), FinalScoreDetailActivity.class);
		assertEquals(7L, score.getLongExtra("finalEId", 0));
		assertEquals("高等数学", score.getStringExtra("courseName"));
		opens(item("nativeCode", "repair"), RepairServiceActivity.class);
		// The same repair list serves both roles; only userType differs, 2 for repairWorker and 3
		// for repairManager.
		assertEquals(2, opens(item("nativeCode", "repairWorker"), RepairListStudentActivity.class).getIntExtra("userType", 0));
		assertEquals(3, opens(item("nativeCode", "repairManager"), RepairListStudentActivity.class).getIntExtra("userType", 0));
		assertEquals("迎新", opens(item("name", "迎新", "nativeCode", "enrol"), NewEnrolActivity.class).getStringExtra("title"));
		opens(item("nativeCode", "enterSchool"), EnterSchoolActivity.class);
		assertEquals("5", opens(item("nativeCode", "community", "communityId", "5"), CommunityActivitiesListActivity.class).getStringExtra("id"));
		assertTrue(opens(item("nativeCode", "feedback"), FeedbackActivity.class).getBooleanExtra("isFeedback", false));
		opens(item("nativeCode", "consultation"), ConsultationResponseActivity.class);
		// Second-hand and lost-and-found share one release screen, told apart by type 1 and type
		// 2.
		assertEquals(1, opens(item("nativeCode", "secondHand"), GoodsReleaseActivity.class).getIntExtra("type", 0));
		assertEquals(2, opens(item("nativeCode", "lostFound"), GoodsReleaseActivity.class).getIntExtra("type", 0));
		assertTrue(opens(item("nativeCode", "newcomers"), WebViewActivity.class).getBooleanExtra("isInformBook", false));
		// The default of -1 makes a missing extra fail the check instead of matching by chance.
		assertEquals(1L, opens(item("nativeCode", "leaveSchool", "leaveSchoolId", 1), WebViewActivity.class).getLongExtra("leaveSchoolId", -1));
		opens(item("nativeCode", "takeaway"), TakeawayHomeActivity.class);
		opens(item("nativeCode", "fairHome"), FairHomeActivity.class);
		opens(item("nativeCode", "groupBuy"), GroupBuyListActivity.class);

		// openBox needs a logged-in student, whose phone is passed on as an extra.
		loginStudent();
		Intent box = opens(item("nativeCode", "openBox"), WebViewActivity.class);
		assertTrue(box.getBooleanExtra("isOpenBox", false));
		assertEquals("13800000001", box.getStringExtra("phone"));
	}

	@Test
	public void anUnknownServiceCodeOpensNothingAndSaysSo() throws Exception {
		// No activity is started for an unknown code; a toast tells the user instead.
		DataLoader.getInstance().openNativeOrThirdWeb(host(), item("name", "x", "nativeCode", "spaceship"), false);
		assertNull(shadowOf(host()).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("暂不支持该服务"));
	}

	@Test
	public void aServiceFetchedByIdOpensTheSameWay() throws Exception {
		// The fetch is asynchronous, so the test waits with peek, which does not consume the
		// intent, before reading it with started().
		ServicesDetailsDefinds.getInstance().startGetServices(host(), "101");
		waitFor(() -> shadowOf(host()).peekNextStartedActivity() != null);
		Intent intent = started(host());
		assertEquals(GateQRActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("门禁通行", intent.getStringExtra("title"));

		// An id the server does not have ends in a toast and no screen.
		ServicesDetailsDefinds.getInstance().startGetServices(host(), "999");
		waitFor(() -> ShadowToast.showedToast("服务不存在"));
	}

	@Test
	public void pushCustomMessageToastsAndAClickedChatOpensTheConversation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushAgent agent = PushAgent.getInstance(app);
		// A custom push message's body.custom text is shown as a toast.
		agent.getMessageHandler().dealWithCustomMessage(app, new UMessage(new JSONObject("{\"body\":{\"custom\":\"明天停水\"}}")));
		idle();
		assertTrue(ShadowToast.showedToast("明天停水"));

		// A clicked chat notification starts only StartupActivity from the application; the second
		// assertion shows that nothing else was started.
		agent.getNotificationClickHandler().launchApp(app, new UMessage(new JSONObject(
				"{\"body\":{\"title\":\"新消息\",\"text\":\"你好\"},\"extra\":{\"type\":\"2\",\"id\":\"3\"}}")));
		idle();
		assertEquals(StartupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
		// A main screen started without extras still finds the stored push, opens the conversation
		// with isPush and id, and clears the stored message.
		FrameActivity main = Robolectric.buildActivity(FrameActivity.class).setup().get();
		idle();
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getBooleanExtra("isPush", false));
		assertEquals("3", chat.getStringExtra("id"));
		assertNull(SharedPreferenceHandler.getPushMsg(app));
	}
}
