package darwin.quotes.creator.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import darwin.quotes.creator.DARWIN_Edit;
import darwin.quotes.creator.util.Helper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Puts a picture into a layer's TouchImageView, fitted and centred in the canvas, and handles the
 * layer's touches: with the eraser on a finger erases along its path, otherwise one finger drags
 * the picture and two fingers pinch to scale it.
 */
public class TouchHandle implements View.OnTouchListener {

    private final TouchImageView tiv;
    private final BrushImageView biv;
    private final Matrix matrix = new Matrix();
    private final float brushRadius;

    private boolean dragging, pinching;
    private float lastX, lastY, lastSpacing;

    public TouchHandle(Context context, RelativeLayout layer, TouchImageView tiv, BrushImageView biv, Uri uri) {
        this(context, layer, tiv, biv, decode(context, uri));
    }

    public TouchHandle(Context context, RelativeLayout layer, TouchImageView tiv, BrushImageView biv, Bitmap bitmap) {
        this.tiv = tiv;
        this.biv = biv;
        // 40 px on a 1080-wide screen, like the other sizes.
        brushRadius = Helper.getWidth(context) * 40 / 1080f;

        if (bitmap != null) {
            // A mutable copy, so the eraser can change its pixels.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The layer fills relelements, whose size DARWIN_Edit keeps in rWidth and rHeight.
            // Larger pictures are scaled down to fit; smaller ones keep their size.
            float scale = Math.min(1f, Math.min((float) DARWIN_Edit.rWidth / bitmap.getWidth(),
                    (float) DARWIN_Edit.rHeight / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((DARWIN_Edit.rWidth - bitmap.getWidth() * scale) / 2,
                    (DARWIN_Edit.rHeight - bitmap.getHeight() * scale) / 2);
        }
        tiv.setImageBitmap(bitmap);
        tiv.setImageMatrix(matrix);
        layer.setOnTouchListener(this);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Helper.showLog("TouchHandle", "cannot read " + uri + ": " + e);
            return null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (tiv.getEditable()) {
            float x = event.getX();
            float y = event.getY() - biv.offset;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    tiv.erase(x, y, brushRadius, event.getActionMasked() == MotionEvent.ACTION_DOWN);
                    biv.showBrush(x, y, brushRadius);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    biv.hideBrush();
                    break;
            }
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacing(event);
                dragging = false;
                pinching = lastSpacing > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinching && event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    float factor = spacing / lastSpacing;
                    matrix.postScale(factor, factor, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpacing = spacing;
                } else if (dragging) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                tiv.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch the remaining finger does not drag, so the picture does not jump.
                dragging = false;
                pinching = false;
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
