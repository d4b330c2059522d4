/*
 * Stand-in for the ad library's signal collector that u extends: it builds a message and runs
 * the tasks that fill it.
 */
package com.google.android.gms.b;

import android.content.Context;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class af {
    protected final Context context;
    protected final String name;

    protected af(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    protected static void a(Context context, boolean enabled) {
    }

    protected abstract void a(am state, f.a_2 message);

    protected abstract List<Callable<Void>> b(am state, f.a_2 message);

    protected abstract f.a_2 c(Context context);

    /** Runs each task in order. */
    protected void a(List<Callable<Void>> tasks) {
        for (Callable<Void> task : tasks) {
            try {
                task.call();
            } catch (Exception e) {
                // A failed task leaves its fields unset.
            }
        }
    }
}
