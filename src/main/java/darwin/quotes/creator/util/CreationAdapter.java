/*
 * Shows images stored on the device, given as file paths, in a grid of square thumbnails with
 * rounded corners that Glide loads. The adapter keeps the caller's path list itself rather than a
 * copy, so changes the caller makes to that list are what the adapter counts and binds. Tile size,
 * padding and corner radius are all scaled from the screen width against a 1080-pixel reference.
 */
package darwin.quotes.creator.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import darwin.quotes.creator.R;

import java.io.File;
import java.util.ArrayList;

public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.MyViewHolder> {
    Context                                         context;
    ArrayList<String>                               paths;
    int                                             width,height;

    public CreationAdapter(Context context,  ArrayList<String> paths){
        this.context = context;
        this.paths = paths;

        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {

        // The existing layout params are edited in place. The tile is 504/1080 of the screen
        // width, so width 720 gives 362880 / 1080 = 336 px per side.
        holder.lmain.getLayoutParams().height = width * 504/1080;
        holder.lmain.getLayoutParams().width = width * 504/1080;

        // Padding is 6/1080 of the width. Integer division truncates, so width 720 gives 4 px.
        int padd = width * 6/1080;
        holder.lmain.setPadding(padd,padd,padd,padd);

        // A radius of 10/1080 of the width gives 13 px on a 1440-wide screen.
        int cradius = width * 10/1080;
        holder.iv.setCornerRadius(cradius);

        Glide.with(context).load(new File(paths.get(i))).into(holder.iv);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.creation_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iv;
        LinearLayout     lmain;

        public MyViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.xyz);
            lmain = v.findViewById(R.id.linearmyc);
        }
    }
}
