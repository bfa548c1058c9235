/*
 * Opens the enrolment service for a logged-in student and checks its two entries. The second entry
 * starts a screen with isInformBook set. The first opens EnterSchoolActivity, whose list header,
 * four steps and online question button are then checked.
 */
package com.zc.hsxy.phaset.enrollment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.hsxy.EnterSchoolActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.ServicesTestBase;

import org.junit.Test;

public class ServicesEnrolTest extends ServicesTestBase {

	/**
	 * Reads the text of the TextView with the given id under v. Any other view type throws
	 * ClassCastException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void enrolmentListsItsEntriesAndEnterSchoolShowsTheProgress() throws Exception {
		loadSettings();
		loginStudent();
		NewEnrolActivity enrol = launch(open(item("name", "迎新报到", "nativeCode", "enrol")));
		assertEquals("迎新报到", text(enrol.getWindow().getDecorView(), R.id.navibar_title));
		GridView entries = (GridView) enrol.findViewById(R.id.gridview);
		assertEquals(2, entries.getAdapter().getCount());
		entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
		assertTrue(started(enrol).getBooleanExtra("isInformBook", false));
		entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
		final EnterSchoolActivity school = launch(started(enrol));

		final ListView list = (ListView) school.findViewById(R.id.enter_school_listview);
		// The list's adapter becomes a HeaderViewListAdapter once a header is added, which the
		// wait takes as the sign that the progress reply was shown.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		View header = null;
		// Looks for the header view that contains header_text1 and stops at the first match,
		// because the list may carry other headers.
		for (int i = 0; i < adapter.getHeadersCount() && header == null; i++) {
			View v = adapter.getView(i, null, list);
			header = v.findViewById(R.id.header_text1) != null ? v : null;
		}
		assertNotNull(header);
		assertEquals("3", text(header, R.id.header_text1));
		assertEquals("4", text(header, R.id.header_text3));
		// The wrapped adapter lists four steps: item 0 shows the completed text and item 3 the
		// other status text.
		assertEquals(4, adapter.getWrappedAdapter().getCount());
		View done = adapter.getWrappedAdapter().getView(0, null, list), open = adapter.getWrappedAdapter().getView(3, null, list);
		assertEquals("报到注册", text(done, R.id.list_item_text));
		assertEquals(school.getString(R.string.enter_school_content_text1), text(done, R.id.list_item_completed_text));
		assertEquals(school.getString(R.string.enter_school_content_text2), text(open, R.id.list_item_completed_text));
		// A step's content starts collapsed, and tapping the row expands it.
		assertEquals(View.GONE, done.findViewById(R.id.ist_item_content_layout).getVisibility());
		done.findViewById(R.id.list_item_layout).performClick();
		assertEquals(View.VISIBLE, done.findViewById(R.id.ist_item_content_layout).getVisibility());

		school.findViewById(R.id.enter_school_question_online_button).performClick();
		assertEquals(OnlineConsultActivity.class.getName(), started(school).getComponent().getClassName());
	}
}
