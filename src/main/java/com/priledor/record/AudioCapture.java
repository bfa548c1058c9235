/*
 * Records 16-bit PCM from the microphone on a thread that keeps reading until stopped and hands
 * each filled chunk to the listener. pause stops that thread and then notifies the listener.
 * stopCapture also stops and frees the recorder.
 */
package com.priledor.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

/**
 * 麦克风采集：16位单声道PCM，读线程把每帧交给监听
 */
public class AudioCapture {

	private AudioRecord mAudioRecord;
	private Thread mThread;
	private volatile boolean mIsRunning;
	private volatile OnAudioFrameCapturedListener mListener;

	public interface OnAudioFrameCapturedListener {
		void onAudioFrameCaptured(int length, byte[] audioData, int sampleRate);

		void pause();
	}

	public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
		mListener = listener;
	}

	public void startCapture(final int sampleRate, int channelConfig) {
		int minSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// If getMinBufferSize reports an error or 0, a 2048-byte buffer is used.
		final int bufferSize = minSize > 0 ? minSize : 2048;
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		mAudioRecord.startRecording();
		mIsRunning = true;
		// The thread keeps its own reference, so stopCapture clearing mAudioRecord does not affect
		// the loop.
		final AudioRecord record = mAudioRecord;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				while (mIsRunning) {
					int n = record.read(buffer, 0, buffer.length);
					OnAudioFrameCapturedListener l = mListener;
					// mIsRunning is checked again because read can block while a stop is
					// requested. The listener is read once into l, so it cannot turn null between
					// the check and the call.
					if (n > 0 && l != null && mIsRunning) {
						// The buffer is reused by the next read, so each frame gets a copy of
						// exactly n bytes.
						l.onAudioFrameCaptured(n, Arrays.copyOf(buffer, n), sampleRate);
					}
				}
			}
		});
		mThread.start();
	}

	/**
	 * 停止读取（等读线程结束）后通知监听
	 */
	public void pause() {
		stopThread();
		if (mListener != null) {
			mListener.pause();
		}
	}

	public void stopCapture() {
		stopThread();
		if (mAudioRecord != null) {
			try {
				// stop throws IllegalStateException on a recorder that never started; that is only
				// printed before release.
				mAudioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mAudioRecord.release();
			mAudioRecord = null;
		}
	}

	private void stopThread() {
		mIsRunning = false;
		// Waits up to one second for the reader, but never joins itself when stop is called from
		// within a listener on that thread.
		if (mThread != null && mThread != Thread.currentThread()) {
			try {
				mThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mThread = null;
	}
}
