/*
 * Builds a layered image editor screen: gallery pictures, typography stickers from assets and
 * typed text each become a full-size layer container added to relviews. The lists alview and
 * alviewBitmap run in parallel, one entry per layer, and feed LayerAdapter. currentView is the
 * layer that the opacity slider and the eraser toggle act on. Each toolbar handler taking a View
 * opens one panel, using hideAll so only one panel shows at a time. The background colour and
 * gradient are set on lcolorbg. option renders relmain to a saved bitmap and passes its path to
 * DARWIN_Preview.
 */
package darwin.quotes.creator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import darwin.quotes.creator.color.AmbilWarnaDialog;
import darwin.quotes.creator.customview.BrushImageView;
import darwin.quotes.creator.customview.TouchHandle;
import darwin.quotes.creator.customview.TouchImageView;
import darwin.quotes.creator.util.AssetAdapter;
import darwin.quotes.creator.util.Constant;
import darwin.quotes.creator.util.Helper;
import darwin.quotes.creator.util.LayerAdapter;
import darwin.quotes.creator.util.ListViewAdapter;
import darwin.quotes.creator.util.RecyclerTouchListener;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * onCreate must bind every view before forUI sizes them and before init attaches adapters and
 * listeners. The layer and opacity features depend on the shared fields below.
 */
public class DARWIN_Edit extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate, and used wherever a Context is needed, including in
     * anonymous listeners.
     */
    Context context;
    LinearLayout llayer, ltypo, ltext, ledittext, ltbtn;
    /**
     * Holds the layer containers in the order they were added. Index i here and index i in
     * alviewBitmap describe the same layer, and LayerAdapter positions index both lists.
     */
    ArrayList<View> alview = new ArrayList<>();
    /**
     * Holds layer thumbnails. An entry is appended only once the deferred capture in addView has
     * run, so for a moment this list can be one shorter than alview.
     */
    ArrayList<Bitmap> alviewBitmap = new ArrayList<>();
    ImageView ivlayer, ivdone;
    /**
     * Screen size from Helper. forUI scales every hard-coded size against a 1080 by 1920
     * reference.
     */
    int width, height;
    RelativeLayout relviews;
    RecyclerView rcvlayer;
    LinearLayout lcolorbg, lgradient;
    LinearLayout lopacity;
    SeekBar seekop;

    //TYPO
    RecyclerView rcvtypo;
    /**
     * Kept as a field so the typography click listener can look up the tapped item by position.
     */
    AssetAdapter tadapter;
    /**
     * Colour used by addText when rendering text. Only case 3 of applyToType changes it.
     */
    int tcolor = Color.BLACK;

    //Text
    ImageView ivtcolor, ivtstyle, ivtdone, ivtypo, ivtext;

    EditText ettext;
    Typeface externalFont;
    RelativeLayout relmain;

    ImageView ivgallery, ivcolor, ivgradient, iverase, ivopacity;
    ImageView upcolor, btmcolor;
    View vcolor, vgradient, verase, vopacity, vtypo, vtext, vlayer;

    LayerAdapter ladapter;

    /**
     * color is the last colour picked in any colour dialog and also seeds the next dialog. A
     * gcolor slot of 0 means that gradient end has not been chosen yet, which gapply checks.
     */
    int color = 0, gcolor[] = {0, 0};
    HorizontalScrollView hsv;
    /**
     * Static, so code outside this activity can read them. Both stay 0 until the runnable posted
     * in init runs.
     */
    public static int rWidth, rHeight;
    /**
     * The layer the opacity slider and eraser act on. It is null when nothing has been added yet
     * or after the selected layer is deleted.
     */
    View currentView;

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    int REQUEST_GALLERY = 101;

    /**
     * Wraps the base context with the Calligraphy library so its font handling applies to views
     * created by this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Fullscreen is set after the layout is inflated and only affects the window flags, not
        // the content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        context = DARWIN_Edit.this;
        ivlayer = findViewById(R.id.ivlayer);
        ivdone = findViewById(R.id.ivoption);
        lcolorbg = findViewById(R.id.linearcolorbg);
        lgradient = findViewById(R.id.lineargradient);
        relviews = findViewById(R.id.relelements);
        llayer = findViewById(R.id.linearlayers);
        rcvlayer = findViewById(R.id.rcvlayer);
        lopacity = findViewById(R.id.linearopacity);
        seekop = findViewById(R.id.seekopacity);
        ltypo = findViewById(R.id.lineartypo);
        rcvtypo = findViewById(R.id.rcvtypo);
        ltext = findViewById(R.id.lineartext);
        ettext = findViewById(R.id.ettext);
        relmain = findViewById(R.id.relmain);
        hsv = findViewById(R.id.hsview);

        ivgallery = findViewById(R.id.ivgallery);
        ivcolor = findViewById(R.id.ivbgcolor);
        ivgradient = findViewById(R.id.ivgradient);
        iverase = findViewById(R.id.iveraser);
        ivopacity = findViewById(R.id.ivopacity);
        ivtypo = findViewById(R.id.ivtypo);
        ivtext = findViewById(R.id.ivtext);

        vcolor = findViewById(R.id.vcolor);
        vgradient = findViewById(R.id.vgradient);
        verase = findViewById(R.id.veraser);
        vopacity = findViewById(R.id.vopacity);
        vtypo = findViewById(R.id.vtypo);
        vtext = findViewById(R.id.vtext);

        vlayer = findViewById(R.id.vlayer);

        upcolor = findViewById(R.id.ivupcolor);
        btmcolor = findViewById(R.id.ivbtmcolor);

        ledittext = findViewById(R.id.linearedit);
        ltbtn = findViewById(R.id.lineartbtn);

        ivtcolor = findViewById(R.id.ivcolor);
        ivtstyle = findViewById(R.id.ivfont);
        ivtdone = findViewById(R.id.ivdone);

        width = Helper.getWidth(context);
        height = Helper.getHeight(context);

        // forUI needs width and height from the two lines above. init runs after it, so listeners
        // only attach to views that are already sized.
        forUI();

        init();
    }

    /**
     * Scales each toolbar, indicator and button by multiplying before dividing, so integer
     * division loses less. On a 720 by 1280 screen, a tool icon gets 720*163/1080 = 108 px wide,
     * and the toolbar gets 1280*171/1920 = 114 px tall.
     */
    private void forUI() {

        hsv.getLayoutParams().height = height * 171 / 1920;

        // A single params object is shared by all seven tool icons, so a change here affects them
        // all.
        RelativeLayout.LayoutParams paramiv = new RelativeLayout.LayoutParams(width * 163 / 1080, height * 123 / 1920);
        paramiv.setMargins(width * 15 / 1080, 0, width * 15 / 1080, 0);
        paramiv.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivgallery.setLayoutParams(paramiv);
        ivcolor.setLayoutParams(paramiv);
        ivgradient.setLayoutParams(paramiv);
        iverase.setLayoutParams(paramiv);
        ivopacity.setLayoutParams(paramiv);
        ivtypo.setLayoutParams(paramiv);
        ivtext.setLayoutParams(paramiv);

        // The underline indicators are 8/1920 of the height tall, for example 8 px on a 1920
        // screen, and sit at the bottom centre of each tool cell.
        RelativeLayout.LayoutParams paramv = new RelativeLayout.LayoutParams(width * 174 / 1080, height * 8 / 1920);
        paramv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vcolor.setLayoutParams(paramv);
        vgradient.setLayoutParams(paramv);
        verase.setLayoutParams(paramv);
        vopacity.setLayoutParams(paramv);
        vtypo.setLayoutParams(paramv);
        vtext.setLayoutParams(paramv);

        lgradient.setPadding(0, height * 45 / 1920, 0, height * 45 / 1920);
        LinearLayout.LayoutParams paramub = new LinearLayout.LayoutParams(width * 320 / 1080, height * 80 / 1920);
        upcolor.setLayoutParams(paramub);
        btmcolor.setLayoutParams(paramub);
        // This later padding call replaces the one set a few lines above, so these values are what
        // lgradient ends up with.
        lgradient.setPadding(width * 20 / 1080, height * 60 / 1920, width * 20 / 1080, height * 60 / 1920);

        ltext.getLayoutParams().height = height * 195 / 1920;
        ledittext.setPadding(width * 30 / 1080, 0, width * 30 / 1080, 0);
        ltbtn.setPadding(0, 0, width * 40 / 1080, 0);

        // Both sides come from height, so these two text buttons stay square: 90 px on a 1920 high
        // screen.
        LinearLayout.LayoutParams paramtc = new LinearLayout.LayoutParams(height * 90 / 1920, height * 90 / 1920);
        ivtcolor.setLayoutParams(paramtc);
        ivtstyle.setLayoutParams(paramtc);

        LinearLayout.LayoutParams paramtd = new LinearLayout.LayoutParams(width * 220 / 1080, height * 80 / 1920);
        ivtdone.setLayoutParams(paramtd);
    }

    /**
     * Resets the layer lists and text field, records relviews' size and attaches the horizontal
     * list managers before setListeners creates the adapters.
     */
    private void init() {

        ivdone.setImageResource(R.drawable.btn_done);

        alview.clear();
        alviewBitmap.clear();

        ettext.setText("");

        // Posted so it runs on a later turn of the UI thread. Read right away, relviews would
        // still report 0 before its first layout.
        relviews.post(new Runnable() {
            @Override
            public void run() {
                rWidth = relviews.getWidth();
                rHeight = relviews.getHeight();
            }
        });

        rcvlayer.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcvtypo.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        setListeners();

    }

    /**
     * LayerAdapter gets the alviewBitmap list itself, so later add and remove calls on that list
     * show up after notifyDataSetChanged.
     */
    private void setListeners() {

        ladapter = new LayerAdapter(context, alviewBitmap, new LayerAdapter.OnResponse() {
            @Override
            public void onClick(int position) {
                alview.get(position).bringToFront();
                currentView = alview.get(position);

                seekop.setProgress((int) (currentView.getAlpha() * 100));

                // The cast holds because every entry in alview is a RelativeLayout made in
                // addView.
                ViewGroup vg = (ViewGroup) currentView;
                int count = vg.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (vg.getChildAt(i) instanceof TouchImageView) {
                        TouchImageView tiv = (TouchImageView) vg.getChildAt(i);
                        tiv.setEditable(false);
                    }
                }
            }

            @Override
            public void onDelete(int pos) {
                View view = alview.get(pos);
                try {
                    relviews.removeView(view);
                } catch (Exception e) {

                }
                alview.remove(pos);
                alviewBitmap.remove(pos);
                if (view == currentView) {
                    currentView = null;
                }
                ladapter.notifyDataSetChanged();
            }
        });
        rcvlayer.setAdapter(ladapter);

        seekop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (currentView != null) {
                    setViewAlpha(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tadapter = new AssetAdapter(context, Constant.typosticker);
        rcvtypo.setAdapter(tadapter);
        rcvtypo.addOnItemTouchListener(new RecyclerTouchListener(context, rcvtypo, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Strips the asset URI prefix so Helper gets a path relative to the assets folder.
                // For example, "/android_asset/typo/a.png" becomes "typo/a.png". The sticker is
                // then added as a new layer and the panel closes.
                String path = tadapter.getItem(position).getPath().replaceAll("/android_asset/", "");
                Helper.showLog("HHH", path);

                Bitmap bitmap = Helper.getBitmapFromAsset(context, path);
                addView(bitmap);
                hideAll();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Any progress below 16 is clamped to alpha 0.1, so a layer cannot be made fully invisible
     * this way. Otherwise Helper.nearestTen's result is divided by 100, so a value of 60 gives
     * alpha 0.6.
     */
    private void setViewAlpha(int progress) {
        if (progress < 16) {
            currentView.setAlpha(0.1f);
        } else {
            int value = Helper.nearestTen(progress);
            Helper.showLog("OOO", "prog : " + progress);

            float f = (float) value / 100;
            Helper.showLog("OOO", "value : " + f);

            currentView.setAlpha(f);
        }
    }

    /**
     * Acts as a toggle. A second tap closes the open layers panel, while a first tap closes every
     * other panel and then opens this one. gradient, opacity, typo and text follow the same
     * pattern.
     */
    public void layers(View v) {
        if (llayer.getVisibility() == View.VISIBLE) {
            llayer.setVisibility(View.GONE);
            vlayer.setVisibility(View.GONE);
        } else {
            hideAll();
            llayer.setVisibility(View.VISIBLE);
            vlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the toggles, this always opens the colour dialog, with transparency allowed and type
     * 0 meaning the background. vcolor is hidden again when that dialog is dismissed.
     */
    public void colorbg(View view) {
        hideAll();
        vcolor.setVisibility(View.VISIBLE);
        showColor(true, 0);
    }

    public void gradient(View v) {

        if (lgradient.getVisibility() == View.VISIBLE) {
            lgradient.setVisibility(View.GONE);
            vgradient.setVisibility(View.GONE);
        } else {
            hideAll();
            lgradient.setVisibility(View.VISIBLE);
            vgradient.setVisibility(View.VISIBLE);
        }
    }

    public void gallery(View view) {
        chooseImage();
    }

    /**
     * Flips the editable flag of the selected layer's TouchImageView and reports the new state in
     * a toast. The indicator is shown and hidden again within this same call.
     */
    public void erase(View view) {
        verase.setVisibility(View.VISIBLE);
        if (currentView != null) {
            ViewGroup vg = (ViewGroup) currentView;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                if (vg.getChildAt(i) instanceof TouchImageView) {
                    TouchImageView tiv = (TouchImageView) vg.getChildAt(i);
                    if (tiv.getEditable()) {
                        tiv.setEditable(false);
                        Helper.show(context, "Eraser Disabled");
                    } else {
                        tiv.setEditable(true);
                        Helper.show(context, "Eraser Enabled");
                    }
                }
            }
        } else {
            Helper.show(context, "No View is there for erase");
        }
        verase.setVisibility(View.GONE);
    }

    public void opacity(View v) {
        if (lopacity.getVisibility() == View.VISIBLE) {
            lopacity.setVisibility(View.GONE);
            vopacity.setVisibility(View.GONE);
        } else {
            hideAll();
            lopacity.setVisibility(View.VISIBLE);
            vopacity.setVisibility(View.VISIBLE);
        }
    }

    public void typo(View view) {
        if (ltypo.getVisibility() == View.VISIBLE) {
            ltypo.setVisibility(View.GONE);
            vtypo.setVisibility(View.GONE);
        } else {
            hideAll();
            ltypo.setVisibility(View.VISIBLE);
            vtypo.setVisibility(View.VISIBLE);
        }
    }

    public void text(View view) {
        if (ltext.getVisibility() == View.VISIBLE) {
            ltext.setVisibility(View.GONE);
            vtext.setVisibility(View.GONE);
        } else {
            hideAll();
            ltext.setVisibility(View.VISIBLE);
            vtext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Type 1 stores the gradient's top colour. endColor uses type 2 for the bottom colour, and
     * both then try gapply.
     */
    public void startColor(View v) {
        showColor(true, 1);
    }

    public void endColor(View v) {
        showColor(true, 2);
    }

    /**
     * Text colour uses type 3 and passes false for the transparent flag, unlike the background and
     * gradient pickers.
     */
    public void textColor(View v) {
        showColor(false, 3);
    }

    /**
     * Shows a font list sized to 900/1080 of the width and 1180/1920 of the height. Picking an
     * entry stores the name in the static Constant.fontname and loads "fonts/<name>.ttf" from
     * assets. That typeface becomes the edit field's font and is kept in externalFont for addText.
     */
    public void textFont(View v) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.font_dialog, null, false);

        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(view);

        ListView lv = view.findViewById(R.id.spinlist);
        ImageView ivclose = view.findViewById(R.id.ivclose);
        RelativeLayout reltitle = view.findViewById(R.id.reltitle);

        LinearLayout lmain = view.findViewById(R.id.lineardialog);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width * 900 / 1080, height * 1180 / 1920);
        param.gravity = Gravity.CENTER;
        lmain.setLayoutParams(param);

        LinearLayout.LayoutParams paramt = new LinearLayout.LayoutParams(width * 900 / 1080, height * 125 / 1920);
        reltitle.setLayoutParams(paramt);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(width * 65 / 1080, width * 65 / 1080);
        param1.setMargins(0, 0, width * 50 / 1080, 0);
        param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param1.addRule(RelativeLayout.CENTER_VERTICAL);
        ivclose.setLayoutParams(param1);
        ivclose.setPadding(0, 0, 0, 0);

        lv.setAdapter(new ListViewAdapter(context, Constant.font));

        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Constant.fontname = Constant.font[i];
                externalFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + Constant.fontname + ".ttf");
                ettext.setTypeface(externalFont);
                dialog.dismiss();

            }
        });

        dialog.show();

    }

    public void textDone(View view) {
        addText();
        hideAll();
    }

    /**
     * Opens the colour dialog seeded with the last picked colour. On OK the colour is stored in
     * the shared field and routed by type through applyToType. Because color is shared, the next
     * dialog of any type starts from that choice.
     */
    public void showColor(boolean transparent, final int type) {

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, transparent, color,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int col) {
                        color = col;

                        applyToType(type);

                        dialog.getDialog().dismiss();
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        dialog.getDialog().dismiss();
                    }
                });
        dialog.setTitle("Pick a Color");
        dialog.show();

        // The dismiss listener is set after show, so it fires on both OK and cancel. Only the
        // background type needs its indicator hidden here.
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (type == 0) {
                    vcolor.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * The type codes are 0 for the background fill, 1 and 2 for the gradient's top and bottom
     * colours, and 3 for the text colour. Any other value does nothing.
     */
    private void applyToType(int type) {
        switch (type) {
            case 0:
                lcolorbg.setBackgroundColor(color);
                vcolor.setVisibility(View.GONE);
                break;
            case 1:
                gcolor[0] = color;
                gapply();
                break;
            case 2:
                gcolor[1] = color;
                gapply();
                break;
            case 3:
                tcolor = color;
                break;
        }
    }

    /**
     * Waits until both ends are set, since 0 marks an unset slot. Then it closes the gradient
     * panel and replaces lcolorbg's background with a top-to-bottom linear gradient.
     */
    public void gapply() {
        if (gcolor[0] == 0 || gcolor[1] == 0) {
            Helper.show(context, "Please select both darwin.quotes.creator.color");
        } else {
            lgradient.setVisibility(View.GONE);
            vgradient.setVisibility(View.GONE);

            // TOP_BOTTOM puts gcolor[0] at the top.
            GradientDrawable gr = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gcolor);
            gr.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            lcolorbg.setBackground(gr);
        }
    }

    public void chooseImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, the picked image's URI comes from the returned Intent and is
                // added as a new layer.
                Uri selectedImage = data.getData();
                addView(selectedImage);
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, "Cancelled image load", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Sorry! Failed to load image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Renders the whole editor area relmain, not just the layers, to a bitmap. It saves the bitmap
     * through Helper, sets Constant.from to 0 and passes the saved path to DARWIN_Preview under
     * the key "path".
     */
    public void option(View v) {
        Bitmap bitmap = Helper.getBitmap(relmain);
        String path = Helper.saveBitmap(context, bitmap);

        Constant.from = 0;
        Intent i = new Intent(context, DARWIN_Preview.class);
        i.putExtra("path", path);
        startActivity(i);
    }

    public void back(View v) {
        onBackPressed();
    }

    /**
     * Calls finish after the default back handling, so this activity closes even if the default
     * handling does not close it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * This hides every tool panel and indicator. lcolorbg is left as it is.
     */
    public void hideAll() {
        lgradient.setVisibility(View.GONE);
        llayer.setVisibility(View.GONE);
        lopacity.setVisibility(View.GONE);
        ltypo.setVisibility(View.GONE);
        ltext.setVisibility(View.GONE);

        vcolor.setVisibility(View.GONE);
        vgradient.setVisibility(View.GONE);
        verase.setVisibility(View.GONE);
        vopacity.setVisibility(View.GONE);
        vtypo.setVisibility(View.GONE);
        vtext.setVisibility(View.GONE);
        vlayer.setVisibility(View.GONE);
    }

    /**
     * Builds one layer: a full-size container whose TouchImageView sits under a BrushImageView,
     * since later children draw on top. TouchHandle receives the container, both children and the
     * image URI. The new layer becomes currentView, and its thumbnail is captured later. The
     * Bitmap overload does the same with a bitmap source.
     */
    public void addView(Uri uri) {
        final RelativeLayout rel = new RelativeLayout(context);
        TouchImageView tiv = new TouchImageView(context);
        BrushImageView biv = new BrushImageView(context);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rel.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        tiv.setLayoutParams(param2);
        biv.setLayoutParams(param2);

        tiv.setEditable(false);

        // Sets BrushImageView's offset to 0 and redraws it before the view joins the container.
        biv.offset = 0;
        biv.invalidate();

        rel.addView(tiv);
        rel.addView(biv);
        new TouchHandle(context, rel, tiv, biv, uri);

        relviews.addView(rel);

        currentView = rel;

        // The thumbnail capture is posted so it runs on a later turn of the UI thread, after
        // relviews has received the new container. Until then alviewBitmap has no entry for this
        // layer, while alview below gets its entry right away.
        relviews.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Helper.getBitmap(rel);
                alviewBitmap.add(bitmap);
                ladapter.notifyDataSetChanged();
            }
        });
        alview.add(rel);

        // A new layer starts at alpha 1.0, so the slider moves to 100. If that changes the slider
        // value, the listener passes it through setViewAlpha to the new layer.
        seekop.setProgress((int) (currentView.getAlpha() * 100));
    }

    public void addView(Bitmap bitmap) {
        final RelativeLayout rel = new RelativeLayout(context);
        TouchImageView tiv = new TouchImageView(context);
        BrushImageView biv = new BrushImageView(context);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rel.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        tiv.setLayoutParams(param2);
        biv.setLayoutParams(param2);

        tiv.setEditable(false);

        biv.offset = 0;
        biv.invalidate();

        rel.addView(tiv);
        rel.addView(biv);
        new TouchHandle(context, rel, tiv, biv, bitmap);

        relviews.addView(rel);

        currentView = rel;

        relviews.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Helper.getBitmap(rel);
                alviewBitmap.add(bitmap);
                ladapter.notifyDataSetChanged();
            }
        });
        alview.add(rel);

        seekop.setProgress((int) (currentView.getAlpha() * 100));

    }

    /**
     * Empty input only shows a message. Otherwise the text is rendered with the chosen typeface
     * and tcolor, added as a layer through the Bitmap overload, and the field is cleared for the
     * next entry.
     */
    private void addText() {
        String text = ettext.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            Bitmap text_bitmap = Helper.getTextBitmap(text, externalFont, tcolor);
            addView(text_bitmap);
            ettext.setText("");
        } else {
            Helper.show(context, "No text to add");
        }
    }

}
