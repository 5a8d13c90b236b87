/*
 * Unbound service that runs PeriodicSyncRunnable on its Handler. Each start removes any pending
 * post before posting again, so repeated starts never queue copies. Destroy stops the runnable and
 * cancels a running SyncTask. HomeActivity reads the static running flag to block clicks.
 */
package com.elrelin.divar;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Background service that runs the sync runnable
 */
public final class MainService extends Service {

public static boolean running = false;

Handler handler = new Handler();

SyncTask task = null;

private Runnable pollRunnable = new PeriodicSyncRunnable(this);

/**
 * @see Service#onBind(Intent)
 */
@Override
public final IBinder onBind(Intent intent) {
    return null;
}

/**
 * @see Service#onDestroy()
 */
@Override
public final void onDestroy() {
    handler.removeCallbacks(pollRunnable);
    if (task != null) {
        task.cancel(true);
    }

    handler = null;
    super.onDestroy();
}

/**
 * @see Service#onStartCommand(Intent, int, int)
 */
@Override
public final int onStartCommand(Intent intent, int flags, int startId) {
    handler.removeCallbacks(pollRunnable);
    handler.post(pollRunnable);
    // START_STICKY asks the system to restart the service after it is killed.
    return START_STICKY;
}
}
