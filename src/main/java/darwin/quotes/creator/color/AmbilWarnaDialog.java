/*
 * Builds an alert dialog around the color_dialog layout, whose bars edit a color as hue,
 * saturation and value, with an alpha bar when transparency is allowed. The start color is split
 * into bar positions, and one shared listener repaints the swatch from getColor whenever a bar
 * moves. OK hands getColor to the caller's listener, and Cancel or cancelling the dialog reports
 * onCancel. The dialog is made once in the constructor; show, setTitle and getDialog all act on
 * that same instance.
 */
package darwin.quotes.creator.color;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import darwin.quotes.creator.R;

/**
 * The editor's color picker: a swatch over seek bars for hue, saturation and value, and for alpha
 * when the color may be transparent.
 */
public class AmbilWarnaDialog {

    /**
     * Callbacks for the two ways the dialog ends: onOk gets the color the bars give, and onCancel
     * gets no color.
     */
    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);

        void onCancel(AmbilWarnaDialog dialog);
    }

    /**
     * When false, the alpha bar is hidden and getColor always returns an opaque color.
     */
    private final boolean transparent;
    private final View swatch;
    private final SeekBar hue, saturation, value, alpha;
    private final AlertDialog dialog;

    public AmbilWarnaDialog(Context context, boolean transparent, int color, final OnAmbilWarnaListener listener) {
        this.transparent = transparent;
        View view = LayoutInflater.from(context).inflate(R.layout.color_dialog, null);
        swatch = view.findViewById(R.id.swatch);
        hue = view.findViewById(R.id.seekhue);
        saturation = view.findViewById(R.id.seeksaturation);
        value = view.findViewById(R.id.seekvalue);
        alpha = view.findViewById(R.id.seekalpha);

        // The bars open on the given color: hue in degrees, saturation and value in percent.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Rounding to whole bar steps can shift the color slightly. Opaque red, 0xFFFF0000, opens
        // as hue 0, saturation 100, value 100 and alpha 255.
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        value.setProgress(Math.round(hsv[2] * 100));
        alpha.setProgress(Color.alpha(color));
        alpha.setVisibility(transparent ? View.VISIBLE : View.GONE);

        // One listener serves all four bars; it ignores which bar moved and repaints from all of
        // them.
        SeekBar.OnSeekBarChangeListener update = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        for (SeekBar bar : new SeekBar[]{hue, saturation, value, alpha}) {
            bar.setOnSeekBarChangeListener(update);
        }
        // The setProgress calls ran before the listener was attached, so the swatch is painted
        // here once for the start color.
        swatch.setBackgroundColor(getColor());

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The color is read from the bars at the moment OK is pressed.
                        listener.onOk(AmbilWarnaDialog.this, getColor());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back, or any other cancel of the dialog, reaches onCancel as the Cancel
                    // button does.
                    @Override
                    public void onCancel(DialogInterface d) {
                        listener.onCancel(AmbilWarnaDialog.this);
                    }
                })
                .create();
    }

    /**
     * The color the bars give; opaque unless the dialog lets it be transparent.
     */
    private int getColor() {
        float[] hsv = {hue.getProgress(), saturation.getProgress() / 100f, value.getProgress() / 100f};
        // Worked example: bars at 200, 80 and 90 give HSVToColor(255, {200, 0.8, 0.9}) on an
        // opaque dialog. A transparent dialog uses the alpha bar's progress instead of 255.
        return Color.HSVToColor(transparent ? alpha.getProgress() : 255, hsv);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void show() {
        dialog.show();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
