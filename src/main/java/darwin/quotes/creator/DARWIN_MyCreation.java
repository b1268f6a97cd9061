/*
 * Lists the images saved in a folder named after the app on external storage, shows them in a
 * two-column grid, and opens a tapped image in the preview screen. The folder scan runs on a
 * background AsyncTask each time the screen resumes, so a change such as a deletion made in the
 * preview shows up on return. The aldata list is shared by the task, the adapter and the click
 * listener. It is filled off the UI thread, then read by onPostExecute and by tap handling, which
 * maps a grid position back to a file path.
 */
package darwin.quotes.creator;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import darwin.quotes.creator.util.Constant;
import darwin.quotes.creator.util.CreationAdapter;
import darwin.quotes.creator.util.Helper;
import darwin.quotes.creator.util.RVGridSpacing;
import darwin.quotes.creator.util.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DARWIN_MyCreation extends AppCompatActivity {

    TextView header, tvnothing;
    ImageView ivmore;
    ProgressBar pbar;
    RecyclerView rcv;

    CreationAdapter adapter;
    /**
     * Holds the absolute paths of the listed files in the order listFiles returned them, so each
     * index matches a grid position.
     */
    ArrayList<String> aldata = new ArrayList<>();
    Context context;
    int width, height;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = DARWIN_MyCreation.this;

        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        rcv = findViewById(R.id.rcvcreation);
        pbar = findViewById(R.id.pbar);
        tvnothing = findViewById(R.id.tvnothing);

        width = Helper.getWidth(context);
        height = Helper.getHeight(context);

        forUI();

        init();
    }

    private void forUI() {

    }

    private void init() {

        header.setText(R.string.creation);
        // INVISIBLE rather than GONE keeps the hidden button's space in the header.
        ivmore.setVisibility(View.INVISIBLE);

        aldata.clear();

        rcv.setLayoutManager(new GridLayoutManager(context, 2));
        // The gap between grid cells is scaled from a 1080-wide design: 24 px on a 1080-wide
        // screen, and 720*24/1080 = 16 px on a 720-wide one.
        int spacing = (width * 24 / 1080);
        // The decoration and the touch listener are added once here, not in onResume, so repeated
        // resumes do not stack extra spacing or duplicate click handling.
        rcv.addItemDecoration(new RVGridSpacing(2, spacing, true));
        rcv.addOnItemTouchListener(new RecyclerTouchListener(context, rcv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                String path = aldata.get(position);
                // Marks the preview as opened from this list, so its back action returns here
                // instead of starting the home screen.
                Constant.from = 1;
                Intent i = new Intent(context, DARWIN_Preview.class);
                i.putExtra("path", path);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, including the first one after onCreate, keeps the grid in
        // step with the folder's contents.
        new LoadTask().execute();
    }

    public void loadImages() {

        String root = Environment.getExternalStorageDirectory().toString();
        // The folder is the external storage root joined with the app name string.
        String path = root + "/" + context.getResources().getString(R.string.app_name);
        File f = new File(path);
        File[] list = f.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read. In that case
        // nothing is added and the empty message is shown.
        if (list != null) {
            for (File file : list) {
                aldata.add(file.getAbsolutePath());
            }
        }
    }

    public class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is cleared on the UI thread before the background work starts, because
            // loadImages only appends. Without this, each resume would duplicate the entries.
            aldata.clear();
            rcv.setVisibility(View.GONE);
            tvnothing.setVisibility(View.GONE);
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter is built on each load because the list has been cleared and refilled.
            if (aldata.size() > 0) {
                adapter = new CreationAdapter(context, aldata);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
            } else {
                tvnothing.setVisibility(View.VISIBLE);
            }
            pbar.setVisibility(View.GONE);
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
