package darwin.quotes.creator.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Lies over a layer's picture and, while the eraser works, draws the brush outline where it
 * erases: offset pixels above the finger.
 */
public class BrushImageView extends ImageView {

    public int offset;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y, radius;
    private boolean showing;

    public BrushImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.RED);
    }

    /**
     * Shows the brush of the given radius around the point where it erases.
     */
    public void showBrush(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        showing = true;
        invalidate();
    }

    public void hideBrush() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
