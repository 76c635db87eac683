/* Stand-in for Glide's com.bumptech.glide.Glide on the JVM host: the real 4.16 aar needs androidx
   aars whose resources clash with the support library's in aapt, and androidx.appcompat classes to
   pass the JVM's verifier. Only the entry point the app calls. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private Glide() {
    }

    /** A request manager for loads shown in views of this context. */
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
