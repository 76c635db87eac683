/*
 * Builds a Bitmap thumbnail of a media file at a given second, using ARGB pixels returned by the
 * native generator for a requested size. The requested size defaults to 320 by 180 and persists
 * between calls.
 */
package tv.renlera.medialibrary;

import android.graphics.Bitmap;

public class FFPicture {
    private String mediaPath = null;

    private int requestThumbWidth = 320;
    private int requestThumbHeight = 180;

    private int pictureWidth = 0;
    private int pictureHeight = 0;


    public FFPicture(String path) {
        mediaPath = path;
    }

    protected native int[] nativeGenThumbnailImageAtTime(String path, long timeSec, int width, int height);

    public Bitmap genThumbnailAtSeconds(int width, int height, long timeSec) {
        // A negative argument keeps the previous request: (-1, 240, 5) after construction asks for
        // 320 by 240, while 0 is passed through as given.
        if ( width >= 0 ) {
            requestThumbWidth = width;
        }
        if ( height >= 0 ) {
            requestThumbHeight = height;
        }

        int[] thumbnailPixel = nativeGenThumbnailImageAtTime(mediaPath, timeSec, requestThumbWidth, requestThumbHeight);
        // A null pixel array from native code yields a null Bitmap.
        if(thumbnailPixel == null ) return null;
        Bitmap thumbBitmap = Bitmap.createBitmap(thumbnailPixel, pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        return thumbBitmap;
    }
}
