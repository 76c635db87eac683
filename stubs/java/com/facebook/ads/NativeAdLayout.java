/* Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdLayout on the JVM host: a plain
 * FrameLayout that holds a native ad's views in a layout. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
