/*
 * Shows a bottom popup that records microphone audio into an MP3 file and then lets the user play
 * it back, discard it or hand it to a listener. showRecordPop inflates the view, dims the activity
 * and calls start. start opens the output file, creates an encoder handle and pushes each captured
 * frame through the encoder into the file, sending volume levels to the handler. Pausing capture
 * leads to message 1, which releases capture, encoder and stream. Dismissing the popup releases
 * again and resets playback, then deletes the file unless saveRecord was set. Playback and UI
 * updates run through the handler's message codes 0 to 5.
 */
package com.priledor;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priledor.record.AudioCapture;
import com.priledor.record.RecordHelper;
import com.priledor.record.RecordItem;
import com.model.CacheHandler;
import com.util.ToastUtils;
import com.zc.alame.Alame;
import com.zc.gdlg.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

/**
 * @description 录音弹窗查看
 */
public class RecordPopWindow implements View.OnClickListener {
    private String TAG = "RecordActivity";
    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private VoiceLineView mVoiceLine;
    private Chronometer mChronometer;
    private TextView mTvRecordStart, mTvRecordFinish, mTvRecordCancel, mTvRecordPlay;
    private LinearLayout mLlRecordVoice;
    private RelativeLayout mRlRecordProgress;
    private SeekBar mSeekBar;
    private TextView mTvHadRead, mTvNotRead;//已播放时间、播放剩余时间
    private MediaPlayer mPlayer;//播放器
    /**
     * Read by the progress runnable on each run; when false the runnable returns without posting
     * itself again, so the one-second updates stop.
     */
    private boolean mIsPlaying;

    private int marginRight = 30;

    /**保存录音 true 取消录音 false*/
    private boolean saveRecord = false;

    long timeWhenPaused = 0L;

    private AudioCapture mAudioCapture;
    /**
     * Native encoder handle from createHandle, used by every frame encode and by the final flush;
     * release sets it to -1 after destroyHandle.
     */
    private long mHandle;
    /**
     * Encoder output buffer, allocated on the first captured frame and reused for each later frame
     * and for the final flush; null means no frame has arrived yet or release has already run.
     */
    private byte[] mMp3Buff;
    private FileOutputStream mStream;
    /**
     * Output file for the current session, set in start and then used for playback, for deletion
     * on cancel and for the saved RecordItem.
     */
    private String path;

    /**
     * Must run before any click, because onClick and the tick listener use mPopupWindow,
     * mAudioCapture and path, which are set here and in start. Recording starts as soon as the
     * popup is shown.
     */
    public void showRecordPop(Activity activity) {
        this.mActivity = activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.pop_record, null, false);
        setListener(popupView);
        // The last argument makes the popup focusable, so it takes touch and back-key focus while
        // it is shown.
        mPopupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        addBackground(activity);
        mPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        View parent = activity.getWindow().getDecorView();
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        start();
    }

    private void setListener(View view) {
        mVoiceLine = view.findViewById(R.id.voiceLine);
        mChronometer = view.findViewById(R.id.chronometer);
        mTvRecordStart = view.findViewById(R.id.tv_record_start);
        mTvRecordFinish = view.findViewById(R.id.tv_record_finish);
        mTvRecordCancel = view.findViewById(R.id.tv_record_cancel);
        mTvRecordPlay = view.findViewById(R.id.tv_record_play);
        mLlRecordVoice = view.findViewById(R.id.ll_record_voice);
        mRlRecordProgress = view.findViewById(R.id.rl_record_progress);
        mSeekBar = view.findViewById(R.id.seekbar_record);
        mTvHadRead = view.findViewById(R.id.tv_record_hadRead);
        mTvNotRead = view.findViewById(R.id.tv_record_notRead);
        mTvRecordStart.setOnClickListener(this);
        mTvRecordFinish.setOnClickListener(this);
        mTvRecordCancel.setOnClickListener(this);
        mTvRecordPlay.setOnClickListener(this);
    }

    /**
     * add background
     *
     * @param activity
     */
    private void addBackground(final Activity activity) {
        // Dims the whole activity window to 0.7 alpha while the popup is up; the dismiss listener
        // sets it back to 1.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
                // Teardown order: stop the timer, finish and close the recording through release,
                // stop any playback through reSetView, then drop the handler so late player
                // callbacks, which check handler != null, do nothing.
                mChronometer.stop();
                release();
                reSetView();
                if (handler != null) {
                    handler.removeCallbacks(null);
                    mRunnable = null;
                    handler = null;
                }
                // Cancel, a finish under two seconds and any other dismiss all leave saveRecord
                // false, so the file is deleted.
                if (!saveRecord) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                else {
                    if (recordLister != null) {
                        // Read from the text of the stopped chronometer, so this is the recorded
                        // length in whole seconds.
                        int duration = getDuration();
                        RecordItem recordItem = new RecordItem();
                        recordItem.setName("暂无名称");//名称待定 录音保存时操作
                        recordItem.setPath(path);
                        recordItem.setDuration(duration);
                        recordLister.save(recordItem);
                    }
                }
            }
        });
    }

    /**
     * 获取录音时长
     *
     * @return
     */
    private int getDuration() {
        // Parses the chronometer text as minutes:seconds. For example, "00:42" gives 0*60 + 42 =
        // 42 and "01:05" gives 65. The result drives the two-second minimum, the 59-second cap and
        // the seek bar range.
        String s = mChronometer.getText().toString();
        String[] split = s.split(":");
        int minute = Integer.parseInt(split[0]) * 60;
        int sendse = Integer.parseInt(split[1]);
        return minute + sendse;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_start:
                // During recording the start button is the stop control: it pauses capture and
                // switches the view to playback mode.
                stopRecord();
                break;
            case R.id.tv_record_cancel:
                saveRecord = false;
                mPopupWindow.dismiss();
                break;
            case R.id.tv_record_finish:
                int duration = getDuration();
                // A recording that is too short still dismisses the popup, but saveRecord stays
                // false, so the dismiss listener deletes the file.
                if (duration < 2){
                    ToastUtils.showShort("录音时间不得少于两秒");
                }else {
                    saveRecord = true;
                }
                mPopupWindow.dismiss();
                break;
            case R.id.tv_record_play:
                playRecord();
                break;
        }
    }



    /**
     * 播放录音
     */
    private void playRecord() {
        // The first tap prepares the player. Once onPrepared has set startPlay, taps toggle
        // between pause and resume. reSetView sets startPlay back to false on completion, error or
        // dismiss.
        if (!startPlay) {
            // Stays disabled until message 2 from onPrepared, or the reset after an error, enables
            // it, so repeated taps cannot prepare twice.
            mTvRecordPlay.setEnabled(false);
            mediaPlay(path);
        }
        else {
            // The player itself is paused or started here; messages 3 and 4 only change the button
            // icon and the progress runnable.
            if (mPlayer != null && mPlayer.isPlaying()) {//正在播放时暂停
                mPlayer.pause();
                mIsPlaying = false;
                if (handler != null)
                    handler.sendEmptyMessage(3);
            }
            else if (mPlayer != null && !mPlayer.isPlaying()) {//暂停时开始播放
                mPlayer.start();
                mIsPlaying = true;
                if (handler != null)
                    handler.sendEmptyMessage(4);
            }
        }
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // Disabled so that a second tap cannot pause capture again. The actual release happens
        // later, when capture reports pause and message 1 arrives.
        mTvRecordStart.setEnabled(false);
        mAudioCapture.pause();
        updateView();
    }

    /**
     * 停止录音更新View
     */
    private void updateView() {
        // Stopping the chronometer freezes its text, and getDuration later reads that text as the
        // recording length. The view switches from the voice waveform to the playback progress
        // row.
        mChronometer.stop();
        mTvRecordStart.setBackgroundResource(R.drawable.icon_recording);
        mTvRecordCancel.setVisibility(View.VISIBLE);
        mTvRecordFinish.setVisibility(View.VISIBLE);
        mTvRecordStart.setVisibility(View.GONE);
        mTvRecordPlay.setVisibility(View.VISIBLE);

        mLlRecordVoice.setVisibility(View.GONE);
        mRlRecordProgress.setVisibility(View.VISIBLE);
    }



    /**
     * 开始录音
     */
    private void start() {
        // Setting the base to now makes the chronometer start at 00:00, so its text equals the
        // elapsed recording time.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                int duration = getDuration();
                // Caps recording: the tick that shows 00:59 stops capture, so by the chronometer a
                // recording lasts at most 59 seconds.
                if (duration >= 59) {
                    ToastUtils.showShort("录音时长最长为一分钟");
                    stopRecord();
                }
            }
        });

        java.io.File file = CacheHandler.getRecordCacheDir(mActivity);
        try {
            // Each session writes a new file named after the current time in milliseconds; false
            // truncates rather than appends. If opening fails, mStream stays null and frames are
            // encoded but not written.
            path = file.getPath() + "/" + System.currentTimeMillis() + ".mp3";
            mStream = new FileOutputStream(path, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The handle must exist before capture starts, because every frame callback encodes with
        // it.
        mHandle = Alame.getAlame().createHandle(8000, 1, 8, 3, 6, 5);
        mAudioCapture = new AudioCapture();
        mAudioCapture.startCapture(8000, 16);
        mAudioCapture.setOnAudioFrameCapturedListener(new AudioCapture.OnAudioFrameCapturedListener() {
            @Override
            public void onAudioFrameCaptured(int length, byte[] audioData, int sampleRate) {
                if (mMp3Buff == null) {
                    // Sized once from the first frame: a 1280-byte frame gives 1280*1.25 + 7200 =
                    // 8800 bytes.
                    mMp3Buff = new byte[(int) (length * 1.25 + 7200.0)];
                }
                // 编码并写入文件
                int encLen = Alame.getAlame().encodeMp3(mHandle, audioData, audioData.length, mMp3Buff, mMp3Buff.length);

                //记录audioData中的音量值用于画波纹
                double volume = RecordHelper.calculateVolume(audioData);
                // Code 0 is passed to handleMessage directly rather than queued, so the waveform
                // update runs synchronously inside the capture callback.
                Message m = new Message();
                Bundle b = new Bundle();
                b.putDouble("volume", volume);
                m.setData(b);
                m.what = 0;
                handler.handleMessage(m);
                // An encLen of zero or less means the encoder produced nothing for this frame, so
                // nothing is written.
                if (encLen > 0 && mStream != null) {
                    try {
                        mStream.write(mMp3Buff, 0, encLen);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void pause() {
                //更新录音view
                Message m = new Message();
                // Code 1 makes the handler stop the waveform and call release, which stops
                // capture, flushes the encoder and closes the file.
                m.what = 1;
                handler.handleMessage(m);
            }
        });

    }

    /**
     * 释放资源
     */
    private void release() {
        // Can run twice, once for pause message 1 and again on dismiss. On the second run the null
        // checks skip capture, flush and close, leaving only destroyHandle and the resets.
        if (mAudioCapture != null) {
            //停止录音
            mAudioCapture.stopCapture();
            mAudioCapture = null;
        }
        // flush
        if (mMp3Buff != null) {
            // final flush
            int flushResult = Alame.getAlame().flush(mHandle, mMp3Buff, mMp3Buff.length);
            // The flush output holds the encoder's buffered tail and is written before the stream
            // is closed below.
            if (flushResult > 0 && mStream != null) {
                try {
                    mStream.write(mMp3Buff, 0, flushResult);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (mStream != null) {
            try {
                mStream.close();
                mStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Alame.getAlame().destroyHandle(mHandle);
        mHandle = -1;
        mMp3Buff = null;
    }


    private RecordSaveListener recordLister;
    /**
     * True only after onPrepared has started the player; it decides whether playRecord prepares
     * playback or toggles it.
     */
    private boolean startPlay = false;
    /**
     * The single progress runnable, which posts itself again every second. reSetView sets it to
     * null, so the next message 2 or 4 builds a new one.
     */
    private Runnable mRunnable;

    /**
     * 开始播放
     * @param path
     */
    private void mediaPlay(String path) {

        // An existing player is reused, but reSetView releases it and sets it to null, so after a
        // reset each play gets a fresh MediaPlayer.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        try {
            mPlayer.setDataSource(path);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // onPrepared, set just below, starts playback and sends message 2 to set up the seek
            // bar.
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    startPlay = true;
                    if (handler != null)
                        handler.sendEmptyMessage(2);
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (handler != null)
                        handler.sendEmptyMessage(5);
                }
            });

            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    reSetView();
                    ToastUtils.showShort("播放出错");
                    // Returning false makes MediaPlayer also call the completion listener, which
                    // sends message 5 and resets the view again.
                    return false;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            reSetView();
            ToastUtils.showShort("播放出错");
        }

    }

    /**
     * 重置播放界面
     */
    private void reSetView() {
        // Called on completion, on error and on dismiss. It returns playback to the not-started
        // state, so the next play tap prepares again.
        startPlay = false;
        mRunnable = null;
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mSeekBar.setProgress(0);
        mTvHadRead.setText("00:00");
        mTvNotRead.setText("00:00");
        mTvRecordPlay.setBackgroundResource(R.drawable.icon_bofang);
        mTvRecordPlay.setEnabled(true);
    }

    //更新音量波纹与播放进度
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 0 carries a level under the "volume" key and comes straight from the capture
            // callback; codes 2 to 5 are queued by the playback code.
            switch (msg.what) {
                case 0:
                    mVoiceLine.start();
                    Bundle b = msg.getData();
                    double volume = b.getDouble("volume");
                    mVoiceLine.setVolume((int) (volume));
                    break;
                case 1://停止录音
                    mVoiceLine.cancle();
                    release();
                    break;
                case 2://开启播放
                    if (mPlayer == null) {
                        return;
                    }
                    //保证开始时进度条和进度从头开始
                    mTvRecordPlay.setEnabled(true);
                    mTvRecordPlay.setBackgroundResource(R.drawable.icon_zanting);
                    mSeekBar.setProgress(0);
                    // The seek bar range is the recording length in milliseconds, the unit
                    // getCurrentPosition returns. For example, "00:30" gives 30000.
                    final int duration1 = getDuration() * 1000;

                    mSeekBar.setMax(duration1);
                    mIsPlaying = true;
                    // 开始播放
                    if (mRunnable == null && handler != null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsPlaying) {
                                    return;
                                }
                                if (mPlayer != null) {
                                    int position = mPlayer.getCurrentPosition();
                                    mSeekBar.setProgress(position);
                                    // Example: a position of 12400 ms rounds half-up to 12 s, so
                                    // with a 30-second recording the labels get 12 elapsed and 30
                                    // - 12 = 18 remaining. A position past duration1 still moves
                                    // the seek bar but leaves the labels as they were.
                                    if (position <= duration1) {
                                        BigDecimal b1 = new BigDecimal(position / 1000.0F);
                                        int time = b1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                        mTvHadRead.setText(RecordHelper.calculateTime(time));
                                        mTvNotRead.setText("-" + RecordHelper.calculateTime(duration1 / 1000 - time));
                                    }
                                    if (handler != null) {
                                        handler.postDelayed(mRunnable, 1000);
                                    }
                                }
                            }
                        };
                        handler.post(mRunnable);
                    }
                    break;
                case 5://重置View
                    reSetView();
                    break;
                case 3://暂停播放
                    mTvRecordPlay.setBackgroundResource(R.drawable.icon_bofang);
                    // Removing the callback ends the loop; playRecord has already set mIsPlaying
                    // to false.
                    if (mPlayer != null && mRunnable != null && handler != null) {
                        handler.removeCallbacks(mRunnable);
                    }
                    break;
                case 4://继续播放
                    mTvRecordPlay.setBackgroundResource(R.drawable.icon_zanting);

                    final int duration2 = getDuration() * 1000;
                    // An existing runnable is reused; only a newly built one captures duration2.
                    if (mRunnable == null && handler != null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!mIsPlaying) {
                                    return;
                                }
                                if (mPlayer != null) {
                                    int position = mPlayer.getCurrentPosition();
                                    mSeekBar.setProgress(position);
                                    if (position <= duration2) {
                                        BigDecimal b1 = new BigDecimal(position / 1000.0F);
                                        int time = b1.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                                        mTvHadRead.setText(RecordHelper.calculateTime(time));
                                        mTvNotRead.setText("-" + RecordHelper.calculateTime(duration2 / 1000 - time));
                                    }
                                    if (handler != null) {
                                        handler.postDelayed(mRunnable, 1000);
                                    }
                                }
                            }
                        };
                    }
                    // Posted whether reused or new, which restarts the one-second updates that
                    // message 3 stopped.
                    handler.post(mRunnable);

                    break;
            }
        }
    };

    /**
     * Receives the recording, with its path and duration in seconds, when the popup is dismissed
     * after a finish of at least two seconds.
     */
    public interface RecordSaveListener{
        void save(RecordItem recordItem);
    }

    /**
     * Must be set before the popup is dismissed; otherwise a saved recording is neither reported
     * nor deleted.
     */
    public void setRecordLister(RecordSaveListener recordLister) {
        this.recordLister = recordLister;
    }
}
