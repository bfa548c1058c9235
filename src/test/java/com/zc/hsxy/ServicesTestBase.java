/*
 * Opens campus service items the way the service tabs do: DataLoader.openNativeOrThirdWeb is
 * called from one plain host activity. The intent it started is then read back and may be
 * launched.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.model.DataLoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Campus services: opens service items the way the tabs do, from a host screen. */
public abstract class ServicesTestBase extends AppTestBase {
	protected Activity host() {
		// The host is built once per test instance and reused, so every open and started call
		// reads the same activity's queue.
		if (mHost == null)
			mHost = Robolectric.buildActivity(Activity.class).setup().get();
		return mHost;
	}

	private Activity mHost;

	protected static JSONObject item(Object... keysAndValues) throws Exception {
		JSONObject o = new JSONObject();
		// Takes pairs of a key then a value; keys must be Strings, and an odd count throws.
		for (int i = 0; i < keysAndValues.length; i += 2)
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return o;
	}

	/** The intent a tap on the service item starts. */
	protected Intent open(JSONObject item) {
		DataLoader.getInstance().openNativeOrThirdWeb(host(), item, false);
		idle();
		return started(host());
	}

	protected static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once with a message, not with a null later.
		assertNotNull("nothing started", intent);
		return intent;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static void loginStudent() throws Exception {
		login("20190001", "123456", 1, 2);
	}
}
