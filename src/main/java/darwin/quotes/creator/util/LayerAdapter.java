/*
 * Shows a horizontal strip of bitmaps as layer thumbnails, each with a close icon. Taps on the
 * image area and on the icon are not handled here. They go to the OnResponse owner with the
 * position the cell was bound at. The adapter never changes its bitmap list, so selecting or
 * removing a layer is up to the owner. All sizes are scaled from the screen height and width
 * against a 1080x1920 reference.
 */
package darwin.quotes.creator.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import darwin.quotes.creator.R;

import java.util.ArrayList;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.MyViewHolder> {
    Context                                         context;
    ArrayList<Bitmap>                               bitmaps;
    int                                             width,height;
    /**
     * Called from both click handlers without a null check, so a listener must be passed in.
     */
    OnResponse                                      listener;

    /**
     * Both callbacks get the adapter position the cell was bound with.
     */
    public interface OnResponse{
        void onClick(int pos);
        void onDelete(int pos);
    }

    public LayerAdapter(Context context,  ArrayList<Bitmap> bitmaps, OnResponse res){
        this.context = context;
        this.bitmaps = bitmaps;
        this.listener = res;

        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // The outer cell, image area and close icon take 183, 170 and 52 parts of 1920 of the
        // screen height. On a 1920-high screen these are exactly those pixel sizes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height * 183/1920,height * 183/1920);
        // The left margin scales with width, but the top and bottom margins scale with height.
        params.setMargins(width * 10/1080, height * 10/1920, 0, height * 10/1920);
        holder.relmain.setLayoutParams(params);

        holder.relimage.getLayoutParams().width = height * 170/1920;
        holder.relimage.getLayoutParams().height = height * 170/1920;

        holder.ivclose.getLayoutParams().width = height * 52/1920;
        holder.ivclose.getLayoutParams().height = height * 52/1920;

        // The bitmap is set directly with no loading library, so the list must already hold
        // decoded bitmaps.
        holder.iv.setImageBitmap(bitmaps.get(i));

        holder.relimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image area reports a select, not the whole cell, so taps on the close
                // icon don't also select.
                listener.onClick(i);
            }
        });

        holder.ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete request goes to the owner, which must remove the bitmap and refresh
                // the adapter itself.
                listener.onDelete(i);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.layer_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout   relmain, relimage;
        ImageView iv,ivclose;

        public MyViewHolder(View v) {
            super(v);
            relmain = v.findViewById(R.id.rellayitem);
            iv = v.findViewById(R.id.ivlayeritem);
            ivclose = v.findViewById(R.id.ivclose);
            relimage = v.findViewById(R.id.relimagelay);
        }
    }
}
