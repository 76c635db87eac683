/*
 * Gives each FxNativeAd.AdType a small case number for use in switch statements: FACEBOOK maps to
 * 1, ADMOB to 2, and every other constant keeps the default 0. Both arrays are sized to the enum
 * and hold identical contents.
 */
package video.videoplayer.hdplayer.adapter;

import video.videoplayer.hdplayer.model.FxNativeAd;

public final class AdTypeSwitchMap {
    public static final int[] $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType = new int[FxNativeAd.AdType.values().length];
    public static final int[] $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType$;

    static {
        $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType[FxNativeAd.AdType.FACEBOOK.ordinal()] = 1;
        $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType[FxNativeAd.AdType.ADMOB.ordinal()] = 2;
        // The second array is built after the first, in the same static block, and filled with the
        // same two entries.
        $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType$ = new int[FxNativeAd.AdType.values().length];
        $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType$[FxNativeAd.AdType.FACEBOOK.ordinal()] = 1;
        $SwitchMap$video$videoplayer$hdplayer$model$FxNativeAd$AdType$[FxNativeAd.AdType.ADMOB.ordinal()] = 2;
    }
}
