package darwin.quotes.creator.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

/**
 * The picture of one layer, placed by its image matrix. While editable (the layer's eraser is
 * on) the points it is given are erased from the picture itself.
 */
public class TouchImageView extends ImageView {

    private boolean editable;
    private Bitmap bitmap;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return editable;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /**
     * Makes the pixels under a round brush of the given radius at the view point (x, y)
     * transparent, and those along the line from the previous point unless a new stroke starts.
     */
    public void erase(float x, float y, float radius, boolean newStroke) {
        if (bitmap == null) {
            return;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        float r = inverse.mapRadius(radius);
        if (newStroke) {
            lastX = point[0];
            lastY = point[1];
        }

        Canvas canvas = new Canvas(bitmap);
        eraser.setStyle(Paint.Style.FILL);
        canvas.drawCircle(point[0], point[1], r, eraser);
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeWidth(2 * r);
        canvas.drawLine(lastX, lastY, point[0], point[1], eraser);
        lastX = point[0];
        lastY = point[1];
        invalidate();
    }
}
