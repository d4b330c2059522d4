/*
 * Stand-in for the ad library's collection task: it records the state's version in the message.
 */
package com.google.android.gms.b;

import java.util.concurrent.Callable;

public class ax implements Callable<Void> {
    private final am state;
    private final f.a_2 message;
    private final int value;

    public ax(am state, String className, String methodName, f.a_2 message, int value, int field) {
        this.state = state;
        this.message = message;
        this.value = value;
    }

    @Override
    public Void call() {
        message.P = value;
        return null;
    }
}
