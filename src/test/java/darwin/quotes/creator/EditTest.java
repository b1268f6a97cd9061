/*
 * Robolectric tests of the quote editor, reached the way a user reaches it: each test opens the
 * editor from the home screen's start button, then works the tool buttons, color dialog, layer
 * list and layer touches. They check visibility, toasts and the pixels of the layers' bitmaps.
 * Clicks and picks let posted work run through idle, layers are read as children of the
 * relelements canvas, and touch feeds built MotionEvents to a view. Native graphics mode is what
 * gives the bitmap assertions real pixels.
 */
package darwin.quotes.creator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import darwin.quotes.creator.customview.TouchImageView;
import darwin.quotes.creator.util.Constant;
import darwin.quotes.creator.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditTest {

    /**
     * Rebuilt by open() before every test method.
     */
    private DARWIN_Edit edit;
    /**
     * Each layer is one child of this view, with the last child drawn on top.
     */
    private ViewGroup canvas;

    @Before
    public void open() {
        DARWIN_Home home = Robolectric.buildActivity(DARWIN_Home.class).setup().get();
        home.findViewById(R.id.ivstart).performClick();
        // Robolectric records the intent instead of starting the editor, so the editor is built
        // from it, carrying whatever extras the home screen put in.
        Intent start = shadowOf(home).getNextStartedActivity();
        edit = Robolectric.buildActivity(DARWIN_Edit.class, start).setup().get();
        idle();
        canvas = edit.findViewById(R.id.relelements);
    }

    private void idle() {
        // Runs the main-looper tasks that fall due within the next 50 ms of the paused looper's
        // clock; work posted further ahead stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return edit.findViewById(id).getVisibility();
    }

    /**
     * Sets the bars of the open color dialog and presses OK or Cancel; gives the bars' color.
     */
    private int pickColor(int hue, int saturation, int value, boolean ok) {
        // Precondition: a color dialog is the latest dialog shown; the cast fails for any other
        // kind.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekhue)).setProgress(hue);
        ((SeekBar) dialog.findViewById(R.id.seeksaturation)).setProgress(saturation);
        ((SeekBar) dialog.findViewById(R.id.seekvalue)).setProgress(value);
        SeekBar alpha = dialog.findViewById(R.id.seekalpha);
        // Alpha is set even when the bar is hidden, but it counts only when the bar is visible, as
        // in the dialog's own getColor.
        alpha.setProgress(200);
        dialog.getButton(ok ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        float[] hsv = {hue, saturation / 100f, value / 100f};
        // Worked example: pickColor(200, 80, 90, true) on an opaque dialog gives HSVToColor(255,
        // {200, 0.8, 0.9}), the same value OK hands to the listener.
        return Color.HSVToColor(alpha.getVisibility() == VISIBLE ? 200 : 255, hsv);
    }

    private ViewGroup layer(int index) {
        return (ViewGroup) canvas.getChildAt(index);
    }

    private TouchImageView picture(ViewGroup layer) {
        // Assumes the picture is the layer's first child; the cast fails otherwise.
        return (TouchImageView) layer.getChildAt(0);
    }

    private Bitmap bitmapOf(ViewGroup layer) {
        // setImageBitmap wraps the bitmap in a BitmapDrawable, so this is the bitmap the layer
        // shows, the one the eraser changes in place.
        return ((BitmapDrawable) picture(layer).getDrawable()).getBitmap();
    }

    private static Bitmap solid(int color) {
        // The tests count on a 200 by 200 picture being placed unscaled and centred, with its
        // pixel (100, 100) under the layer's centre.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer i gets id i. An odd trailing value is
        // dropped by the division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action may carry a pointer index in its upper bits. dispatchTouchEvent passes the
        // event to the view's touch listener as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void toolButtonsToggleOnePanelAtATime() {
        // Each row holds a tool button, the panel it toggles, and a view the test expects to be
        // visible while that panel is open.
        int[][] panels = {{R.id.ivlayer, R.id.linearlayers, R.id.vlayer}, {R.id.ivgradient, R.id.lineargradient, R.id.vgradient},
                {R.id.ivopacity, R.id.linearopacity, R.id.vopacity}, {R.id.ivtypo, R.id.lineartypo, R.id.vtypo},
                {R.id.ivtext, R.id.lineartext, R.id.vtext}};
        for (int[] panel : panels) {
            assertEquals(GONE, visibility(panel[1]));
        }
        // Opening the typography panel first means the loop's first click must also close a panel
        // that is already open.
        click(R.id.ivtypo);
        for (int[] panel : panels) {
            click(panel[0]);
            for (int[] other : panels) {
                assertEquals(other == panel ? VISIBLE : GONE, visibility(other[1]));
            }
            assertEquals(VISIBLE, visibility(panel[2]));
        }
        // The loop ends with the text panel open; clicking its button again closes the panel and
        // its view.
        click(R.id.ivtext);
        assertEquals(GONE, visibility(R.id.lineartext));
        assertEquals(GONE, visibility(R.id.vtext));
    }

    @Test
    public void backgroundColorTakesThePickedColor() {
        View background = edit.findViewById(R.id.linearcolorbg);
        // Precondition: the background starts as a plain ColorDrawable; the cast fails otherwise.
        int before = ((ColorDrawable) background.getBackground()).getColor();
        click(R.id.ivbgcolor);
        assertEquals(VISIBLE, visibility(R.id.vcolor));
        // Cancel must leave the color unchanged and still hide the color view.
        pickColor(120, 50, 50, false);
        assertEquals(before, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(GONE, visibility(R.id.vcolor));

        click(R.id.ivbgcolor);
        int color = pickColor(200, 80, 90, true);
        assertEquals(color, ((ColorDrawable) background.getBackground()).getColor());
        assertEquals(GONE, visibility(R.id.vcolor));
    }

    @Test
    public void colorDialogOpensOnTheLastColor() {
        click(R.id.ivbgcolor);
        // Hue 240 at full saturation and value is opaque blue, which converts back to exactly 240,
        // 1 and 1, so the reopened bars can be compared as integers.
        int color = pickColor(240, 100, 100, true);
        click(R.id.ivbgcolor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(240, ((SeekBar) dialog.findViewById(R.id.seekhue)).getProgress());
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.seeksaturation)).getProgress());
        assertEquals(100, ((SeekBar) dialog.findViewById(R.id.seekvalue)).getProgress());
        // The alpha bar shows the picked color's alpha: 255 when the dialog hides the bar, 200
        // when pickColor set it.
        assertEquals(Color.alpha(color), ((SeekBar) dialog.findViewById(R.id.seekalpha)).getProgress());
    }

    @Test
    public void gradientRunsFromTopColorToBottomColor() {
        click(R.id.ivgradient);
        click(R.id.ivupcolor);
        int top = pickColor(0, 100, 100, true);
        // The panel is opened again for the second pick, and after it both the panel and its view
        // are expected to be gone.
        click(R.id.ivgradient);
        click(R.id.ivbtmcolor);
        int bottom = pickColor(240, 100, 50, true);

        GradientDrawable gradient = (GradientDrawable) edit.findViewById(R.id.linearcolorbg).getBackground();
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, gradient.getOrientation());
        // getColors gives the gradient's stops in order, with the top color first for TOP_BOTTOM.
        assertArrayEquals(new int[]{top, bottom}, gradient.getColors());
        assertEquals(GONE, visibility(R.id.lineargradient));
        assertEquals(GONE, visibility(R.id.vgradient));
    }

    @Test
    public void galleryPictureBecomesALayer() throws Exception {
        click(R.id.ivgallery);
        // The gallery button is expected to start a pick of any image type. The test plays the
        // gallery by answering that intent.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File file = new File(edit.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            solid(Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the answer to onActivityResult with the pick's request code; the
        // data is a file Uri pointing to a 200 by 200 blue PNG.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        assertEquals(1, canvas.getChildCount());
        Bitmap shown = bitmapOf(layer(0));
        // A width of 200 shows the picture was not scaled, and blue at its centre shows it was
        // decoded as written.
        assertEquals(200, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(100, 100));

        // A cancelled pick and any other result code each show their own toast and add no layer.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled image load", ShadowToast.getTextOfLatestToast());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_FIRST_USER, null);
        assertEquals("Sorry! Failed to load image", ShadowToast.getTextOfLatestToast());
        assertEquals(1, canvas.getChildCount());
    }

    @Test
    public void tappedStickerBecomesALayer() throws Exception {
        click(R.id.ivtypo);
        RecyclerView list = edit.findViewById(R.id.rcvtypo);
        View first = list.getChildAt(0);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // A DOWN then an UP at the first item's centre is a tap, which the list's touch handling
        // is expected to turn into a choice of that item.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        idle();

        assertEquals(1, canvas.getChildCount());
        // The test takes the first name in the asset list as the first sticker shown.
        String name = Constant.typosticker + "/" + edit.getAssets().list(Constant.typosticker)[0];
        // sameAs compares size, config and every pixel, so the layer must hold the sticker
        // unchanged.
        assertTrue(Helper.getBitmapFromAsset(edit, name).sameAs(bitmapOf(layer(0))));
        assertEquals(GONE, visibility(R.id.lineartypo));
    }

    @Test
    public void textLayerIsDrawnInTheChosenFontAndColor() {
        click(R.id.ivtext);
        // Pressing Done with an empty field only warns and adds nothing.
        click(R.id.ivdone);
        assertEquals("No text to add", ShadowToast.getTextOfLatestToast());
        assertEquals(0, canvas.getChildCount());

        click(R.id.ivtext);
        EditText field = edit.findViewById(R.id.ettext);
        field.setText("Be kind");
        click(R.id.ivfont);
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.spinlist);
        // The row for the second font is built straight from the list's adapter.
        View row = fonts.getAdapter().getView(1, null, fonts);
        TextView label = row.findViewById(R.id.tvitem);
        // Each row is expected to read the selfont text, drawn in its own font rather than the
        // default one.
        assertEquals(edit.getString(R.string.selfont), label.getText().toString());
        assertNotEquals(Typeface.DEFAULT, label.getTypeface());
        // Choosing the row is expected to store its font name in Constant.fontname.
        fonts.performItemClick(row, 1, 0);
        assertEquals(Constant.font[1], Constant.fontname);
        click(R.id.ivcolor);
        int color = pickColor(30, 90, 80, true);

        click(R.id.ivdone);
        assertEquals(1, canvas.getChildCount());
        assertEquals("", field.getText().toString());
        Typeface serif = Typeface.createFromAsset(edit.getAssets(), "fonts/" + Constant.font[1] + ".ttf");
        // The layer must equal Helper.getTextBitmap for the same text, font file and color, pixel
        // for pixel.
        assertTrue(Helper.getTextBitmap("Be kind", serif, color).sameAs(bitmapOf(layer(0))));
        // A different width with the default typeface shows that the chosen font really changed
        // the drawing.
        assertTrue(Helper.getTextBitmap("Be kind", null, color).getWidth() != bitmapOf(layer(0)).getWidth());
    }

    @Test
    public void layersPanelSelectsAndDeletesLayers() {
        // addView with a bitmap adds a layer on top: red ends at index 0 and green at index 1.
        edit.addView(solid(Color.RED));
        edit.addView(solid(Color.GREEN));
        idle();
        ViewGroup red = layer(0), green = layer(1);
        // The eraser acts on the top layer, so green becomes editable.
        click(R.id.iveraser);
        assertTrue(picture(green).getEditable());

        click(R.id.ivlayer);
        RecyclerView thumbnails = edit.findViewById(R.id.rcvlayer);
        assertEquals(2, thumbnails.getChildCount());
        // Tapping a thumbnail's picture brings that layer to the top index.
        thumbnails.getChildAt(0).findViewById(R.id.relimagelay).performClick();
        assertSame(red, canvas.getChildAt(1));

        thumbnails.getChildAt(1).findViewById(R.id.relimagelay).performClick();
        assertSame(green, canvas.getChildAt(1));
        // After being selected again, green is no longer editable.
        assertTrue(!picture(green).getEditable());

        // The first thumbnail's close button deletes the red layer, and the thumbnail list shrinks
        // with it.
        thumbnails.getChildAt(0).findViewById(R.id.ivclose).performClick();
        idle();
        assertEquals(1, canvas.getChildCount());
        assertSame(green, canvas.getChildAt(0));
        assertEquals(1, thumbnails.getChildCount());
    }

    @Test
    public void opacitySeekBarSetsTheLayerAlpha() {
        edit.addView(solid(Color.RED));
        idle();
        click(R.id.ivopacity);
        SeekBar bar = edit.findViewById(R.id.seekopacity);
        // Pairs of bar progress and expected layer alpha in percent. Alpha moves in steps of ten,
        // and progress 0 still gives 10, so the lowest setting leaves the layer visible.
        int[][] progressToPercent = {{44, 40}, {45, 50}, {16, 20}, {15, 10}, {0, 10}, {100, 100}};
        for (int[] pair : progressToPercent) {
            bar.setProgress(pair[0]);
            assertEquals(pair[1] / 100f, layer(0).getAlpha(), 0.0001f);
        }
    }

    @Test
    public void eraserClearsPixelsUnderTheFinger() {
        click(R.id.iveraser);
        // With no layer, the eraser button only warns.
        assertEquals("No View is there for erase", ShadowToast.getTextOfLatestToast());

        edit.addView(solid(Color.RED));
        idle();
        ViewGroup layer = layer(0);
        click(R.id.iveraser);
        assertEquals("Eraser Enabled", ShadowToast.getTextOfLatestToast());
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        // A stroke from 30 px left of the centre to 30 px right of it should clear row 100 of the
        // picture from x 70 to x 130.
        touch(layer, MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(layer, MotionEvent.ACTION_MOVE, cx + 30, cy);
        touch(layer, MotionEvent.ACTION_UP, cx + 30, cy);
        Bitmap bitmap = bitmapOf(layer);
        for (int x = 70; x <= 130; x += 10) {
            assertEquals(0, Color.alpha(bitmap.getPixel(x, 100)));
        }
        // On the 1080-pixel-wide screen the brush radius is 1080 * 40 / 1080 = 40 px. So (100,
        // 20), 80 px above the stroke, and (10, 100), 60 px left of its start, stay red.
        assertEquals(Color.RED, bitmap.getPixel(100, 20));
        assertEquals(Color.RED, bitmap.getPixel(10, 100));

        click(R.id.iveraser);
        assertEquals("Eraser Disabled", ShadowToast.getTextOfLatestToast());
        // With the eraser off, the same touches drag instead: moving 50 px right shifts the
        // picture's left edge from cx - 100 to cx - 50 and erases nothing.
        touch(layer, MotionEvent.ACTION_DOWN, cx, cy);
        touch(layer, MotionEvent.ACTION_MOVE, cx + 50, cy + 20);
        touch(layer, MotionEvent.ACTION_UP, cx + 50, cy + 20);
        assertEquals(Color.RED, bitmap.getPixel(100, 20));
        float[] values = new float[9];
        picture(layer).getImageMatrix().getValues(values);
        assertEquals(cx - 100 + 50, values[Matrix.MTRANS_X], 0.5f);
    }

    @Test
    public void dragMovesAndPinchScalesALayer() {
        edit.addView(solid(Color.RED));
        idle();
        ViewGroup layer = layer(0);
        float cx = layer.getWidth() / 2f, cy = layer.getHeight() / 2f;
        Matrix matrix = picture(layer).getImageMatrix();
        float[] values = new float[9];

        touch(layer, MotionEvent.ACTION_DOWN, cx, cy);
        // Dragging by (-40, +60) moves the translation from the centred (cx - 100, cy - 100) to
        // (cx - 140, cy - 40).
        touch(layer, MotionEvent.ACTION_MOVE, cx - 40, cy + 60);
        touch(layer, MotionEvent.ACTION_UP, cx - 40, cy + 60);
        matrix.getValues(values);
        assertEquals(cx - 100 - 40, values[Matrix.MTRANS_X], 0.5f);
        assertEquals(cy - 100 + 60, values[Matrix.MTRANS_Y], 0.5f);

        // The second finger's index, 1, sits in the action's pointer-index bits, and
        // getActionMasked strips it off.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // A new DOWN starts a drag, but the second finger's arrival stops it, so only the pinch
        // applies.
        touch(layer, MotionEvent.ACTION_DOWN, cx - 50, cy);
        touch(layer, pointerDown, cx - 50, cy, cx + 50, cy);
        // The fingers start 100 px apart and move to 200 px apart, giving a factor of 200 / 100 =
        // 2 about their midpoint, so the scale goes from 1 to 2.
        touch(layer, MotionEvent.ACTION_MOVE, cx - 100, cy, cx + 100, cy);
        picture(layer).getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.001f);
    }
}
