/*
 * Runs the app's start screen: it asks for storage read and write access on launch, sizes each
 * image button as a fraction of the screen, and sends taps to the editor, the saved-creations
 * list, sharing, rating or the privacy page. The share, rate and privacy buttons form a pop-out
 * menu whose open or closed state lives only in ivshare's visibility, which option reads and
 * showAll and hideAll set. onCreate must look up every view and read the screen size before forUI
 * runs, because forUI uses both.
 */
package darwin.quotes.creator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import darwin.quotes.creator.util.Helper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DARWIN_Home extends AppCompatActivity {

    ImageView ivlogo,ivline,ivstart,ivcreation,ivshare,ivmenu,ivrate,ivpp;
    Context context;

    /**
     * Tags the storage permission request so that onRequestPermissionsResult can ignore results
     * that belong to other requests.
     */
    int REQUEST_CODE = 101;
    /**
     * Screen size in pixels from Helper, read once in onCreate; forUI scales every size from these
     * two values.
     */
    int width,height;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = DARWIN_Home.this;

        ivlogo = findViewById(R.id.ivlogo);
        ivline = findViewById(R.id.ivline);
        ivstart = findViewById(R.id.ivstart);
        ivcreation = findViewById(R.id.ivcreation);
        ivshare = findViewById(R.id.ivshare);
        ivmenu = findViewById(R.id.ivmore);
        ivrate = findViewById(R.id.ivrate);
        ivpp = findViewById(R.id.ivprivacy);

        width = Helper.getWidth(context);
        height = Helper.getHeight(context);

        checkPermissions();
        forUI();
        init();

    }

    private void forUI() {

        // Sizes are drawn for a 1080 x 1920 design and scaled to this screen, and multiplying
        // before dividing keeps integer precision: on a 720 x 1280 screen the logo is 720*756/1080
        // = 504 px wide and 1280*843/1920 = 562 px high.
        LinearLayout.LayoutParams paramlo = new LinearLayout.LayoutParams((width * 756/1080),(height * 843/1920));
        paramlo.setMargins(0,(height * 110/1920),0,0);
        ivlogo.setLayoutParams(paramlo);

        LinearLayout.LayoutParams paramli = new LinearLayout.LayoutParams((width * 683/1080),(height * 80/1920));
        paramli.setMargins(0,(height * 56/1920),0,(height * 56/1920));
        ivline.setLayoutParams(paramli);

        // Edits the existing layout params in place instead of replacing them, so whatever params
        // type the parent layout created is kept.
        ivstart.getLayoutParams().width = (width * 740/1080);
        ivstart.getLayoutParams().height = (height * 243/1920);

        LinearLayout.LayoutParams paramc = new LinearLayout.LayoutParams((width * 740/1080),(height * 243/1920));
        paramc.setMargins(0,(height * 41/1920),0,0);
        ivcreation.setLayoutParams(paramc);

        // Both sides use the height ratio, so the menu button stays square whatever the screen's
        // aspect ratio.
        LinearLayout.LayoutParams paramm = new LinearLayout.LayoutParams((height * 112/1920),(height * 112/1920));
        paramm.setMargins(0,(height * 45/1920),(width * 40/1080),0);
        ivmenu.setLayoutParams(paramm);

        // The three menu items share one params object, so they get the same size and margins.
        LinearLayout.LayoutParams paramm2 = new LinearLayout.LayoutParams((height * 112/1920),(height * 112/1920));
        paramm2.setMargins(0,(height * 30/1920),(width * 40/1080),0);
        ivshare.setLayoutParams(paramm2);
        ivrate.setLayoutParams(paramm2);
        ivpp.setLayoutParams(paramm2);


    }

    private void init() {
        // The screen starts with the pop-out menu closed.
        hideAll();
    }

    public void start(View v){
        // Closing the menu before leaving means it is closed when the user comes back to this
        // screen.
        hideAll();
        startActivity(new Intent(context, DARWIN_Edit.class));
    }

    public void creation(View v){
        hideAll();
        startActivity(new Intent(context, DARWIN_MyCreation.class));
    }

    public void option(View v){
        // The share button's visibility is the menu's only open state, so each tap flips it.
        if(ivshare.getVisibility() == View.VISIBLE){
            hideAll();
        }else{
            showAll();
        }
    }

    public void share(View v){
        Helper.share(context);
        hideAll();
    }

    public void rate(View v){
        Helper.rate(context);
        hideAll();
    }

    public void privacy(View v){
        startActivity(new Intent(context, DARWIN_PrivacyPolicy.class));
        hideAll();
    }

    //showing others buttons when need comes
    public void showAll(){
        ivshare.setVisibility(View.VISIBLE);
        ivrate.setVisibility(View.VISIBLE);
        ivpp.setVisibility(View.VISIBLE);
        ivmenu.setImageResource(R.drawable.menu_h);
    }

    //hiding others buttons
    public void hideAll(){
        ivshare.setVisibility(View.GONE);
        ivrate.setVisibility(View.GONE);
        ivpp.setVisibility(View.GONE);
        ivmenu.setImageResource(R.drawable.menu);
    }

    //checking permissions
    private void checkPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Runtime permission requests exist from API 23, the first level above LOLLIPOP_MR1; older
        // versions grant permissions at install time, so onSuccess is called at once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {

            // An empty result array means the request was cancelled. That case and any single
            // denial both close the screen, so it stays open only when every requested permission
            // was granted.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
                onSuccess();
            } else {
                finish();
            }
        }
    }

    public void onSuccess() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one in the task, so backing out of
        // the home screen exits the app's stack.
        finishAffinity();
    }
}
