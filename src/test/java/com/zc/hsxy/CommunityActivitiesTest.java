/*
 * Robolectric tests cover a community's list of votes, surveys and activities, then an activity's
 * details: joining and cancelling, the full-activity limit, favouriting, sharing to a friend, and
 * answering surveys and votes. Screens started through `start` are kept in a static list that the
 * `@After` hook destroys and clears. `details` waits until the details screen has loaded both its
 * header data and its header view. Server state is read and changed under a lock on
 * `server.state`, since the stub server answers on other threads.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priledor.ActivityJoinDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A community's activities, surveys and votes; activity details, join, cancel, favourite, share. */
public class CommunityActivitiesTest extends AppTestBase {
	/**
	 * Static, so `destroyAll` must clear it after destroying the screens, or the next test would
	 * destroy them again.
	 */
	static final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void destroyScreens() {
		destroyAll();
	}

	static void destroyAll() {
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		started.clear();
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		// `setup()` runs create, start and resume, but unlike `ChatTest.start` nothing is idled
		// here, so callers wait for loaded data themselves.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	static <T extends Activity> T start(Class<T> cls, String id) {
		return start(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id), cls);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Clicks the first view under root whose text is text. */
	static boolean click(View root, String text) {
		// Depth-first, checking a view before its children; it returns what `performClick`
		// returns, so a matching view without a click listener gives false and the search goes on.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root.performClick();
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			if (click(((ViewGroup) root).getChildAt(i), text))
				return true;
		return false;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ActivityDetailsActivity details(String id) throws Exception {
		ActivityDetailsActivity a = start(ActivityDetailsActivity.class, id);
		// Both fields must be set, because tests read the join button and the texts from the
		// header view.
		waitFor(() -> a.mHeaderObj != null && a.mHeaderView != null);
		return a;
	}

	@Test
	public void communityListPagesAndOpensActivitiesSurveysAndVotes() throws Exception {
		synchronized (server.state) {
			// Twenty past activities are added to the community's 5 stored entries, so the first
			// page holds 20 and a second page would add 5, giving 25.
			for (int i = 0; i < 20; i++)
				server.state.add("activities", new JSONObject().put("communityId", 1).put("name", "往期活动" + i)
						.put("createDate", 1700000000000L + i).put("startStatus", 2).put("maxNumber", 10));
		}
		CommunityActivitiesListActivity a = start(CommunityActivitiesListActivity.class, "1");
		waitFor(() -> a.mListAdapter.getCount() == 20);
		assertEquals("年度最佳摄影作品投票", text(a.mListAdapter.getView(0, null, a.mListView), R.id.textview));
		assertEquals("摄影协会会员满意度调查", text(a.mListAdapter.getView(1, null, a.mListView), R.id.textview));
		View row = a.mListAdapter.getView(2, null, a.mListView);
		assertEquals("人像摄影讲座", text(row, R.id.textview_title));
		assertEquals("艺术楼201", text(row, R.id.tv_address));
		// Row 2 is the first activity, after the vote and the survey; its count text includes the
		// limit of 30.
		assertTrue(text(row, R.id.textview_personcount).contains("30"));

		// load more (what the list's footer calls when scrolled to): page 2 is appended
		assertEquals(View.VISIBLE, a.mListView.findViewById(R.id.pull_footer_content).getVisibility());
		// after a failed load more, a refresh replaces the rows and the next load more asks the same page again
		failedLoadMore("ActivityListActivities", a::OnRemoreListener);
		// The refresh replaces the rows, and the test waits for its header progress to disappear
		// before the next load more.
		a.mListView.startRefresh();
		waitFor(() -> a.mListView.findViewById(R.id.pull_header_progress).getVisibility() == View.GONE);
		failedLoadMore("ActivityListActivities", a::OnRemoreListener);
		a.OnRemoreListener();
		// 25 rows means the retry asked for page 2 once; the oldest past activity comes last, at
		// row 24.
		waitFor(() -> a.mListAdapter.getCount() == 25);
		assertEquals("往期活动0", text(a.mListAdapter.getView(24, null, a.mListView), R.id.textview_title));

		// positions count the pull header: row i is position i + 1
		a.mListView.performItemClick(null, 2, 0);
		// Without a login, opening an entry starts the login screen instead.
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());
		login("13900000002", "123456", 2, 3);
		a.mListView.startRefresh();
		waitFor(() -> a.mListAdapter.getCount() == 20);
		a.mListView.performItemClick(null, 1, 0);
		Intent vote = next();
		assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(6, vote.getIntExtra("favoriteStatus", 0));
		assertEquals("201", vote.getStringExtra("id"));

		a.mListView.performItemClick(null, 2, 0);
		Intent survey = next();
		assertEquals(SurveyTopicActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("101", survey.getStringExtra("id"));
		// The vote and survey intents carry their ids and the extras shown here.
		assertEquals(3, survey.getIntExtra("resouceType", 0));

		a.mListView.performItemClick(null, 3, 0);
		Intent details = next();
		assertEquals(ActivityDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("id"));
	}

	@Test
	public void detailsJoinAndCancelRedrawTheButtonFromTheStoredState() throws Exception {
		ActivityDetailsActivity a = details("1");
		// Not logged in yet, so the button reads as open for signing up, and tapping it leads to
		// login.
		TextView join = a.mHeaderView.findViewById(R.id.textview_join);
		assertEquals("冬日校园摄影大赛", text(a.mHeaderView, R.id.textview_title));
		assertTrue(text(a.mHeaderView, R.id.textview_date).contains("图书馆报告厅"));
		assertEquals("我要报名", join.getText().toString());
		join.performClick();
		assertEquals(NewLoginActivity.class.getName(), next().getComponent().getClassName());

		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity b = details("1");
		TextView join2 = b.mHeaderView.findViewById(R.id.textview_join);
		join2.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ActivityJoinDialog);
		// Ticking the inform box makes the stored application's `isInform` true.
		dialog.findViewById(R.id.checkbox_inform).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		// After confirming, the button redraws as under review from the stored application (status
		// 2), and the count rises from 12 to 13.
		waitFor(() -> "审核中".equals(join2.getText().toString()));
		assertTrue(text(b.mHeaderView, R.id.textview_count).contains("13"));
		synchronized (server.state) {
			JSONObject apply = server.state.find("applications", "userId", 1);
			assertEquals(2, apply.getInt("status"));
			assertTrue(apply.getBoolean("isInform"));
		}

		// under review: a tap cancels at once
		join2.performClick();
		// A second tap cancels with no dialog: the application is removed, the stored applicant
		// count is back to 12, and the button returns to sign-up.
		waitFor(() -> "我要报名".equals(join2.getText().toString()));
		assertTrue(text(b.mHeaderView, R.id.textview_count).contains("12"));
		synchronized (server.state) {
			assertNull(server.state.find("applications", "userId", 1));
			assertEquals(12, server.state.find("activities", "id", 1).getInt("applicants"));
		}
	}

	@Test
	public void aFullActivityRefusesToJoin() throws Exception {
		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity a = details("2");
		// Activity 2 is already full, so only a toast appears and no join dialog.
		a.mHeaderView.findViewById(R.id.textview_join).performClick();
		assertEquals("报名人数已满（最多30人）", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ActivityJoinDialog);

		// filled by others after the page was shown: the server refuses
		ActivityDetailsActivity b = details("1");
		synchronized (server.state) {
			// The limit is reached on the server after the page was loaded, so the dialog still
			// opens but the server's refusal arrives as a toast.
			server.state.find("activities", "id", 1).put("applicants", 50);
		}
		b.mHeaderView.findViewById(R.id.textview_join).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> "报名人数已满".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state) {
			assertNull(server.state.find("applications", "userId", 1));
		}
	}

	@Test
	public void shareOffersFavouriteOnce() throws Exception {
		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity a = details("1");
		a.mMainLayout.findViewById(R.id.ico_share).performClick();
		// Favouriting from the share dialog stores exactly one favourite.
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏"));
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state) {
			assertEquals(1, server.state.list("favorites").length());
		}
		// the stored favourite comes back with the details
		ActivityDetailsActivity b = details("1");
		// Reloaded details carry the stored favourite, so a second favourite only raises a toast.
		assertEquals("0", b.mHeaderObj.getString("favoriteStatus"));
		b.mMainLayout.findViewById(R.id.ico_share).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收藏"));
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareToAFriendOpensTheChatWithThatFriend() throws Exception {
		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity a = details("1");
		a.mMainLayout.findViewById(R.id.ico_share).performClick();
		assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "站内好友"));
		ContactListActivity contacts = start(next(), ContactListActivity.class);
		// the users with private chats only: the consultation desk is no friend
		waitFor(() -> contacts.mListAdapter.getCount() == 1);
		View row = contacts.mListAdapter.getView(0, null, contacts.mListView);
		assertEquals("李四家长", ((TextView) row).getText().toString());
		// Position 1 is that single row; picking it opens the chat titled with the friend's
		// nickname.
		contacts.mListView.performItemClick(row, 1, 0);
		FeedbackActivity chat = start(next(), FeedbackActivity.class);
		assertEquals("李四家长", text(chat.getWindow().getDecorView(), R.id.navibar_title));
	}

	@Test
	public void anAnsweredSurveyIsMarkedDoneAndShowsItsCounts() throws Exception {
		login("20190001", "123456", 1, 2);
		CommunityActivitiesListActivity list = start(CommunityActivitiesListActivity.class, "1");
		waitFor(() -> list.mListAdapter.getCount() == 5);
		// Position 2 is the survey (row 1).
		list.mListView.performItemClick(null, 2, 0);
		SurveyTopicActivity survey = start(next(), SurveyTopicActivity.class);
		ViewGroup questions = survey.findViewById(R.id.layout_questions);
		waitFor(() -> find(questions, RadioButton.class, "满意") != null);
		find(questions, RadioButton.class, "满意").performClick();
		survey.findViewById(R.id.textview_submit).performClick();
		// Submitting with a question unanswered raises a toast that names that question.
		assertEquals("请回答：你最想参加哪类活动？", ShadowToast.getTextOfLatestToast());
		find(questions, RadioButton.class, "讲座").performClick();
		survey.findViewById(R.id.textview_submit).performClick();
		waitFor(survey::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Once answered, the same row opens the result screen, which shows per-option counts.
		list.mListView.performItemClick(null, 2, 0);
		SurveyTopicResultActivity result = start(next(), SurveyTopicResultActivity.class);
		ViewGroup counts = result.findViewById(R.id.layout_questions);
		waitFor(() -> find(counts, TextView.class, "讲座：1人") != null);
		assertNotNull(find(counts, TextView.class, "满意：1人"));
		assertNotNull(find(counts, TextView.class, "一般：0人"));
		// the server keeps it done: a list opened again marks it too
		CommunityActivitiesListActivity again = start(CommunityActivitiesListActivity.class, "1");
		waitFor(() -> again.mListAdapter.getCount() == 5);
		// A freshly loaded list also opens the results, so the answered state comes from the
		// server.
		again.mListView.performItemClick(null, 2, 0);
		assertEquals(SurveyTopicResultActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void aVoteTakesOnePickThenShowsTheCountsOnly() throws Exception {
		login("20190001", "123456", 1, 2);
		CommunityActivitiesListActivity list = start(CommunityActivitiesListActivity.class, "1");
		waitFor(() -> list.mListAdapter.getCount() == 5);
		// Position 1 is the vote (row 0); its options already show their counts.
		list.mListView.performItemClick(null, 1, 0);
		VoteActivity vote = start(next(), VoteActivity.class);
		ViewGroup options = vote.findViewById(R.id.layout_questions);
		View submit = vote.findViewById(R.id.textview_submit);
		waitFor(() -> find(options, RadioButton.class, "《晨跑》：1人") != null);
		submit.performClick();
		// Submitting with no pick only raises a toast.
		assertEquals("请选择一项", ShadowToast.getTextOfLatestToast());
		find(options, RadioButton.class, "《毕业季》：0人").performClick();
		submit.performClick();
		waitFor(() -> find(options, TextView.class, "《毕业季》：1人") != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// After voting, the counts update, no radio button is left and the submit button is
		// hidden.
		assertNull(find(options, RadioButton.class, null));
		assertEquals(View.GONE, submit.getVisibility());

		idle();
		list.mListView.performItemClick(null, 1, 0);
		VoteActivity voted = start(next(), VoteActivity.class);
		// Reopened, the vote shows the counts only, with no radio buttons and no submit button.
		waitFor(() -> find(voted.findViewById(R.id.layout_questions), TextView.class, "《毕业季》：1人") != null);
		assertNull(find(voted.findViewById(R.id.layout_questions), RadioButton.class, null));
		assertEquals(View.GONE, voted.findViewById(R.id.textview_submit).getVisibility());
	}
}
