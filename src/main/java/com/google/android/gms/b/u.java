/*
 * Stores an advertising-ID Info passed to a(Info) and writes it once into a message. When the
 * state's g() is true, a stored non-empty ID goes through an.a into O, with P set to 5 and Q set
 * to the limit-ad-tracking flag. Otherwise b builds a task list that is passed to a. New instances
 * come from d, which first calls a(context, true).
 */
package com.google.android.gms.b;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class u extends af {
    private static final String p = "u";
    private com.google.android.gms.ads.identifier.AdvertisingIdClient.Info q;

    protected u(Context context) {
        super(context, "");
    }

    public static u d(Context context) {
        a(context, true);
        return new u(context);
    }

    public String a(String str, String str2) {
        return i.a(str, str2, true);
    }

    public void a(com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info) {
        this.q = info;
    }

    @Override
    protected void a(am state, f.a_2 message) {
        if (state.g()) {
            if (this.q != null) {
                String value = this.q.getId();
                if (!TextUtils.isEmpty(value)) {
                    message.O = an.a(value);
                    message.P = 5;
                    message.Q = this.q.isLimitAdTrackingEnabled();
                }
                // The stored info is used only once, whether or not it had a value
                this.q = null;
                return;
            }
            return;
        }
        a(b(state, message));
    }

    @Override
    protected List<Callable<Void>> b(am state, f.a_2 message) {
        List<Callable<Void>> arrayList = new ArrayList();
        // When state.b() gives null, the list stays empty and no task is built.
        if (state.b() == null) {
            return arrayList;
        }
        int value = state.p();
        arrayList.add(new ax(state, ak.p(), ak.q(), message, value, 24));
        return arrayList;
    }

    @Override
    protected f.a_2 c(Context context) {
        return null;
    }
}
