/*
 * Robolectric tests drive the chat, consultation and second-hand posting screens against an
 * in-process stub server. They check results both on screen, through the adapter rows, and in the
 * server's state lists, which they read under a lock on `server.state`. `start` records every
 * controller it creates so that `tearDown` can take each screen down. The RxJava computation
 * scheduler is swapped for `clock`, so timed work such as the chat's polling fires only when a
 * test advances it. `microphone` feeds a fixed tone to the recorder, and `speak` and `record`
 * share the popup view in `pop`.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.model.CacheHandler;
import com.model.EventManager;
import com.util.JsonUtil;
import com.zc.hsxy.entity.CampusEntity;
import com.zc.hsxy.entity.SecondHandEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.Api;
import stubserver.ApiError;

/** Feedback, consultation, private chat, photos and voice notes in a chat, second-hand and lost-and-found posts. */
public class ChatTest extends AppTestBase {
	/**
	 * Controllers of every screen launched through `start`, in launch order; `tearDown` pauses,
	 * stops and destroys each of them.
	 */
	final List<ActivityController<?>> started = new ArrayList<>();
	/**
	 * Installed in `setUp` as the computation scheduler, so a 30 s poll only runs when a test
	 * calls `advanceTimeBy`.
	 */
	final TestScheduler clock = new TestScheduler();
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The handler returns the same `clock` for whatever scheduler is asked for, and it must be
		// set before any activity starts so that their timers are created on it.
		RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
		// Granted up front so the photo and voice paths go on without a permission prompt.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
	}

	@After
	public void tearDown() {
		// A screen that a test already stopped and restarted is still in the list and is torn down
		// here like the others.
		for (ActivityController<?> c : started)
			c.pause().stop().destroy();
		// Restores the default schedulers so the `TestScheduler` does not carry over into the next
		// test, and drops the fake microphone source.
		RxJavaPlugins.reset();
		ShadowAudioRecord.clearSource();
	}

	<T extends Activity> T start(Intent intent) throws Exception {
		// The activity class is resolved from the intent's component name, so this works both for
		// intents built by `intent()` and for those captured with `next()`; `setup()` runs create,
		// start and resume before the looper is idled.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		started.add(c);
		idle();
		// The caller's assignment picks `T`, so a mismatched screen type only fails there, with a
		// `ClassCastException`.
		@SuppressWarnings("unchecked") T a = (T) c.get();
		return a;
	}

	Intent intent(Class<?> cls) {
		return new Intent(app, cls);
	}

	Intent next() {
		// Pops the next activity intent the app asked to start, or null if there is none, so each
		// call consumes one launch.
		return shadowOf(app).getNextStartedActivity();
	}

	static ListAdapter adapter(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// `ListView` wraps its adapter once headers or footers are added; unwrapping lets tests
		// index data rows from 0.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static ChatMsgViewAdapter chat(Activity a) {
		// Chat screens keep their messages in `listView`, and this adapter's items are the message
		// `JSONObject`s read by `row`.
		return (ChatMsgViewAdapter) adapter((ListView) a.findViewById(R.id.listView));
	}

	static JSONObject row(Activity a, int i) {
		return (JSONObject) chat(a).getItem(i);
	}

	/** Waits until the chat shows n rows. */
	static void rows(Activity a, int n) throws Exception {
		// Also waits for the adapter to exist, so `rows(a, 0)` means the screen has loaded and
		// shows no message.
		waitFor(() -> chat(a) != null && chat(a).getCount() == n);
	}

	JSONObject lastMessage() throws Exception {
		// The server handles requests on other threads, so its lists are read under the same lock
		// it writes them with; an empty list makes `getJSONObject(-1)` throw.
		synchronized (server.state) {
			JSONArray m = server.state.list("messages");
			return m.getJSONObject(m.length() - 1);
		}
	}

	int messages() throws Exception {
		synchronized (server.state) {
			return server.state.list("messages").length();
		}
	}

	void send(Activity a, String text) {
		((EditText) a.findViewById(R.id.edittext_comment)).setText(text);
		a.findViewById(R.id.tv_send).performClick();
	}

	static byte[] fetch(String url) throws Exception {
		// Reads the whole response body one byte at a time; it is used to check that uploaded
		// files are actually served at the returned URL.
		try (InputStream in = new URL(url).openStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; )
				out.write(b);
			return out.toByteArray();
		}
	}

	@Test
	public void feedbackFromMineTabIsSentAndPolled() throws Exception {
		login("20190001", "123456", 1, 2);
		FrameActivity main = start(intent(FrameActivity.class));
		lastTab(main);
		main.findViewById(R.id.tv_person_feedback).performClick();
		Activity feedback = start(next());
		// The thread starts with two stored messages, drawn with two different view types.
		rows(feedback, 2);
		assertEquals("您好，自习室开放到晚上十点半。", row(feedback, 1).getString("content"));
		assertEquals(0, chat(feedback).getItemViewType(0));
		assertEquals(1, chat(feedback).getItemViewType(1));

		// Whitespace-only input only raises a toast.
		send(feedback, "   ");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		int before = messages();
		send(feedback, "食堂能不能延长营业时间？");
		rows(feedback, 3);
		JSONObject sent = lastMessage();
		// Exactly one new message is stored: for the feedback desk it is resource "14", sent from
		// user 1.
		assertEquals(before + 1, messages());
		assertEquals("14", sent.getString("toResource"));
		assertEquals(1, sent.getLong("fromId"));
		assertEquals("食堂能不能延长营业时间？", sent.getString("content"));

		// the school answers; 30 s later the list is reloaded and shows it
		synchronized (server.state) {
			// The reply is written straight into server state with `fromId` 0, as if it came from
			// the school.
			server.state.add("messages", new JSONObject().put("fromId", 0).put("toId", 1).put("toResource", "14")
					.put("type", "1").put("content", "已反馈给后勤处。").put("createDate", System.currentTimeMillis()));
		}
		// The 30 s tick fires the screen's poll, and the reload brings the reply in as row 4.
		clock.advanceTimeBy(30, java.util.concurrent.TimeUnit.SECONDS);
		rows(feedback, 4);
		assertEquals("已反馈给后勤处。", row(feedback, 3).getString("content"));

		// a reply that comes after the screen stopped: no reload while away, polling goes on when back
		ActivityController<?> screen = started.get(started.size() - 1);
		send(feedback, "谢谢");
		// The message sent just before stopping still lands (row 5), but the poll must not reload
		// while the screen is stopped.
		screen.pause().stop();
		rows(feedback, 5);
		synchronized (server.state) {
			server.state.add("messages", new JSONObject().put("fromId", 0).put("toId", 1).put("toResource", "14")
					.put("type", "1").put("content", "不客气。").put("createDate", System.currentTimeMillis()));
		}
		clock.advanceTimeBy(30, java.util.concurrent.TimeUnit.SECONDS);
		idle();
		loadSettings(); // requests run one at a time: a reload asked for would be in
		// After the tick, the looper drain and the settings request, the list still has 5 rows, so
		// no reload ran while stopped.
		assertEquals(5, chat(feedback).getCount());
		screen.restart().resume();
		// Once resumed, the next 30 s tick polls again and the waiting reply becomes row 6.
		clock.advanceTimeBy(30, java.util.concurrent.TimeUnit.SECONDS);
		rows(feedback, 6);
	}

	@Test
	public void consultationRepliesOpenTheThreadAndOnlineConsultationJoinsThem() throws Exception {
		login("20190001", "123456", 1, 2);
		ConsultationResponseActivity list = start(intent(ConsultationResponseActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.pullto_listview);
		// One consultation reply, from a sender shown with an unread red point.
		waitFor(() -> adapter(lv).getCount() == 1);
		View cell = adapter(lv).getView(0, null, lv);
		assertEquals("王师傅", ((TextView) cell.findViewById(R.id.item_tv_response_name)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.item_tv_response_red_point).getVisibility());
		// Position 1 is the first data row, because position 0 is the pull header; the click
		// clears the red point and opens thread 3 for campus 1001.
		lv.performItemClick(null, 1, 0);
		assertEquals(View.GONE, adapter(lv).getView(0, null, lv).findViewById(R.id.item_tv_response_red_point).getVisibility());
		Intent open = next();
		assertEquals(3, open.getIntExtra("id", 0));
		assertEquals("1001", open.getStringExtra("campusCode"));
		Activity thread = start(open);
		rows(thread, 2);
		assertEquals("收到，明天上午上门维修。", row(thread, 1).getString("content"));
		send(thread, "好的，谢谢");
		rows(thread, 3);
		// The answer in the thread goes to the replier, id 3, with `typeNum` "8".
		assertEquals(3, lastMessage().getLong("toId"));
		assertEquals("8", lastMessage().getString("typeNum"));

		// the web page's feedback bridge opens the consultation of a campus
		Activity consult = start(intent(OnlineConsultActivity.class).putExtra("resourceType", 13).putExtra("typeNum", "8")
				.putExtra("campusCode", "1001"));
		rows(consult, 0);
		send(consult, "报修的进度在哪里看？");
		rows(consult, 1);
		// Online consultation of campus 1001 routes the message to id 4, which then shows up as a
		// second entry in the replies list.
		assertEquals(4, lastMessage().getLong("toId"));
		assertEquals("1001", lastMessage().getString("campusCode"));
		ConsultationResponseActivity replies = start(intent(ConsultationResponseActivity.class));
		ListView lv2 = (ListView) replies.findViewById(R.id.pullto_listview);
		waitFor(() -> adapter(lv2).getCount() == 2);
		assertEquals("赵主任", ((TextView) adapter(lv2).getView(0, null, lv2).findViewById(R.id.item_tv_response_name)).getText().toString());

		// a failed load more: the next one asks the same page again
		synchronized (server.state) {
			// Twenty messages from senders 100 to 119 make 22 repliers in all, so the first page
			// shows 20 and a second page holds the last 2.
			for (int i = 0; i < 20; i++)
				server.state.add("messages", new JSONObject().put("fromId", 100 + i).put("toId", 1).put("typeNum", "8").put("content", "咨询"));
		}
		replies.mListView.startRefresh();
		waitFor(() -> adapter(lv2).getCount() == 20);
		failedLoadMore("MessageGetMessageList", replies::OnRemoreListener);
		replies.OnRemoreListener();
		// 22 rows means the retry after the failed load more fetched page 2 once, with no rows
		// skipped or repeated.
		waitFor(() -> adapter(lv2).getCount() == 22);
	}

	@Test
	public void personPageMessageOpensPrivateChatAndPushOpensItWithPhotoAndVoice() throws Exception {
		login("20190001", "123456", 1, 2);
		// The person page for user 2 loads the nickname before its message button is used.
		Activity page = start(intent(PersonPageActivity.class).putExtra("id", "2"));
		waitFor(() -> "李四家长".equals(((TextView) page.findViewById(R.id.textview_nickname)).getText().toString()));
		page.findViewById(R.id.textview_message).performClick();
		Activity chat = start(next());
		rows(chat, 1);
		ListView lv = (ListView) chat.findViewById(R.id.listView);
		// the friend's avatar (not the feedback icon) opens the friend's page; one's own opens one's account
		View friendRow = chat(chat).getView(0, null, lv);
		assertEquals(null, friendRow.findViewById(R.id.iv_userhead).getBackground());
		friendRow.findViewById(R.id.iv_userhead).performClick();
		assertEquals("2", next().getStringExtra("id"));
		send(chat, "还在的");
		rows(chat, 2);
		// A private message is stored with resource "1" and the friend's id 2 as `toId`.
		assertEquals("1", lastMessage().getString("toResource"));
		assertEquals(2, lastMessage().getLong("toId"));
		// Tapping one's own avatar in row 1 opens the account screen, which shows the logged-in
		// user's nickname and name.
		chat(chat).getView(1, null, lv).findViewById(R.id.iv_userhead).performClick();
		Activity account = start(next());
		assertEquals("小张", ((TextView) account.findViewById(R.id.textview_nickname)).getText().toString());
		assertTrue(((TextView) account.findViewById(R.id.textview_info)).getText().toString().contains("张三"));

		// from a push: the user is loaded first, then the chat works with photo and voice buttons
		Activity push = start(intent(FeedbackActivity.class).putExtra("isPush", true).putExtra("id", "2"));
		// With `isPush`, the screen receives only the user id; it loads the user for its title and
		// then shows the 2 messages of the thread.
		rows(push, 2);
		assertEquals("李四家长", ((TextView) push.findViewById(R.id.navibar_title)).getText().toString());
		assertEquals(View.VISIBLE, push.findViewById(R.id.imageview_record).getVisibility());
		push.findViewById(R.id.imageview_photo).performClick();
		// The photo button opens a dialog to choose the image source.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chatPhotoFromTheAlbumIsSentAndOpensInTheViewer() throws Exception {
		login("20190001", "123456", 1, 2);
		// The `data` extra carries the friend as JSON, so no user load is needed before the chat
		// opens.
		Activity chat = start(intent(FeedbackActivity.class).putExtra("data", "{\"id\":2,\"nickName\":\"李四家长\"}"));
		rows(chat, 1);
		chat.findViewById(R.id.imageview_photo).performClick();
		pickFromAlbum(chat, 1, 1);
		rows(chat, 2);
		JSONObject sent = lastMessage();
		// A photo message has type "2", and its content is the URL of the uploaded `.jpg`, which
		// the server serves and the new row shows.
		assertEquals("2", sent.getString("type"));
		assertTrue(sent.getString("content").endsWith(".jpg"));
		assertTrue(fetch(sent.getString("content")).length > 0);
		assertEquals(sent.getString("content"), row(chat, 1).getString("content"));
		ListView lv = (ListView) chat.findViewById(R.id.listView);
		// Tapping the photo bubble opens the image viewer in a popup window.
		chat(chat).getView(1, null, lv).findViewById(R.id.chat_contentlayout).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	/** The microphone: 3 s of a tone at 8 kHz, 16-bit mono, then silence. */
	static final int[] given = {0};

	static void microphone() {
		given[0] = 0;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Once the 48000 bytes are used up, each read waits 5 ms and returns no bytes.
				if (given[0] >= 48000) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						return 0;
					}
					return 0;
				}
				// Clipped to the bytes left and rounded down to an even count, so a 16-bit sample
				// is never split; for example, size 4097 gives 4096.
				int n = Math.min(size, 48000 - given[0]) & ~1;
				for (int i = 0; i < n; i += 2) {
					// Sample index is the byte offset / 2; the sine runs at 440 Hz for 8000
					// samples/s, with amplitude 8000, and is stored low byte first.
					short s = (short) (8000 * Math.sin((given[0] + i) / 2 * 2 * Math.PI * 440 / 8000));
					data[offset + i] = (byte) s;
					data[offset + i + 1] = (byte) (s >> 8);
				}
				given[0] += n;
				return n;
			}
		});
	}

	/**
	 * Content view of the record popup, set by `speak` and used by `record` and by the playback
	 * test.
	 */
	View pop;

	Activity record(int seconds) throws Exception {
		Activity chat = speak(seconds);
		// Finishing the recording sends it; the idle lets the upload and the message reach the
		// chat.
		pop.findViewById(R.id.tv_record_finish).performClick();
		idle();
		return chat;
	}

	/** Speaks into the chat's record popup for seconds and stops: the popup offers playback. */
	Activity speak(int seconds) throws Exception {
		login("20190001", "123456", 1, 2);
		microphone();
		Activity chat = start(intent(FeedbackActivity.class).putExtra("data", "{\"id\":2,\"nickName\":\"李四家长\"}"));
		rows(chat, 1);
		chat.findViewById(R.id.imageview_record).performClick();
		pop = shadowOf(app).getLatestPopupWindow().getContentView();
		idle();
		pop.getViewRootImpl().dispatchAppVisibility(true); // the device shows the popup window
		// Waits until the recorder has read the whole 3 s tone before any main-looper time passes.
		waitFor(() -> given[0] >= 48000);
		// Runs the main looper for the asked length plus 100 ms (3 → 3100 ms), so the recording's
		// elapsed time passes that number of seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000 + 100));
		pop.findViewById(R.id.tv_record_start).performClick();
		return chat;
	}

	@Test
	public void voiceNoteIsRecordedAsMp3SentAndPlayedBack() throws Exception {
		Activity chat = record(3);
		rows(chat, 2);
		JSONObject sent = lastMessage();
		// A voice note is type "3", with its length in whole seconds in `sendTime`.
		assertEquals("3", sent.getString("type"));
		assertEquals("3", sent.getString("sendTime"));
		byte[] mp3 = fetch(sent.getString("content"));
		assertTrue(mp3.length > 100);
		// The served file must start with an MPEG audio frame sync (0xFF, then the top three bits
		// of the next byte set) or with an ID3 tag.
		assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0 || new String(mp3, 0, 3).equals("ID3"));
		// the device plays the served file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.getString("content")), new ShadowMediaPlayer.MediaInfo(3000, 0));
		View cell = chat(chat).getView(1, null, (ListView) chat.findViewById(R.id.listView));
		// The cell shows the 3 s length, and tapping it starts the playing animation.
		assertEquals("3\"", ((TextView) cell.findViewById(R.id.tv_audio)).getText().toString());
		cell.findViewById(R.id.chat_audio).performClick();
		idle();
		assertTrue(((AnimationDrawable) cell.findViewById(R.id.iv_audio).getBackground()).isRunning());
	}

	@Test
	public void playbackInTheRecordPopupStopsWhenThePopupCloses() throws Exception {
		speak(3);
		// The recording stays in the record cache dir; its path gets 3000 ms of media info so the
		// shadow player can prepare it.
		File mp3 = CacheHandler.getRecordCacheDir(app).listFiles()[0];
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MediaPlayer[] player = {null};
		// Captures the player that the popup creates for playback.
		ShadowMediaPlayer.setCreateListener((p, s) -> player[0] = p);
		pop.findViewById(R.id.tv_record_play).performClick();
		idle();
		assertTrue(player[0].isPlaying());
		pop.findViewById(R.id.tv_record_cancel).performClick();
		// Cancelling the popup must release the player, which is what puts it in `END`.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void voiceNoteUnderTwoSecondsIsDropped() throws Exception {
		int before = messages();
		// One second is under the two-second minimum: a toast, no stored message, and the chat
		// still has only its 1 row.
		Activity chat = record(1);
		assertEquals("录音时间不得少于两秒", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(before, messages());
		assertEquals(1, chat(chat).getCount());
	}

	/**
	 * Sets the five fields of the release form in this order: name, price, details, contact and
	 * phone.
	 */
	static void fill(Activity a, String name, String price, String content, String man, String phone) {
		((EditText) a.findViewById(R.id.goods_name)).setText(name);
		((EditText) a.findViewById(R.id.goods_price)).setText(price);
		((EditText) a.findViewById(R.id.goods_detailed)).setText(content);
		((EditText) a.findViewById(R.id.goods_contact)).setText(man);
		((EditText) a.findViewById(R.id.goods_contact_phone)).setText(phone);
	}

	/**
	 * Clicks the positive button of the latest dialog, which is the publish confirmation.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	JSONObject post(int i) throws Exception {
		synchronized (server.state) {
			// `optJSONObject` gives null for an index not yet stored, so `waitFor(() -> post(i) !=
			// null)` polls until the post arrives.
			return server.state.list("secondHand").optJSONObject(i);
		}
	}

	@Test
	public void secondHandPostWithAtMostEightPhotosIsPublished() throws Exception {
		login("20190001", "123456", 1, 2);
		final Object[] event = new Object[1];
		// Records the `what` of the event that `EventManager` delivers after publishing.
		Handler h = new Handler(Looper.getMainLooper(), m -> {
			event[0] = m.what;
			return true;
		});
		EventManager.getInstance().setHandlerListenner(h);
		Activity release = start(intent(GoodsReleaseActivity.class).putExtra("type", 1));
		Spinner campus = (Spinner) release.findViewById(R.id.sp_campus_mode);
		// After the campus list loads with 2 entries, position 1 is campus 1002, and trading
		// position 2 is stored as `tradingType` 3.
		waitFor(() -> campus.getAdapter() != null && campus.getAdapter().getCount() == 2);
		campus.setSelection(1);
		((Spinner) release.findViewById(R.id.goods_spinner_mode)).setSelection(2);
		idle();
		// An empty name is checked first, then the missing photo.
		fill(release, "", "25", "九成新", "张三", "13800000001");
		release.findViewById(R.id.btn_publish).performClick();
		assertEquals("请输入物品名称", ShadowToast.getTextOfLatestToast());
		fill(release, "高数教材", "25", "九成新", "张三", "13800000001");
		release.findViewById(R.id.btn_publish).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

		GridView grid = (GridView) release.findViewById(R.id.public_gridView);
		// Grid item 0 is the add cell; picking 9 images is cut to 8 with a toast, and the grid
		// then has 8 cells, so no add cell is left.
		grid.performItemClick(null, 0, 0);
		pickFromAlbum(release, 9, 9);
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		waitFor(() -> grid.getAdapter().getCount() == 8);
		release.findViewById(R.id.btn_publish).performClick();
		confirm();
		waitFor(() -> post(0) != null);
		JSONObject p = post(0);
		assertEquals("高数教材", p.getString("name"));
		assertEquals(8, p.getJSONArray("images").length());
		assertEquals(3, p.getInt("tradingType"));
		assertEquals("1002", p.getString("campus"));
		assertEquals(1, p.getInt("type"));
		waitFor(() -> event[0] != null);
		assertEquals(0x1002, event[0]);
		// The screen closes, with `RESULT_OK`, within a second after publishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(release.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
		// Removes the listener so it does not get events in later tests.
		EventManager.getInstance().removeHandlerListenner(h);
	}

	@Test
	public void lostAndFoundPostNeedsNoPrice() throws Exception {
		login("20190001", "123456", 1, 2);
		// The `lostFound` native code opens the release screen in lost-and-found mode, with the
		// price row hidden.
		com.model.DataLoader.getInstance().openNativeOrThirdWeb(app, new JSONObject().put("name", "失物招领").put("nativeCode", "lostFound"), false);
		Activity release = start(next());
		assertEquals(View.GONE, release.findViewById(R.id.goods_release_style_price).getVisibility());
		waitFor(() -> ((Spinner) release.findViewById(R.id.sp_campus_mode)).getSelectedItem() != null);
		fill(release, "蓝色雨伞", "", "在图书馆三楼捡到", "张三", "13800000001");
		((GridView) release.findViewById(R.id.public_gridView)).performItemClick(null, 0, 0);
		pickFromAlbum(release, 1, 1);
		// One photo gives 2 grid cells: the photo and the add cell.
		waitFor(() -> ((GridView) release.findViewById(R.id.public_gridView)).getAdapter().getCount() == 2);
		release.findViewById(R.id.btn_publish).performClick();
		confirm();
		waitFor(() -> post(0) != null);
		assertEquals(2, post(0).getInt("type"));
		// An empty price is stored as "0.00"; the campus falls back to the first entry, 1001.
		assertEquals("0.00", post(0).getString("price"));
		assertEquals("1001", post(0).getString("campus"));
	}

	@Test
	public void editedPostKeepsItsPhotosAndTradingTypeAndUploadErrorOffersRetry() throws Exception {
		login("20190001", "123456", 1, 2);
		JSONObject stored;
		synchronized (server.state) {
			// The seeded post has one stored photo and `tradingType` 2; passing its parsed entity
			// as an extra puts the screen into edit mode.
			JSONObject photo = server.state.add("photos", new JSONObject().put("path", server.state.url("files/head.png")));
			stored = server.state.add("secondHand", new JSONObject().put("userId", 1).put("type", 1).put("name", "旧自行车")
					.put("price", "150").put("content", "骑了一年").put("linkMan", "张三").put("phone", "13800000001")
					.put("campus", "1001").put("tradingType", 2).put("images",
							new JSONArray().put(new JSONObject().put("id", photo.getLong("id")).put("path", photo.getString("path")))));
		}
		SecondHandEntity.ItemsEntity entity = JsonUtil.fromJson(stored.toString(), SecondHandEntity.ItemsEntity.class);
		Activity edit = start(intent(GoodsReleaseActivity.class).putExtra("type", 1).putExtra("second_handand_entity", entity));
		assertEquals("旧自行车", ((EditText) edit.findViewById(R.id.goods_name)).getText().toString());
		// `tradingType` 2 selects trading position 1, matching the 2 → 3 mapping seen when
		// publishing.
		assertEquals(1, ((Spinner) edit.findViewById(R.id.goods_spinner_mode)).getSelectedItemPosition());
		GridView grid = (GridView) edit.findViewById(R.id.public_gridView);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 1 is the add cell after the one existing photo.
		grid.performItemClick(null, 1, 1);
		pickFromAlbum(edit, 1, 1);
		waitFor(() -> grid.getAdapter().getCount() == 3);

		// the first upload fails: the retry sends it again
		Api failing = server.routes.get("UserUploadPhoto");
		final int[] calls = {0};
		// Wraps the upload route so the first call throws an `ApiError` and later calls reach the
		// original handler.
		server.routes.put("UserUploadPhoto", call -> {
			if (calls[0]++ == 0)
				throw new ApiError(1, "上传失败");
			return failing.handle(call);
		});
		edit.findViewById(R.id.btn_publish).performClick();
		confirm();
		// Waits for a dialog that is not the progress dialog, which is the upload error; its
		// positive button retries.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> post(0).getJSONArray("images").length() == 2);
		JSONObject p = post(0);
		// The edit updates the same post rather than adding one: it keeps the trading type and the
		// first photo's id, and the new photo is appended as the second image.
		assertEquals(stored.getLong("id"), p.getLong("id"));
		assertEquals(1, server.state.list("secondHand").length());
		assertEquals(2, p.getInt("tradingType"));
		assertEquals(stored.getJSONArray("images").getJSONObject(0).getLong("id"), p.getJSONArray("images").getJSONObject(0).getLong("id"));
	}

	@Test
	public void anEditedPostGivenTheCampusListKeepsItsCampus() throws Exception {
		// With a campus list passed in, the screen needs no login or campus request; code 1002 is
		// at position 1.
		ArrayList<CampusEntity> campuses = new ArrayList<>();
		for (String code : new String[]{"1001", "1002"}) {
			CampusEntity c = new CampusEntity();
			c.setCode(code);
			c.setName(code);
			campuses.add(c);
		}
		SecondHandEntity.ItemsEntity entity = JsonUtil.fromJson(
				"{\"id\":1,\"campus\":\"1002\",\"tradingType\":1,\"images\":[]}", SecondHandEntity.ItemsEntity.class);
		Activity edit = start(intent(GoodsReleaseActivity.class).putExtra("second_handand_entity", entity).putParcelableArrayListExtra("campusList", campuses));
		assertEquals(1, ((Spinner) edit.findViewById(R.id.sp_campus_mode)).getSelectedItemPosition());
	}

	@Test
	public void ownPostOpensFromMineTabAndItsEditIsStored() throws Exception {
		login("20190001", "123456", 1, 2);
		JSONObject stored, kept;
		synchronized (server.state) {
			// `gone` and `kept` are two photo records with the same file; the lost-and-found post
			// is stored at index 0 and the bike at index 1.
			JSONObject gone = server.state.add("photos", new JSONObject().put("path", server.state.url("files/head.png")));
			kept = server.state.add("photos", new JSONObject().put("path", server.state.url("files/head.png")));
			server.state.add("secondHand", new JSONObject().put("userId", 1).put("type", 2).put("name", "黑色钱包").put("price", "0.00")
					.put("images", new JSONArray()));
			stored = server.state.add("secondHand", new JSONObject().put("userId", 1).put("type", 1).put("name", "旧自行车")
					.put("price", "150").put("content", "骑了一年").put("linkMan", "张三").put("phone", "13800000001")
					.put("campus", "1001").put("tradingType", 2).put("createDate", 1000L).put("images", new JSONArray()
							.put(new JSONObject().put("id", gone.getLong("id")).put("path", gone.getString("path")))
							.put(new JSONObject().put("id", kept.getLong("id")).put("path", kept.getString("path")))));
		}
		FrameActivity main = start(intent(FrameActivity.class));
		lastTab(main);
		main.findViewById(R.id.tv_person_mypublish).performClick();
		Activity mine = start(next());
		ListView list = (ListView) mine.findViewById(R.id.pullto_listview);
		waitFor(() -> adapter(list).getCount() == 2);
		// a lost-and-found post has no price
		assertEquals("", ((TextView) adapter(list).getView(1, null, list).findViewById(R.id.tv_price)).getText().toString());
		View row = adapter(list).getView(0, null, list);
		assertEquals("旧自行车", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
		assertEquals("二手", ((TextView) row.findViewById(R.id.tv_sell_count)).getText().toString());
		assertEquals("¥150", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());

		// Position 1 is data row 0 after the pull header; the bike opens in the edit screen with 2
		// photos and the add cell.
		list.performItemClick(row, 1, 0);
		Activity edit = start(next());
		assertEquals("编辑", ((TextView) edit.findViewById(R.id.navibar_title)).getText().toString());
		GridView grid = (GridView) edit.findViewById(R.id.public_gridView);
		assertEquals(3, grid.getAdapter().getCount());
		// the first photo: flagged in the viewer, dropped when it closes
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		android.widget.PopupWindow viewer = shadowOf(app).getLatestPopupWindow();
		viewer.getContentView().findViewById(R.id.checkbox_delete).performClick();
		idle();
		((android.view.ViewGroup) viewer.getContentView().findViewById(R.id.view_pager)).getChildAt(0).performClick();
		assertFalse(viewer.isShowing());
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		pickFromAlbum(edit, 1, 1);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		((EditText) edit.findViewById(R.id.goods_price)).setText("120");
		edit.findViewById(R.id.btn_publish).performClick();
		confirm();
		waitFor(() -> "120".equals(post(1).getString("price")));

		JSONObject p = post(1);
		// Still one stored bike with its creation date and name, now with the kept photo first and
		// a newly uploaded photo, with a higher id, second.
		assertEquals(stored.getLong("id"), p.getLong("id"));
		assertEquals(2, server.state.list("secondHand").length());
		assertEquals(1000L, p.getLong("createDate"));
		assertEquals("旧自行车", p.getString("name"));
		JSONArray images = p.getJSONArray("images");
		assertEquals(2, images.length());
		assertEquals(kept.getLong("id"), images.getJSONObject(0).getLong("id"));
		assertTrue(images.getJSONObject(1).getLong("id") > kept.getLong("id"));
		assertTrue(fetch(images.getJSONObject(1).getString("path")).length > 0);
		// the list reloads after the edit
		waitFor(() -> "¥120".equals(((TextView) adapter(list).getView(0, null, list).findViewById(R.id.tv_price)).getText().toString()));
	}

}
