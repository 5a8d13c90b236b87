/*
 * Applies the tapped language to the app's resources, saves it in the "settings" preferences and
 * relaunches SettingActivity so the screens are rebuilt in that language.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

final class LanguageItemClickListener implements AdapterView.OnItemClickListener{
	final SettingActivity activity;
	LanguageItemClickListener(SettingActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position 0 maps to "fa" and position 1 to "ar"; any other position keeps the default
		// "fa".
		String lan="fa";
		if (position==0) lan="fa";
		else if (position==1) lan="ar";
		
		DisplayMetrics dm = activity.context.getResources().getDisplayMetrics();
		android.content.res.Configuration conf = activity.context.getResources().getConfiguration();
		conf.locale = new Locale(lan);
		// The locale goes into the shared Resources before the restart, so strings loaded
		// afterwards resolve in the new language.
		activity.context.getResources().updateConfiguration(conf, dm);
		Main.language=lan;
		
		SharedPreferences prefs=activity.getSharedPreferences("settings",Context.MODE_PRIVATE);
		SharedPreferences.Editor peditor=prefs.edit();
		peditor.putString("lan",Main.language);
		// commit writes synchronously, so the value is stored before finishAffinity tears down the
		// activities.
		peditor.commit();
		
		//restart
		activity.finishAffinity();
		Intent intent = new Intent(activity.getApplicationContext(),SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		
	}
	
}
