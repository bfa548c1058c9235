package com.priledor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.util.ContentAdapter;
import com.zc.hsxy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView list;
	private int rows = 3;
	private int refreshed;
	private int remored;
	private ContentAdapter adapter = new ContentAdapter() {
		@Override
		public int getCount() {
			return rows;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(parent.getContext());
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
			tv.setText("行" + position);
			return tv;
		}
	};

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity);
		activity.setContentView(list);
		list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshed++;
			}
		});
		list.setOnRemoreListener(new PullToRefreshListView.OnRemoreListener() {
			@Override
			public void onRemore() {
				remored++;
			}
		});
		list.setAdapter(adapter);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String headerText() {
		return ((TextView) list.findViewById(R.id.pull_header_text)).getText().toString();
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, 50f, y, 0);
		list.dispatchTouchEvent(ev);
		ev.recycle();
		idle();
	}

	@Test
	public void startRefreshFiresOnRefreshAndCompleteEndsIt() {
		list.startRefresh();
		assertEquals(1, refreshed);
		assertEquals("正在刷新...", headerText());
		list.complete();
		assertEquals("下拉刷新", headerText());
	}

	@Test
	public void pullingDownPastTheHeaderFiresOnRefresh() {
		int header = list.getResources().getDimensionPixelSize(R.dimen.pull_header_height);
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + header);
		touch(MotionEvent.ACTION_UP, 10 + header);
		assertEquals("a short pull does not refresh", 0, refreshed);

		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 10 + header);
		touch(MotionEvent.ACTION_MOVE, 10 + header * 2 + 20);
		assertEquals("松开刷新", headerText());
		touch(MotionEvent.ACTION_UP, 10 + header * 2 + 20);
		assertEquals(1, refreshed);
		assertEquals("正在刷新...", headerText());
	}

	@Test
	public void reachingTheLastRowFiresOnRemoreOnceUntilComplete() {
		list.setRemoreable(true);
		idle();
		assertEquals(1, remored);
		list.requestLayout();
		idle();
		assertEquals("fires once while loading", 1, remored);

		rows = 60;
		adapter.notifyDataSetChanged();
		idle();
		list.setSelection(rows); // the last row (header is 0)
		idle();
		assertEquals("still loading", 1, remored);

		list.complete();
		list.setSelection(1);
		idle();
		list.setSelection(rows); // the last row (header is 0)
		idle();
		assertEquals(2, remored);

		list.setRemoreable(false);
		list.complete();
		list.setSelection(1);
		idle();
		list.setSelection(rows); // the last row (header is 0)
		idle();
		assertEquals("off when not remoreable", 2, remored);
	}
}
