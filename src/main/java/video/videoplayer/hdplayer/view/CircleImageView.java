package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Draws the normal image content clipped to a circle centred in the view. The radius is half the
 * shorter side.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * This is an offscreen copy of the view's own rendering at the view's size. It is discarded
     * whenever the size changes or the view detaches.
     */
    Bitmap cachedBitmap;

    public CircleImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CircleImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    @Override // android.widget.ImageView, android.view.View
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A zero width or height, as before layout, would make createBitmap throw: nothing shows.
        if (width == 0 || height == 0) {
            return;
        }
        if (this.cachedBitmap == null
                || this.cachedBitmap.getWidth() != width || this.cachedBitmap.getHeight() != height) {
            // The bitmap is created once per size.
            this.cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // The normal drawing goes into the bitmap, cleared of the last frame, not onto the real
        // canvas. Only the circle below reaches the screen.
        this.cachedBitmap.eraseColor(Color.TRANSPARENT);
        super.draw(new Canvas(this.cachedBitmap));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(this.cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        int centerX = width / 2;
        int centerY = height / 2;
        // For example, a 200x100 view is drawn as a circle of radius 50 centred at (100, 50).
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), paint);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached bitmap has the old size, so it is dropped and rebuilt on the next draw.
        this.cachedBitmap = null;
    }

    @Override // android.support.v7.widget.AppCompatImageView, android.view.View
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the bitmap reference while the view is off-screen. It is recreated when the
        // view is drawn again.
        this.cachedBitmap = null;
    }
}
