package video.videoplayer.hdplayer.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixel conversion at the screen's density. Usable before init (static initialisers run
 * early), with the system density until then.
 */
public class DensityUtils {
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        // The context's density replaces the system one; the two can differ.
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 2 dp at density 1.5 gives 3 px.
        return Math.round(dp * density);
    }
}
