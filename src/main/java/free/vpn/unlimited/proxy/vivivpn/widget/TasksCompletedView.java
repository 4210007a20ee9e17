/*
 * Draws one stroked arc clockwise from twelve o'clock, and redraws it whenever setProgress stores
 * a new value; the value is not clamped, so callers keep it within 0 to 100.
 */
package free.vpn.unlimited.proxy.vivivpn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The connect progress ring: an arc of progress (0 to 100) percent of a circle.
 */
public class TasksCompletedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 12 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4FEAAC);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting by half its width keeps the outer
        // half from being clipped by the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Minus 90 degrees is the top, and the sweep is progress × 3.6, so 25 gives 90 degrees, a
        // quarter ring, and 100 gives the full circle.
        canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
    }
}
