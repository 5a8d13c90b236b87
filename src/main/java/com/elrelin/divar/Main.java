/*
 * Prepares the app at process start: it creates the storage folders under baseDir with ".nomedia"
 * files, opens the shared DatabaseHelper and loads saved settings into static fields. It then
 * applies the saved language and starts MainService. The static fields are process-wide state read
 * directly by activities such as HomeActivity, so they are filled here before any screen uses
 * them. onTerminate closes the database.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class Main extends Application {

/**
 * While true, onCreate does not install crashHandler, so uncaught exceptions go to the default
 * handler.
 */
public static boolean debug = true;

public static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/elrelin";

public static final String mediaDir = baseDir + "/media";

public static DatabaseHelper database;

/**
 * Day stamp of the last home-feed network reload; empty until HomeActivity stores the first one.
 */
public static String lastReloadDate = "";

/**
 * 0 means no location is chosen; HomeActivity then adds no location clause and keeps the default
 * title.
 */
public static int locationIndex;

/**
 * Used by HomeActivity to list the user's own advers.
 */
public static int userIndex;

public static String passwordCode;

public static String mobile;

public static String email;

public static String language;

/**
 * Address of the app's server, which every request and download is sent to.
 */
public static String server;

/**
 * Setup error handler
 */
private Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

/**
 * Show easy tip message
 *
 * @param activity Activity instance to access resources and such
 * @param message  Tip message
 */
public static void showToast(Activity activity, String message) {
    // The toast uses a custom layout, long duration and the app typeface, with the message set on
    // its text view.
    View toastView = activity.getLayoutInflater().inflate(R.layout.toast, null);
    Toast toast = new Toast(activity.getBaseContext());
    toast.setView(toastView);
    toast.setDuration(Toast.LENGTH_LONG);

    TextView txt = (TextView) toast.getView().findViewById(R.id.txt_toast);
    txt.setText(message);

    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(toast.getView()),
            CommonHelper.loadTypeface(activity.getBaseContext()));

    toast.show();
}

/**
 * @see Application#onCreate()
 */
@Override
public void onCreate() {

    // Remove error file!
    File f = new File(baseDir + "/error.txt");
    // An error file left from an earlier run is removed at each start.
    if (f.exists()) {
        f.delete();
    }

    if (!debug) {
        // Set crash handler
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    // Make base folder
    f = new File(baseDir);
    // mkdirs also creates missing parents; a failure is not checked here.
    if (!f.exists()) {
        f.mkdirs();
    }

    // Make media folder
    f = new File(mediaDir);
    if (!f.exists()) {
        f.mkdirs();
    }

    // Make adver folder
    f = new File(mediaDir + "/adver");
    if (!f.exists()) {
        f.mkdirs();
    }

    // Create gallery ignore file
    File nomedia = new File(f.getAbsolutePath(), ".nomedia");
    try {
        // Each ".nomedia" file is written with one zero byte only if absent; a write failure is
        // logged and startup continues.
        if (!nomedia.exists()) {
            FileOutputStream fos = new FileOutputStream(nomedia);
            fos.write(0);
            fos.close();
        }
    } catch (Exception error) {
        Log.e("message", "error", error);
    }

    // Make sub-list folder
    f = new File(mediaDir + "/sublist");
    if (!f.exists()) {
        f.mkdirs();
    }

    // Create gallery ignore file
    nomedia = new File(f.getAbsolutePath(), ".nomedia");
    try {
        if (!nomedia.exists()) {
            FileOutputStream fos = new FileOutputStream(nomedia);
            fos.write(0);
            fos.close();
        }
    } catch (Exception error) {
        Log.e("message", "error", error);
    }

    // Make temp folder
    f = new File(mediaDir + "/temp");
    if (!f.exists()) {
        f.mkdirs();
    }

    // Create gallery ignore file
    nomedia = new File(f.getAbsolutePath(), ".nomedia");
    try {
        if (!nomedia.exists()) {
            FileOutputStream fos = new FileOutputStream(nomedia);
            fos.write(0);
            fos.close();
        }
    } catch (Exception error) {
        Log.e("message", "error", error);
    }

    // Initialize database
    database = new DatabaseHelper(this);
    // Opened before the settings load and before any activity queries Main.database.
    database.openDatabases();

    // Load saved settings
    SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
    // Missing settings fall back to 0 for indexes and empty strings for account fields.
    locationIndex = settings.getInt("location_index", 0);
    userIndex = settings.getInt("user_index", 0);
    passwordCode = settings.getString("password_code", "");
    mobile = settings.getString("mobile", "");
    email = settings.getString("email", "");
    language = settings.getString("lan", "");
    server = settings.getString("server", "http://shop.example");

    // Set current language
    if (language.length() == 0) {
        // With no saved language, "fa" is chosen when the resource string says "fa" and "ar"
        // otherwise; the locale is not changed in this branch.
        String sl = getString(R.string.local);
        if (sl.equals("fa")) {
            language = "fa";
        } else {
            language = "ar";
        }
    } else if (language.length() > 0) {
        // Only a saved language changes the app's resource locale.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = new Locale(language);
        getResources().updateConfiguration(conf, dm);
    }

    // Start background service
    serviceIntent = new Intent(this, MainService.class);
    // Started on every process start; onStartCommand re-posts the sync runnable each time.
    startService(serviceIntent);

    // Called after the setup above rather than first.
    super.onCreate();
}

private static Intent serviceIntent;

/**
 * @see Application#onTerminate()
 */
@Override
public void onTerminate() {
    super.onTerminate();

    // Clean up
    database.close();

    // Static references are cleared after the database is closed.
    database = null;
    crashHandler = null;

    serviceIntent = null;
}

}
