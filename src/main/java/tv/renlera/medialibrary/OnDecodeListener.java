/*
 * A callback that receives a count and decoded 16-bit PCM samples.
 */
package tv.renlera.medialibrary;

public interface OnDecodeListener {
    void onDecoded(int total, short[] pcm);
}
