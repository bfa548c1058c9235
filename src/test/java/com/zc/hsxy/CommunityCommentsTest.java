/*
 * Drives an activity's details screen and its full comment list against the test server, checking
 * both what the screens show and what the server's discussion list holds. The details tests sign
 * in and wait for the comment array before they read rows. The list tests count rows with rows and
 * scroll with drag. Reads of server.state happen inside a lock on it, and the screens are
 * destroyed after each test.
 */
package com.zc.hsxy;

import static com.zc.hsxy.CommunityActivitiesTest.details;
import static com.zc.hsxy.CommunityActivitiesTest.next;
import static com.zc.hsxy.CommunityActivitiesTest.start;
import static com.zc.hsxy.CommunityActivitiesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priledor.PullToRefreshListView;
import com.zc.hsxy.phaset.CommentListActivity;
import com.zc.hsxy.phaset_unlinkage.CommentFooterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** An activity's comments, the full comment list, and the server's comment rules. */
public class CommunityCommentsTest extends AppTestBase {

	@After
	public void destroyScreens() {
		CommunityActivitiesTest.destroyAll();
	}

	/**
	 * Builds row i afresh from the adapter on each call, so the title it reads comes from the
	 * adapter's data at that moment, not from a recycled view.
	 */
	static String row(ActivityDetailsActivity a, int i) {
		return text(a.mListAdapter.getView(i, null, a.mListView), R.id.textview_title);
	}

	/**
	 * Fills the screen's input and taps send, as a user would; the post completes later, so
	 * callers wait on the screen afterwards.
	 */
	static void send(View screen, String content) {
		((EditText) screen.findViewById(R.id.edittext)).setText(content);
		screen.findViewById(R.id.tv_sendview).performClick();
	}

	@Test
	public void detailsShowNewestThreeAndPostReplyDelete() throws Exception {
		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity a = details("1");
		waitFor(() -> a.mCommentListArr != null);
		// The header counts four comments while the details list holds three rows: only the newest
		// three are shown there, newest on top.
		assertEquals(3, a.mListAdapter.getCount());
		assertEquals("李四家长：周末一起去拍雪景\uD83D\uDE00", row(a, 0));
		assertEquals("小张 回复 李四家长：需要的，手机也可以", row(a, 2));
		assertEquals("评论（4）", text(a.mHeaderView, R.id.tv_comment_num));

		// a comment with an emoji from the panel: sent escaped, shown as the emoji
		View screen = a.getWindow().getDecorView();
		EditText edit = screen.findViewById(R.id.edittext);
		edit.setText("我也来");
		// The cursor goes to the end so that the emoji, inserted at the selection, follows the
		// typed text as the expected row shows.
		edit.setSelection(edit.length());
		screen.findViewById(R.id.view_emoji).performClick();
		GridView emoji = (GridView) a.getSupportFragmentManager().findFragmentById(R.id.emoji_fragment).getView();
		emoji.performItemClick(null, 0, 0);
		screen.findViewById(R.id.tv_sendview).performClick();
		waitFor(() -> "评论（5）".equals(text(a.mHeaderView, R.id.tv_comment_num)));
		assertEquals("小张：我也来\uD83D\uDE00", row(a, 0));
		synchronized (server.state) {
			assertEquals(5, server.state.list("discussions").length());
			// The server stores the emoji as escaped text rather than raw characters, while the
			// row shows it rendered.
			assertNotNull(server.state.find("discussions", "content", "我也来\\ud83d\\ude00"));
		}

		// someone else's comment: reply to its author
		a.mListAdapter.getView(1, null, a.mListView).findViewById(R.id.group_content).performClick();
		// Tapping another user's comment turns the input into a reply to that author, named in its
		// hint.
		assertEquals("回复 李四家长：", a.mCommentSpecialView.getEditView().getHint().toString());
		send(screen, "好的");
		waitFor(() -> "小张 回复 李四家长：好的".equals(row(a, 0)));
		synchronized (server.state) {
			JSONObject reply = server.state.find("discussions", "content", "好的");
			// toUserId is the author replied to, and resourceType 3 with resourceId 1 ties the
			// reply to activity 1.
			assertEquals(2, reply.getInt("toUserId"));
			assertEquals("3", reply.getString("resourceType"));
			assertEquals("1", reply.getString("resourceId"));
		}

		// one's own comment: delete it
		a.mListAdapter.getView(0, null, a.mListView).findViewById(R.id.group_content).performClick();
		// Tapping one's own newest comment, the reply just sent, asks whether to delete it; the
		// positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "评论（5）".equals(text(a.mHeaderView, R.id.tv_comment_num)));
		assertEquals("小张：我也来\uD83D\uDE00", row(a, 0));
		synchronized (server.state) {
			assertEquals(null, server.state.find("discussions", "content", "好的"));
		}

		// avatars: one's own opens the account, another's their page
		a.mListAdapter.getView(0, null, a.mListView).findViewById(R.id.group_imageview).performClick();
		assertEquals(MyAccountActivity.class.getName(), next().getComponent().getClassName());
		a.mListAdapter.getView(1, null, a.mListView).findViewById(R.id.group_imageview).performClick();
		Intent person = next();
		assertEquals(PersonPageActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("2", person.getStringExtra("id"));
	}

	@Test
	public void commentListCountsEveryPostAndTellsTheDetails() throws Exception {
		login("20190001", "123456", 1, 2);
		ActivityDetailsActivity a = details("1");
		waitFor(() -> a.mCommentListArr != null);
		ListAdapter adapter = a.mListView.getAdapter();
		CommentFooterView footer = null;
		// The footer is found by scanning every adapter view, and the last match wins; the assert
		// below fails if none is a CommentFooterView.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getView(i, null, a.mListView) instanceof CommentFooterView)
				footer = (CommentFooterView) adapter.getView(i, null, a.mListView);
		assertNotNull(footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		Intent intent = next();
		assertEquals(CommentListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(4, intent.getIntExtra("discussionNum", 0));

		CommentListActivity list = start(intent, CommentListActivity.class);
		ListView lv = list.findViewById(R.id.pullto_listview);
		waitFor(() -> rows(lv) == 4);
		View screen = list.getWindow().getDecorView();
		send(screen, "第一条");
		waitFor(() -> "全部评论（5）".equals(text(screen, R.id.navibar_title)));
		send(screen, "第二条");
		waitFor(() -> "全部评论（6）".equals(text(screen, R.id.navibar_title)));
		waitFor(() -> "评论（6）".equals(text(a.mHeaderView, R.id.tv_comment_num)));
	}

	static int rows(ListView lv) {
		// For example, an adapter of 22 entries with one header and one footer gives 20 rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The user drags the list by dy, twenty times: up to its top (dy < 0) or down to its end, where it loads more. */
	static void drag(ListView lv, int dy) {
		for (int i = 0; i < 20; i++)
			lv.scrollListBy(dy);
	}

	@Test
	public void aFailedLoadMoreOfCommentsLosesNoPageAndARefreshReplacesTheRows() throws Exception {
		// Activity 1 already has four comments; 21 more make 25, so the first page of 20 leaves
		// five for a load-more.
		synchronized (server.state) {
			for (int i = 0; i < 21; i++)
				server.state.add("discussions", new JSONObject().put("resourceType", "3").put("resourceId", "1")
						.put("fromUserId", 2).put("content", "旧评论").put("createDate", i));
		}
		CommentListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
				.putExtra("id", "1").putExtra("resouceType", 3), CommentListActivity.class);
		PullToRefreshListView lv = list.findViewById(R.id.pullto_listview);
		waitFor(() -> rows(lv) == 20);
		// Dragging to the end sets off a load-more of DiscussListDiscussions, which runs through
		// failedLoadMore.
		failedLoadMore("DiscussListDiscussions", () -> drag(lv, 400));
		drag(lv, -400);
		lv.startRefresh();
		// The refresh is done once the header's progress view is gone; its result replaces the
		// rows instead of adding to them, so the count is 20 again.
		waitFor(() -> lv.findViewById(R.id.pull_header_progress).getVisibility() == View.GONE);
		assertEquals(20, rows(lv));
		failedLoadMore("DiscussListDiscussions", () -> drag(lv, 400));
		drag(lv, -400);
		// After a second failed load-more, scrolling up and then down again loads the remaining
		// five, so the failed page is not skipped: 20 + 5 = 25.
		drag(lv, 400);
		waitFor(() -> rows(lv) == 25);
	}
}
