/*
 * The run finds the launcher activity at run time from the package manager rather than naming it,
 * so it follows whatever the manifest declares. setup() takes that activity through create, start
 * and resume. Its decor view is then measured, laid out and drawn through Helper.getBitmap, and
 * native graphics mode makes that drawing produce real pixels.
 */
package darwin.quotes.creator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import darwin.quotes.creator.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on its host, Robolectric: starts the manifest's launcher activity on a
 * 1080x1920 screen and writes a picture of its window to target/start.png. Not one of the tests;
 * the README names its command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Class.forName turns the intent's component back into a class Robolectric can build.
        // asSubclass fails at once if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        View window = activity.getWindow().getDecorView();
        // Exact specs of 1080 by 1920 match the qualifiers: 360 dp by 640 dp at xxhdpi's density
        // of 3.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap picture = Helper.getBitmap(window);
        // The path is relative to the working directory, and FileOutputStream throws if no target
        // folder exists there, which fails the run.
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; its window is in target/start.png");
    }
}
