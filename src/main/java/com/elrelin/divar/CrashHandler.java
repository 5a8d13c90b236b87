/*
 * Turns an uncaught exception into a text report and then ends the process. The report is the
 * throwable's toString followed by one "file>>method>>line" entry per stack frame. It is written
 * to error.txt under Main.baseDir, a write failure is only logged, and System.exit runs either
 * way.
 */
package com.elrelin.divar;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    final Main main;

    CrashHandler(Main main) {
        this.main = main;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        String error = ex.toString();
        StackTraceElement[] stack;
        // When a cause exists, its frames are written instead of the outer exception's frames.
        if (ex.getCause() != null) {
            stack = ex.getCause().getStackTrace();
        } else {
            stack = ex.getStackTrace();
        }
        for (int loop = 0; loop < stack.length; loop++) {
            error = error + "\n\n" + stack[loop].getFileName() + ">>" + stack[loop].getMethodName() + ">>" + stack[loop].getLineNumber();
        }
        try {
            File file = new File(Main.baseDir + "/error.txt");
            // createNewFile leaves an existing file alone, but FileOutputStream truncates it, so
            // each crash overwrites the previous report.
            file.createNewFile();
            OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(file));
            fout.write(error);
            fout.close();
        } catch (Exception writeError) {
            Log.e("message", "error", writeError);
        }
        System.exit(0);
    }
}
