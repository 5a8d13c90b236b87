/*
 * Sign-in screen that opens a web login page inside a WebView. Tapping the Facebook image clears
 * stored cookies, loads the server's facebook.php page into the WebView and reveals it, and back
 * hides the WebView before it leaves the screen.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

public class SigninActivity extends Activity {
	Context context = this;
	Activity activity = this;

	@Override
	public void onBackPressed() {
		// Back first closes the visible WebView; only a second press finishes the activity.
		if (findViewById(R.id.webview).getVisibility() == View.VISIBLE) {
			findViewById(R.id.webview).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	public void onClick(View source) {
		if (source.getId() == R.id.img_back) {
			onBackPressed();
		} else if (source.getId() == R.id.img_facebook) {
			// remove cookie
			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieSyncManager.startSync();
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncManager.stopSync();
			cookieSyncManager.sync();
			// load facebook url
			((WebView) findViewById(R.id.webview))
					.loadUrl(Main.server + "/facebook.php");
			findViewById(R.id.webview).setVisibility(View.VISIBLE);
			((WebView) findViewById(R.id.webview)).getSettings()
					.setDomStorageEnabled(true);
			((WebView) findViewById(R.id.webview))
					.setWebViewClient(new SigninWebViewClient(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.signin_activity);
		CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(findViewById(R.id.img_back)), CommonHelper.loadTypeface(this));
	}
}
