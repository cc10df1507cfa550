/*
 * Keeps one toast on screen for a caller-chosen number of milliseconds by showing it again every
 * 2000 ms from a runnable on the main looper. The toast, handler and runnable live in static
 * fields, so each call cancels the previous toast and its pending runnable before it starts its
 * own.
 */
package com.dalmeria.core.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtils {

    private static Runnable runnable;
    private static Handler handler;
    private static Toast toast;

    public static void showToast(Context mContext, String text, final int duration) {
        if (toast != null) {
            toast.cancel();
        }
        if (handler == null) {
            // The handler is built once, from the first caller's context, and later calls reuse
            // it.
            handler = new Handler(mContext.getMainLooper());
        }
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
        toast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_LONG);
        final long time = System.currentTimeMillis();
        runnable = new Runnable() {
            @Override
            public void run() {
                // With a duration of 5000, the toast is shown at about 0, 2000 and 4000 ms. The
                // run near 6000 ms finds that 5000 ms have passed and cancels it. A duration of 0
                // or less cancels on the first run, so nothing appears.
                if (System.currentTimeMillis() - time < duration) {
                    toast.show();
                    handler.postDelayed(this, 2000);
                } else {
                    toast.cancel();
                    handler.removeCallbacks(this);
                }
            }
        };
        handler.post(runnable);
    }

}
