/* Stand-in for Facebook Audience Network's com.facebook.ads.MediaView on the JVM host: a plain
 * FrameLayout; the stand-in's ads have no media to show in it. */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
