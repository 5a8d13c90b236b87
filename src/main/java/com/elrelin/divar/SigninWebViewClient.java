/*
 * Watches the sign-in web view for the page that carries the login result. When a finished page on
 * Main.server has kindex and password_code query parameters, their values become Main.userIndex
 * and Main.passwordCode and are saved to the "settings" preferences. The app then moves to
 * AddAdverActivity and closes the sign-in screen. The other overrides only call through to
 * WebViewClient.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SigninWebViewClient extends WebViewClient{
	final SigninActivity activity;
	SigninWebViewClient(SigninActivity activity) {
		this.activity=activity;
	}
	
	public final void onLoadResource(WebView view, String url) {
		super.onLoadResource(view,url);
	}
	
    /**
     * Sign-in finishes on a loaded page of the app's server whose URL has both kindex and
     * password_code; otherwise nothing happens.
     */
    public final void onPageFinished(WebView view, String url) {
	    Uri uri=Uri.parse(url);
	    String kindex=uri.getQueryParameter("kindex");
	    String password_code=uri.getQueryParameter("password_code");
	    
	    // The prefix includes the trailing slash, so a host that merely begins with the same text
	    // as Main.server and continues with more characters does not match.
	    if ((password_code!=null)&&(kindex!=null)&&url.startsWith(Main.server+"/")) {
	    	Main.passwordCode=password_code;
	    	// Integer.valueOf throws NumberFormatException if kindex is not an integer.
	    	Main.userIndex=Integer.valueOf(kindex);
	    	SharedPreferences prefs=activity.getSharedPreferences("settings",Context.MODE_PRIVATE);
	    	SharedPreferences.Editor peditor=prefs.edit();
	    	peditor.putString("password_code",Main.passwordCode);
	    	peditor.putInt("user_index",Main.userIndex);
	    	peditor.commit();
	    	
	    	activity.findViewById(R.id.webview).setVisibility(View.GONE);
	    	Main.showToast(activity.activity,activity.getString(R.string.signin9));
	    	
	    	Intent i=new Intent(activity.context,AddAdverActivity.class);
	    	activity.startActivity(i);
	    	
	    	activity.finish();
	    }
        
        super.onPageFinished(view,url);
    }
    
    public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
		super.onPageStarted(webview, url, favicon);
    } 
    
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view,url);
    }
}
