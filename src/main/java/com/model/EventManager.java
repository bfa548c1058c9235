/*
 * Process-wide list of Handlers; sendMessage sends one Message to each registered handler.
 * Registration and removal are synchronized, and delivery works on a copy of the list.
 */
package com.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
	private static EventManager instance;
	private final List<Handler> mHandlers = new ArrayList<>();

	public static synchronized EventManager getInstance() {
		if (instance == null)
			instance = new EventManager();
		return instance;
	}

	public synchronized void setHandlerListenner(Handler handler) {
		// Null and already registered handlers are ignored, so each handler receives a message
		// once.
		if (handler != null && !mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public synchronized void removeHandlerListenner(Handler handler) {
		mHandlers.remove(handler);
	}

	public void sendMessage(int what, Object... args) {
		List<Handler> handlers;
		synchronized (this) {
			// The snapshot lets handlers be removed during delivery and keeps the lock released
			// while sending.
			handlers = new ArrayList<>(mHandlers);
		}
		for (Handler h : handlers)
			h.sendMessage(Message.obtain(h, what, args));
	}
}
