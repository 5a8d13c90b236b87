package com.elrelin.divar;

import android.os.AsyncTask;

final class PeriodicSyncRunnable implements Runnable {
    final MainService service;

    PeriodicSyncRunnable(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public final void run() {
        if (this.service.handler != null) {
            // Starts a sync when none is set; a finished one is cleared so a later tick starts a new one
            if (this.service.task == null) {
                this.service.task = new SyncTask(this.service);
                this.service.task.execute(0);
            } else if (this.service.task != null && this.service.task.getStatus() == AsyncTask.Status.FINISHED) {
                this.service.task = null;
            }
            this.service.handler.postDelayed(this, 60000);
        }
    }
}
