/*
 * Decodes the audio of a media file through the native handle that the base class opens, with its
 * two flags passed as false and true, and returns decoded 16-bit samples as short arrays. Samples
 * travel from the native side into a native-order direct byte buffer, then through a short view
 * into a reused array. The direct buffer, its length in shorts, and the reused array are state
 * that persists across calls. A call to dequeueAudioBuffer that finds the buffer too small grows
 * it, so one packet can be lost on that call.
 */
package tv.renlera.medialibrary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFAudioCodec extends FFMediaCodec {
    /**
     * Holds bufferLength*2 bytes because each sample is a two-byte short; stays null if allocation
     * threw, and dequeueAudioBuffer then always returns null.
     */
    protected ByteBuffer directBuffer  = null;
    /**
     * Capacity counted in shorts, not bytes: 16384 shorts take 32768 bytes.
     */
    private   int        bufferLength  = 16384;
    /**
     * Returned directly to callers and refilled in place by the next call of the same length, so a
     * caller that keeps samples must copy them first.
     */
    private   short[]    pktBuffer     = null;

    public FFAudioCodec(String mediaPath) {
        super(mediaPath, false, true);

        try {
            // Native byte order makes the short view read each sample in the platform's own byte
            // order.
            directBuffer = ByteBuffer.allocateDirect(bufferLength*2).order(ByteOrder.nativeOrder());
        } catch (final Exception e) {
            directBuffer = null;
        }
    }

    @Override
    public void destroy() {
        if (directBuffer != null) {
            directBuffer.clear();
        }
        pktBuffer = null;
        super.destroy();
    }

    public short[] dequeueAudioBuffer() {
        short[] buffer = null;

        if (directBuffer != null) {
            // The result is read as a sample count: zero or less means no data, and the method
            // then returns null.
            final int count = nativeGetAudioBuffer( ptr,  directBuffer,  bufferLength );
            if (count > 0) {
                // For example, a count of 20000 against 16384 sets bufferLength to 20000 and
                // allocates 40000 bytes, so the next call can accept that size.
                if (count > bufferLength) {
                    // Buffer too small: grow it, this packet is not returned
                    bufferLength = count;
                    directBuffer.clear();
                    directBuffer = ByteBuffer.allocateDirect(bufferLength*2).order(ByteOrder.nativeOrder());

                } else {
                    // Reallocation happens only when the count changes, because get(pktBuffer)
                    // copies exactly pktBuffer.length shorts.
                    if(pktBuffer == null || pktBuffer.length != count) {
                        pktBuffer = new short[count];
                    }

                    // The short view starts at position 0 of the direct buffer, which is never
                    // advanced.
                    directBuffer.asShortBuffer().get(pktBuffer);
                    buffer = pktBuffer;
                }
            }
        }
        return buffer;
    }

    public void releaseAudioBuffer() {
    }

    @Override
    public void start() {
        nativeStartAudioDecoder(ptr);
    }

    @Override
    public void stop() {
        nativeStopAudioDecoder(ptr);
    }

    @Override
    public void seekToTimeSec(long timeSec) {
        nativeSeekAudioToTimeSec(ptr, timeSec);
    }

    @Override
    public String toString() {
        return "AudioCodecInfo{" +
                ", durationUs=" + durationUs +
                ", mimeType='" + mimeType + '\'' +
                ", inputFormatName='" + inputFormatName + '\'' +
                ", inputFormatLongName='" + inputFormatLongName + '\'' +
                ", inputFormatExtension='" + inputFormatExtension + '\'' +
                ", audioCodecName='" + audioCodecName + '\'' +
                ", audioCodecLongName='" + audioCodecLongName + '\'' +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", frameRate=" + frameRate +
                '}';
    }

    public void changeAudioStreamIndex(int index) {

        nativeChangeAudioStreamIndex(ptr, index);

    }

    public int getAudioStreamIndexCount() {

        return nativeGetAudioStreamIndexCount(ptr);
    }

    public String languageTagOfAudioTrack(int index) {
        return nativeGetAudioStreamLanguageTag(ptr, index);
    }
}
