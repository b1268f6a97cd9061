/*
 * Activity that shows the privacy layout full screen, sets the shared header's title to the
 * privacy text and hides the header's option icon.
 */
package darwin.quotes.creator;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the app's privacy policy.
 */
public class DARWIN_PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((TextView) findViewById(R.id.my_header_text)).setText(R.string.privacy);
        findViewById(R.id.ivoption).setVisibility(View.INVISIBLE);
    }

    /**
     * Takes a View so that a layout's onClick attribute can name it, and returns just as the Back
     * key does.
     */
    public void back(View v) {
        onBackPressed();
    }
}
