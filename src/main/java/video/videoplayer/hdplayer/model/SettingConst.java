/*
 * Collects the limits, defaults and option enums for player settings. These cover the playback
 * speed range, the subtitle size range, the subtitle offset range and alignment codes, plus
 * choices for orientation, decoder, fit mode, seek step, subtitle position, width and text style.
 */
package video.videoplayer.hdplayer.model;

import video.videoplayer.hdplayer.util.DensityUtils;

public class SettingConst {
    public enum ViewType {NORMAL, CHECK, SELECT, VERSION}

    public static final int SUBTITLE_LOCATION_MIN = 0;
    /**
     * Computed once when the class first loads, so it uses the screen density at that moment; for
     * example, at density 3 it is 240 px.
     */
    public static final int SUBTITLE_LOCATION_MAX = DensityUtils.dpToPx(80f);

    public static final float PLAY_SPEED_NORMAL = 1f;
    public static final float PLAY_SPEED_MIN = 0.5f;
    public static final float PLAY_SPEED_MAX = 3.0f;

    public static final float SUBTITLE_TEXT_SIZE_NORMAL = 20f;
    public static final float SUBTITLE_TEXT_SIZE_MIN = 10f;
    public static final float SUBTITLE_TEXT_SIZE_MAX = 40f;

    public static final int SUBTITLE_ALIGN_LEFT = 0;
    public static final int SUBTITLE_ALIGN_CENTER = 1;
    public static final int SUBTITLE_ALIGN_RIGHT = 2;

    public enum Direction {AUTO, LAND, PORT}

    public enum DevDecoderType {DEVAUTO, DEVSW}

    public enum FitType {FULL, FORCE, FRAME, CROP}

    public enum SeekInterval {
        SEC5(5),
        SEC10(10),
        SEC15(15),
        SEC20(20),
        SEC25(25),
        SEC30(30),
        SEC60(60),
        SEC90(90),
        SEC120(120);

        int number;

        SeekInterval(int number) {
            this.number = number;
        }

        /**
         * Returns the step in seconds, so SEC90 gives 90.
         */
        public int toNumber() {
            return number;
        }
    }

    public enum Position {TOP, CENTER, BOTTOM}

    public enum Width {FRAME, SCREEN}

    public enum SubStyle {NORMAL, BOLD, ITALIC}
}
