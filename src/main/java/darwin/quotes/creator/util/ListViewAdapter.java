/*
 * Fills a ListView with font choices. Each row shows the same string resource, drawn in the
 * typeface loaded from assets/fonts/<name>.ttf, so the rows preview the fonts. getItem returns the
 * font name at a position. Margins and padding scale with screen width against a 1080-pixel
 * reference.
 */
package darwin.quotes.creator.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import darwin.quotes.creator.R;

public class ListViewAdapter extends BaseAdapter{
    Context context;
    /**
     * Each entry is a bare font file name without folder or extension. The folder and ".ttf" are
     * added when loading.
     */
    String arr[];
    int width, height;


    public ListViewAdapter(Context context, String[] arr) {
        this.context = context;
        this.arr = arr;
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getCount() {
        return arr.length;
    }

    @Override
    public Object getItem(int i) {
        return arr[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers must tell rows apart by position or by getItem.
        return 0;
    }

    @Override
    public View getView(int i, View recycledView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.text_item, viewGroup, false);

        TextView tv = row.findViewById(R.id.tvitem);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The vertical margin is 13/1080 of the width, and the padding is 20/1080. Width 720 gives
        // 8 px and 13 px after truncation.
        params.setMargins(0, (width * 13)/1080, 0, (width * 13)/1080);
        tv.setLayoutParams(params);
        tv.setPadding((width * 20)/1080, (width * 20)/1080, (width * 20)/1080, (width * 20)/1080);


        // The entry "Serif" would load fonts/Serif.ttf, so each name must match a file in
        // assets/fonts.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"+arr[i]+".ttf");
        tv.setTypeface(typeface);
        // The text is identical on every row; only the typeface differs.
        tv.setText(R.string.selfont);
        return row;
    }
}
