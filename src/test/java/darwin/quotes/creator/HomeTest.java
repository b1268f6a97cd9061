/*
 * Robolectric tests that drive the home screen on a 360x640dp xxhdpi device. Each test starts a
 * fresh activity through its full lifecycle, clicks views or calls its callbacks directly, then
 * checks the intents it launched and whether it is finishing. The chosen helper unwraps share
 * intents from the system chooser. The privacy test follows the launched intent into a second
 * activity to check its back control.
 */
package darwin.quotes.creator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeTest {

    /**
     * Rebuilt before every test by open, so state such as an expanded menu never carries over
     * between tests.
     */
    private DARWIN_Home home;

    @Before
    public void open() {
        home = Robolectric.buildActivity(DARWIN_Home.class).setup().get();
    }

    /**
     * Fails unless the next launched intent is a chooser, then returns the intent it wraps; this
     * also takes that intent off the shadow's queue.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void permissionGrantKeepsHomeOpenAndRefusalClosesIt() {
        // setup has already run the full start-up, so the permission request made then is recorded
        // by the time it is read here.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        String[] asked = request.requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        int ok = PackageManager.PERMISSION_GRANTED;
        // Case table: both granted under 101 keeps the activity open; code 7 is ignored even with
        // a denial; an empty result array under 101 finishes it, and so does one denial under 101.
        home.onRequestPermissionsResult(101, asked, new int[]{ok, ok});
        assertFalse(home.isFinishing());
        home.onRequestPermissionsResult(7, asked, new int[]{ok, PackageManager.PERMISSION_DENIED});
        assertFalse(home.isFinishing());
        home.onRequestPermissionsResult(101, asked, new int[0]);
        assertTrue(home.isFinishing());

        // A fresh instance is needed because home is already finishing and cannot show the denial
        // case on its own.
        DARWIN_Home other = Robolectric.buildActivity(DARWIN_Home.class).setup().get();
        other.onRequestPermissionsResult(101, asked, new int[]{ok, PackageManager.PERMISSION_DENIED});
        assertTrue(other.isFinishing());
    }

    @Test
    public void optionShowsAndHidesTheMenuButtons() {
        ImageView menu = home.findViewById(R.id.ivmore);
        int[] buttons = {R.id.ivshare, R.id.ivrate, R.id.ivprivacy};
        // getCreatedFromResId shows which drawable resource is displayed, so each click is checked
        // to swap menu for menu_h and back.
        assertEquals(R.drawable.menu, shadowOf(menu.getDrawable()).getCreatedFromResId());

        menu.performClick();
        for (int id : buttons) {
            assertEquals(VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals(R.drawable.menu_h, shadowOf(menu.getDrawable()).getCreatedFromResId());

        menu.performClick();
        for (int id : buttons) {
            assertEquals(GONE, home.findViewById(id).getVisibility());
        }
        assertEquals(R.drawable.menu, shadowOf(menu.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheStoreLink() {
        // The menu is opened first so that the share click can be checked to collapse it again.
        home.findViewById(R.id.ivmore).performClick();
        home.findViewById(R.id.ivshare).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=darwin.quotes.creator"));
        assertEquals(GONE, home.findViewById(R.id.ivshare).getVisibility());
    }

    @Test
    public void rateOpensTheMarketPage() {
        // No menu click is needed here because performClick runs the listener whatever the view's
        // visibility.
        home.findViewById(R.id.ivrate).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=darwin.quotes.creator", view.getDataString());
    }

    @Test
    public void privacyOpensThePolicyAndBackCloses() {
        home.findViewById(R.id.ivprivacy).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DARWIN_PrivacyPolicy.class.getName(), next.getComponent().getClassName());

        DARWIN_PrivacyPolicy policy = Robolectric.buildActivity(DARWIN_PrivacyPolicy.class, next).setup().get();
        TextView title = policy.findViewById(R.id.my_header_text);
        assertEquals("Privacy Policy", title.getText().toString());
        ((ViewGroup) title.getParent()).getChildAt(0).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void backLeavesTheApp() {
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
