/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, for saving and browsing
 * creations. The editor writes its canvas to a file under the Quotes folder and opens a preview.
 * The preview scales, shares or deletes that file, and the creations list loads saved files in the
 * background into a grid. Constant.from is shared static state: the editor sets it to 0 and the
 * list sets it to 1, and the preview's delete acts on it, so a test that opens a preview directly
 * must set it first.
 */
package darwin.quotes.creator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import darwin.quotes.creator.util.Constant;
import darwin.quotes.creator.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SaveTest {

    /**
     * Runs main-looper tasks that fall due within the next 50 ms of virtual time, so posted layout
     * and callback work can finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Writes a solid-colour bitmap with Helper.saveBitmap and returns the path string it gives
     * back.
     */
    private static String saved(int width, int height, int color) {
        return Helper.saveBitmap(RuntimeEnvironment.getApplication(), solid(width, height, color));
    }

    private static DARWIN_Preview preview(Intent intent) {
        DARWIN_Preview preview = Robolectric.buildActivity(DARWIN_Preview.class, intent).setup().get();
        idle();
        return preview;
    }

    /**
     * Opens the creations list and waits for its load in the background to end.
     */
    private static ActivityController<DARWIN_MyCreation> creations() throws InterruptedException {
        ActivityController<DARWIN_MyCreation> controller = Robolectric.buildActivity(DARWIN_MyCreation.class).setup();
        waitForLoad(controller.get());
        return controller;
    }

    /**
     * Polls for at most 200 rounds, about 4 s, while the progress bar shows. Each round's real
     * sleep lets the background load progress, and the idle runs whatever it posted to the main
     * thread; the final idle runs work posted after the bar hid.
     */
    private static void waitForLoad(DARWIN_MyCreation list) throws InterruptedException {
        for (int i = 0; i < 200 && list.findViewById(R.id.pbar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    @Test
    public void doneSavesTheCanvasAndOpensPreview() {
        DARWIN_Edit edit = Robolectric.buildActivity(DARWIN_Edit.class).setup().get();
        idle();
        // Green is added after red, so it must cover red at the centre. With both views centred,
        // 150 px right of centre lies outside green's 100 px half-width but inside red's 200 px,
        // and (5,5) lies outside both, showing white.
        edit.addView(solid(400, 400, Color.RED));
        edit.addView(solid(200, 200, Color.GREEN));
        idle();
        edit.findViewById(R.id.ivoption).performClick();

        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(DARWIN_Preview.class.getName(), next.getComponent().getClassName());
        assertEquals(0, Constant.from);
        File file = new File(next.getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Quotes"), file.getParentFile());

        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        View canvas = edit.findViewById(R.id.relmain);
        // The picture matches the canvas view's width, not either bitmap's, so the whole view is
        // captured.
        assertEquals(canvas.getWidth(), picture.getWidth());
        int cx = picture.getWidth() / 2, cy = picture.getHeight() / 2;
        assertEquals(Color.GREEN, picture.getPixel(cx, cy));
        assertEquals(Color.RED, picture.getPixel(cx + 150, cy));
        assertEquals(Color.WHITE, picture.getPixel(5, 5));
    }

    @Test
    public void previewFitsSharesAndDeletesTheImage() {
        String path = saved(2000, 1000, Color.BLUE);
        // Set by hand because no editor ran; with 0, delete leads back to Home.
        Constant.from = 0;
        DARWIN_Preview preview = preview(new Intent().putExtra("path", path));
        View box = preview.findViewById(R.id.relpreview);
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.ivpreview)).getDrawable()).getBitmap();
        // A 2000x1000 image is scaled to the box width, and its 2:1 ratio makes the height half of
        // that width.
        assertEquals(box.getWidth(), shown.getWidth());
        assertEquals(box.getWidth() / 2, shown.getHeight());

        preview.findViewById(R.id.ivshare).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.ivdelete).performClick();
        assertFalse(new File(path).exists());
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(DARWIN_Home.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void fitRuleKeepsTheAspectRatio() {
        // 100x400 into 200x200: height limits, scale 0.5, giving 50x200. 60x30 into 300x300: width
        // limits, scale 5, giving 300x150, so small images are enlarged. A null bitmap gives null.
        Bitmap tall = Helper.getBitmapResize(null, solid(100, 400, Color.RED), 200, 200);
        assertEquals(50, tall.getWidth());
        assertEquals(200, tall.getHeight());
        Bitmap small = Helper.getBitmapResize(null, solid(60, 30, Color.RED), 300, 300);
        assertEquals(300, small.getWidth());
        assertEquals(150, small.getHeight());
        assertNull(Helper.getBitmapResize(null, null, 300, 300));
    }

    @Test
    public void creationsListOpensPreviewAndReloads() throws Exception {
        DARWIN_MyCreation empty = creations().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvnothing).getVisibility());

        String first = saved(300, 300, Color.RED);
        // A short pause keeps the two saves from falling in the same millisecond.
        Thread.sleep(2);
        saved(300, 300, Color.GREEN);
        ActivityController<DARWIN_MyCreation> controller = creations();
        DARWIN_MyCreation list = controller.get();
        RecyclerView grid = list.findViewById(R.id.rcvcreation);
        assertEquals(View.GONE, list.findViewById(R.id.tvnothing).getVisibility());
        assertEquals(2, grid.getChildCount());
        // The same top with increasing left puts both tiles in one row, left to right.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop());
        assertTrue(grid.getChildAt(0).getLeft() < grid.getChildAt(1).getLeft());

        // The list order is not assumed to follow save order, so the first file's tile is found by
        // its index in aldata.
        int index = list.aldata.indexOf(first);
        View tile = grid.getChildAt(index);
        float x = tile.getLeft() + 10, y = tile.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 10 px inside the tile, form a tap on that tile.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(first, open.getStringExtra("path"));
        // Opening from the list sets from to 1, so delete in this preview finishes it instead of
        // starting Home.
        assertEquals(1, Constant.from);

        DARWIN_Preview preview = preview(open);
        preview.findViewById(R.id.ivdelete).performClick();
        assertTrue(preview.isFinishing());
        assertFalse(new File(first).exists());

        // Pausing and resuming reloads the list, which now holds one tile after the deletion.
        controller.pause().resume();
        waitForLoad(list);
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void gridSpacingIsEqualBetweenAndAroundTiles() throws Exception {
        for (int i = 0; i < 3; i++) {
            saved(100, 100, Color.RED);
            Thread.sleep(2);
        }
        RecyclerView grid = creations().get().findViewById(R.id.rcvcreation);
        RecyclerView.LayoutManager layout = grid.getLayoutManager();
        // At xxhdpi the 360dp width is 1080 px, so this reduces to 24. Rows read left, right, top,
        // bottom: a left-column tile gets 24 and 12, a right-column tile 12 and 24, so the gap
        // between columns also totals 24. The second row's top is 0 because the row above already
        // gives 24 below.
        int spacing = 1080 * 24 / 1080;
        int[][] leftRightTopBottom = {{spacing, spacing / 2, spacing, spacing}, {spacing / 2, spacing, spacing, spacing},
                {spacing, spacing / 2, 0, spacing}};
        for (int i = 0; i < 3; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(leftRightTopBottom[i][0], layout.getLeftDecorationWidth(tile));
            assertEquals(leftRightTopBottom[i][1], layout.getRightDecorationWidth(tile));
            assertEquals(leftRightTopBottom[i][2], layout.getTopDecorationHeight(tile));
            assertEquals(leftRightTopBottom[i][3], layout.getBottomDecorationHeight(tile));
        }
    }
}
