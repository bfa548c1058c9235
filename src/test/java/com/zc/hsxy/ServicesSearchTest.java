/*
 * Checks that the search screen filters the hall services from the loaded settings by keyword and
 * opens the service tapped. An empty keyword lists nothing, and the gate entry starts the gate QR
 * screen titled with its name.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.zc.hsxy.gate.GateQRActivity;

import org.junit.Test;

public class ServicesSearchTest extends ServicesTestBase {

	@Test
	public void searchFindsTheAppsServicesByNameAndOpensTheOneTapped() throws Exception {
		synchronized (server.state) {
			// The server's whole service list becomes the settings' hallServices before they are
			// loaded, so the search has entries to match.
			server.state.obj("settings").put("hallServices", server.state.list("services"));
		}
		loadSettings();
		SearchActivity search = launch(new Intent(host(), SearchActivity.class));
		EditText keyword = (EditText) search.findViewById(R.id.et_search);
		GridView grid = (GridView) search.findViewById(R.id.gridview);
		keyword.setText("网");
		assertEquals(1, grid.getAdapter().getCount());
		keyword.setText("");
		assertEquals(0, grid.getAdapter().getCount());
		keyword.setText("门禁");
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent gate = shadowOf(search).getNextStartedActivity();
		assertEquals(GateQRActivity.class.getName(), gate.getComponent().getClassName());
		assertEquals("门禁通行", gate.getStringExtra("title"));
	}
}
