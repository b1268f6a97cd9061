/*
 * Shows one saved image at full size, with buttons to share or delete it. The file path comes from
 * the intent extra "path". The static Constant.from, read once in init, decides where back goes: 0
 * starts the home screen, and any other value returns to the previous screen, which is the
 * creations list when that list set the value to 1. The image is decoded at once but scaled only
 * after the preview container has been laid out.
 */
package darwin.quotes.creator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import darwin.quotes.creator.util.Constant;
import darwin.quotes.creator.util.Helper;

import java.io.File;
import java.lang.reflect.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DARWIN_Preview extends AppCompatActivity {

    /**
     * from keeps the value Constant.from had when this screen opened, so later changes to the
     * static field do not affect this screen's back action.
     */
    int width, height, from;

    Context context;

    TextView header;
    ImageView ivmore, iv, ivshare, ivdelete;
    RelativeLayout relpreview;
    Bitmap bitmap;
    LinearLayout lbtn;

    String path;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = DARWIN_Preview.this;

        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        relpreview = findViewById(R.id.relpreview);
        iv = findViewById(R.id.ivpreview);
        lbtn = findViewById(R.id.linearbtn);
        ivshare = findViewById(R.id.ivshare);
        ivdelete = findViewById(R.id.ivdelete);

        width = Helper.getWidth(context);
        height = Helper.getHeight(context);

        forUI();

        init();

    }

    private void forUI() {

        lbtn.getLayoutParams().height = (height * 171/1920);

        LinearLayout.LayoutParams paramiv = new LinearLayout.LayoutParams((width * 163/1080),(height * 123/1920));
        ivshare.setLayoutParams(paramiv);
        ivdelete.setLayoutParams(paramiv);

    }

    private void init() {

        header.setText(R.string.preview);
        ivmore.setVisibility(View.INVISIBLE);

        from = Constant.from;
        path = getIntent().getStringExtra("path");

        bitmap = BitmapFactory.decodeFile(path);

        // post delays the scaling until after the first layout pass, when relpreview has its real
        // size; run any earlier, getWidth and getHeight would both return 0.
        relpreview.post(new Runnable() {
            @Override
            public void run() {
                bitmap = Helper.getBitmapResize(context, bitmap, relpreview.getWidth(), relpreview.getHeight());
                iv.setImageBitmap(bitmap);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void delete(View v) {
        try {
            File file = new File(path);
            if (file.exists()) {
                // The file is deleted only if it still exists; when from is 1, going back returns
                // to the creations list, which reloads on resume and so drops the removed file.
                file.delete();
            }
            onBackPressed();
        } catch (Exception e) {
        }
    }

    public void share(View v) {
        Helper.shareImage(context, path);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        if (from == 0) {
            // NEW_TASK starts the home screen as a new entry, and finish removes this screen, so
            // pressing back from home does not return to the preview.
            Intent i = new Intent(context, DARWIN_Home.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
