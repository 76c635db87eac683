package tv.renlera.medialibrary;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FFVideoCodec extends FFMediaCodec{

    private FFSurfaceView surfaceView = null;
    private GlFFSurfaceView glSurfaceView = null;

    /**
     * The view gets the codec pointer so it can render decoded buffers; passing null leaves
     * rendering to the caller.
     */
    public FFVideoCodec(String mediaPath, FFSurfaceView output) {
        super(mediaPath, true, false);
        if(output != null) {
            this.surfaceView = output;
            surfaceView.setPtr(this.ptr);
        }
    }

    @Override
    public void start() {
        nativeStartVideoDecoder(this.ptr);
    }

    @Override
    public void stop() {
        // The view's pointer is cleared before the native decoder stops, so no draw can run
        // against a stopped decoder.
        if(this.surfaceView != null) {
            this.surfaceView.pauseAndReleaseCodecPointer();
        }
        nativeStopVideoDecoder(this.ptr);
    }

    @Override
    public void seekToTimeSec(long sec) {

        nativeSeekVideoToTimeSec(this.ptr, sec);
    }

    public long dequeueOutputBuffer() {
        long result = nativeDequeuOutputBuffer(this.ptr);
        return result;
    }

    public void renderOutputBuffer(boolean drawNow, FFSurfaceView.RenderMode mode) {
        int width = (int) frameWidth;
        int height = (int) frameHeight;
        if(surfaceView != null) {
            surfaceView.requestFrameRender(width, height, drawNow, mode);
        } else if(glSurfaceView != null) {
            // The frame is built with strides set to null, so the I420Frame constructor
            // dereferences strides[0] and throws NullPointerException on this path.
            FFVideoCodec.I420Frame i420 = new I420Frame(0,0, null, null);
            glSurfaceView.renderFrame(i420);
        }
    }

    @Override
    public String toString() {
        return "VideoCodecInfo{" +
                ", durationUs=" + durationUs +
                ", mimeType='" + mimeType + '\'' +
                ", inputFormatName='" + inputFormatName + '\'' +
                ", inputFormatLongName='" + inputFormatLongName + '\'' +
                ", inputFormatExtension='" + inputFormatExtension + '\'' +
                ", videoCodecName='" + videoCodecName + '\'' +
                ", videoCodecLongName='" + videoCodecLongName + '\'' +
                ", sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", frameRate=" + frameRate +
                '}'  ;
    }

    @Override
    public void destroy() {
        this.surfaceView = null;
        super.destroy();
    }



    /**
     * Holds the three planes of an I420 image: Y, then U, then V.
     */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public final ByteBuffer[] yuvPlanes;

        /**
         * Construct I420 frame with the given attributes
         * @param width The width of the frame.
         * @param height The height of the frame.
         * @param strides The stride of the planes for the frame.
         * @param buffer The planes to be held by this slot
         */
        public I420Frame(int width, int height, int[] strides, ByteBuffer[] buffer) {
            this.width = width;
            this.height = height;
            // Each plane is sized as stride times the full height; for example, strides
            // {640,320,320} and height 480 give buffers of 307200, 153600 and 153600 bytes.
            this.yuvStrides = strides;

            // If a buffer is passed, use that.  Otherwise, allocate a new ByteBuffer in native memory.
            this.yuvPlanes = ( buffer == null )? new ByteBuffer[] {
                    ByteBuffer.allocateDirect(strides[0]*height), // Y
                    ByteBuffer.allocateDirect(strides[1]*height), // U
                    ByteBuffer.allocateDirect(strides[2]*height), // V
            } : buffer;
        }

        @Override
        public String toString() {
            return width + "x" + height + ":" + yuvStrides[0] + ":" + yuvStrides[1] + ":" + yuvStrides[2];
        }

        /**
         * Write a source ByteBuffer's contents into a destination ByteBuffer.
         */
        private void copyPlane(ByteBuffer src, ByteBuffer dst) {
            // The source is rewound to read the whole capacity, and the destination is rewound
            // afterwards so it can be read from the start.
            src.position(0).limit(src.capacity());
            dst.put(src);
            dst.position(0).limit(dst.capacity());
        }

        /**
         * Copies the yuvPlanes of the given I420Frame to this object's yuvPlanes.
         * All planes are read/written using one set of yuvStrides, so offsets are the same for source and destination.
         */
        public I420Frame copyFrom(I420Frame rhs) {
            // Strides, width and height must all match exactly, otherwise the copy could overflow
            // the destination or misplace rows.
            if (!Arrays.equals(yuvStrides, rhs.yuvStrides) || width != rhs.width || height != rhs.height) {
                throw new RuntimeException("Mismatched dimensions!  Source: " + rhs.toString() + ", destination: " + this.toString());
            }

            copyPlane(rhs.yuvPlanes[0], this.yuvPlanes[0]);
            copyPlane(rhs.yuvPlanes[1], this.yuvPlanes[1]);
            copyPlane(rhs.yuvPlanes[2], this.yuvPlanes[2]);

            return this;
        }

    }
}
