package com.zc.hsxy.repair_moudel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.zc.hsxy.AppTestBase;
import com.zc.hsxy.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


/** Opens the repair screens as their callers do, picks from their option pickers, reads the stored orders. */
public abstract class RepairTestBase extends AppTestBase {

	static void as(String xh) throws Exception {
		login(xh, "123456", 1, 2);
	}

	static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static <T extends Activity> T open(Class<T> cls, String id) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("id", id)).get();
	}

	/** Starts the app as the launcher does, taps the hall tab's item with that name and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T fromHall(String name) throws Exception {
		FrameActivity main = Robolectric.buildActivity(FrameActivity.class, throughSplash()).setup().get();
		((ViewGroup) main.findViewById(R.id.view_channel_tabbar)).getChildAt(1).performClick();
		idle();
		GridView hall = main.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView().findViewById(R.id.gridview);
		for (int i = 0; i < hall.getCount(); i++) {
			View cell = hall.getAdapter().getView(i, null, hall);
			if (name.equals(((TextView) cell.findViewById(R.id.tv_name)).getText().toString()))
				hall.performItemClick(cell, i, i);
		}
		Intent screen = shadowOf(main).getNextStartedActivity();
		return start((Class<T>) Class.forName(screen.getComponent().getClassName()), screen).get();
	}

	/** The next activity a started (waits for it), checked to be cls. */
	static Intent started(Activity a, Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for an option picker to show, turns its wheel to index and taps 确定. */
	static void pick(int index) throws Exception {
		waitFor(RepairTestBase::picking);
		View root = popup().getContentView();
		find(root, NumberPicker.class, null).setValue(index);
		find(root, TextView.class, "确定").performClick();
		idle();
	}

	static boolean picking() {
		return popup() != null && popup().isShowing();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}


	/** Rows of a list (without the pull-to-refresh header and footer). */
	static int rows(Activity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listview_page)).getAdapter()).getWrappedAdapter().getCount();
	}

	/** The view of row i, bound by the list's own adapter. */
	static View row(Activity a, int i) {
		ListView lv = a.findViewById(R.id.listview_page);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(i, null, lv);
	}

	/** Chooses one picture: tap the add cell, then the album. */
	static void choosePhoto(UpLoadingImgActivity a) throws Exception {
		a.mGridView.performItemClick(null, 0, 0);
		pickFromAlbum(a, 1, 1);
		idle();
	}

	/** Evaluates a finished order from its page: 评价, four stars and a remark, 提交; the comment screen's answer comes back. */
	static void evaluate(RepairOrderStudentActivity detail) throws Exception {
		waitFor(() -> detail.findViewById(R.id.btn_evaluate).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_evaluate).performClick();
		ShadowActivity.IntentForResult comment = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(102, comment.requestCode);
		RepairCommentActivity c = start(RepairCommentActivity.class, comment.intent).get();
		((RatingBar) c.findViewById(R.id.rb_evaluate)).setRating(4);
		((EditText) c.findViewById(R.id.et_evaluate)).setText("师傅很负责");
		c.findViewById(R.id.btn_submit).performClick();
		waitFor(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		shadowOf(detail).receiveResult(comment.intent, Activity.RESULT_OK, null);
	}

	JSONObject order(long id) throws Exception {
		synchronized (server.state) {
			return new JSONObject(server.state.find("repairOrders", "id", id).toString());
		}
	}
}
