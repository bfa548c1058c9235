/*
 * Base fragment that is registered on the default EventBus from onCreate to onDestroy and hands
 * each EventMessage to the subclass's eventHandle on the main thread.
 */
package com.elmevia;

import android.os.Bundle;

import com.model.EventMessage;
import com.zc.hsxy.BaseFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 接收 EventBus 发来的 EventMessage 的 Fragment
 */
public abstract class EventFragment extends BaseFragment {
	protected boolean updataForce = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * ThreadMode.MAIN makes eventHandle run on the main thread whatever thread posted the event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(EventMessage message) {
		eventHandle(message);
	}

	protected abstract void eventHandle(EventMessage message);
}
