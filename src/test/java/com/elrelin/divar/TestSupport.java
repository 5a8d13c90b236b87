package com.elrelin.divar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Server;

/**
 * Does the host's part for the tests: the stand-in server on a free port with the app pointed at
 * it through the "server" setting, AsyncTasks run in place, MainService started, and the main
 * looper run to deliver results.
 */
final class TestSupport {

    private TestSupport() {
    }

    static Server startServer() throws Exception {
        Server server = new Server(0, "stubs/data.txt");
        server.start();
        Main.server = "http://127.0.0.1:" + server.port();
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                .putString("server", Main.server).commit();
        Main.lastReloadDate = "";
        MainService.running = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts MainService as the system would and lets its first sync run. */
    static MainService sync() {
        MainService service = Robolectric.buildService(MainService.class).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Saves a data-file user's credentials, as SigninWebViewClient does after sign-in. */
    static void signIn(int userIndex, String passwordCode, String mobile) {
        Main.userIndex = userIndex;
        Main.passwordCode = passwordCode;
        Main.mobile = mobile;
    }
}
