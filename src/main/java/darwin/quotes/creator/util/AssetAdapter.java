package darwin.quotes.creator.util;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import darwin.quotes.creator.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class AssetAdapter extends RecyclerView.Adapter<AssetAdapter.MyViewHolder> {
    Context                                         context;
    String                                          folder;
    String[]                                        images;
    ArrayList<String>                               listImages;
    /**
     * Screen size in pixels, read once when the adapter is built; the bind step scales fixed
     * design numbers by these.
     */
    int                                             width,height;

    public AssetAdapter(Context context, String folder){
        this.context = context;
        this.folder = folder;
        try {
            // The list returns bare file names relative to the folder, so the folder is joined
            // back in when URIs are built.
            this.images = context.getAssets().list(folder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        listImages = new ArrayList<>(Arrays.asList(this.images));
        this.width = context.getResources().getDisplayMetrics().widthPixels;
        this.height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int i) {
        // The tile side comes from screen height with integer math, multiplying before dividing:
        // height 2400 gives 408000 / 1920 = 212 px. The margins use width instead.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(height * 170/1920,height * 170/1920);
        params.setMargins(width * 20/1080, width * 20/1080, 0, width * 20/1080);
        holder.relmain.setLayoutParams(params);

        // Position i indexes listImages, which keeps the order the asset list returned, so bound
        // tiles and getItem agree.
        Glide.with(context).load(Uri.parse("file:///android_asset/"+folder+"/"+listImages.get(i))).into(holder.iv);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.asset_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return listImages.size();
    }

    /**
     * This builds the same URI as onBindViewHolder, so the two must change together.
     */
    public Uri getItem(int i){
        return Uri.parse("file:///android_asset/"+folder+"/"+listImages.get(i));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout relmain;
        ImageView       iv;

        public MyViewHolder(View v) {
            super(v);
            iv = v.findViewById(R.id.iveffect);
            relmain = v.findViewById(R.id.releitem);
        }
    }
}
