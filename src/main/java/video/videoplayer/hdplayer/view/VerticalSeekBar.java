/*
 * Vertical SeekBar: width and height are swapped for measuring and sizing so the base class lays
 * out a horizontal bar, and onDraw rotates it upright.
 */
package video.videoplayer.hdplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {
    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touch is refused, so the bar cannot be dragged and changes only through code.
        return false;
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override // android.support.v7.widget.AppCompatSeekBar, android.widget.ProgressBar, android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override // android.widget.ProgressBar, android.view.View
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // e.g. 40 wide by 300 tall is measured as 300 by 40, then reported back as 40 by 300.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override // android.support.v7.widget.AppCompatSeekBar, android.widget.ProgressBar, android.view.View
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90.0f);
        // A point (x, y) of the horizontal bar lands at (y, height - x), so the start of the
        // progress is drawn at the bottom.
        canvas.translate((float) (-getHeight()), 0.0f);
        super.onDraw(canvas);
    }
}
