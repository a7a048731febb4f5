/*
 * Supplies one lazily created object per thread, chosen by variant: date or time formatters, a
 * looper-bound executor, a Random, or a UTF-8 decoder or charset. SimpleDateFormat and
 * CharsetDecoder keep mutable state, so each thread gets its own on its first get().
 */
package app.jalnetec.ui;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import app.camera.compat.HandlerExecutor;

public final class ThreadLocalFormatters extends ThreadLocal {
    public final int variant;

    public ThreadLocalFormatters(int i) {
        this.variant = i;
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        switch (this.variant) {
            case 0:
                return new SimpleDateFormat("yyyy:MM:dd", Locale.US);
            case 1:
                return new SimpleDateFormat("HH:mm:ss", Locale.US);
            case 2:
                return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
            case 3: {
                java.util.concurrent.Executor executor;
                // Main-thread callers get the executor returned by c_2.z(); other threads with a
                // looper get a HandlerExecutor on that looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    executor = com.bumptech.glide.c_2.z();
                } else if (Looper.myLooper() != null) {
                    Handler handler = new Handler(Looper.myLooper());
                    executor = new HandlerExecutor(handler);
                } else {
                    // A thread without a looper gets null, and ThreadLocal caches that null for
                    // the thread.
                    executor = null;
                }
                return executor;
            }
            case 4:
                return new Random();
            case 5:
                return Charset.forName("UTF-8").newDecoder();
            default:
                return Charset.forName("UTF-8");
        }
    }
}
