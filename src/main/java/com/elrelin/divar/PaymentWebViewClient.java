/*
 * Watches the payment page in the activity's web view. When a finished page's URL carries a result
 * parameter, it reports the outcome and hides the web view. Only the "ts" result changes data: it
 * ORs the chosen label, ladder and cost status flags into the advertisement and writes them to its
 * adver row.
 */
package com.elrelin.divar;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentWebViewClient extends WebViewClient
{
	final ViewAdverActivity activity;
	
	PaymentWebViewClient(ViewAdverActivity setActivity)
	{
		activity= setActivity;
	}
	@Override public final void onLoadResource(WebView view,String url)
	{
		super.onLoadResource(view,url);
	}
	@Override public final void onPageFinished(WebView view,String url)
	{
		String str= "finish "+url;
		String result= Uri.parse(url).getQueryParameter("result");
		if(result!= null)
		{
			if(result.equals("ts"))
			{
				Main.showToast(activity.activity,activity.getString(R.string.payment_successfull));
				
				// The OR keeps flags that are already set, so a label of 1 with labelChecked 0
				// stays 1.
				activity.adver.label|= activity.labelChecked;
				activity.adver.ladder|= activity.ladderChecked;
				activity.adver.costStatus|= activity.costStatusChecked;
				
				Main.database.execute("update adver set label='"+activity.adver.label+"',ladder='"+activity.adver.ladder+"',cost_status='"+activity.adver.costStatus+"' where (kindex='"+activity.adver.kindex+"')");
			}
			else if(result.equals("tf"))
				Main.showToast(activity.activity,activity.getString(R.string.tf));
			else if(result.equals("af"))
				Main.showToast(activity.activity,activity.getString(R.string.af));
			// Any result, including an unrecognised one, hides the web view; a page without a
			// result leaves it shown.
			activity.findViewById(R.id.webview).setVisibility(View.GONE);
		}
		super.onPageFinished(view,url);
	}
	@Override public final void onPageStarted(WebView view,String url,Bitmap favicon)
	{
		super.onPageStarted(view,url,favicon);
		String str= "loading.. "+url;
	}
	@Override public final boolean shouldOverrideUrlLoading(WebView view,String url)
	{
		String str= "override "+url;
		return super.shouldOverrideUrlLoading(view,url);
	}
}
