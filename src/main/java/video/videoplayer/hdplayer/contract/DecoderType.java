/*
 * Decoder kinds that PlayerController.getDecoderType reports.
 */
package video.videoplayer.hdplayer.contract;

public enum DecoderType {
    HW,
    HWP,
    SW
}
