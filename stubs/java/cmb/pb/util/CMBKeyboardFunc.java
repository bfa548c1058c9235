// Stand-in for the China Merchants Bank payment keyboard (a bank's payment keyboard that can't be had here): handles no URL.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {
	public CMBKeyboardFunc(Activity activity) {
	}

	public boolean HandleUrlCall(WebView webView, String url) {
		return false;
	}
}
