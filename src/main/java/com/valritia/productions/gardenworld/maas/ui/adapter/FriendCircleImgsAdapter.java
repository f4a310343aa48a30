/*
 * Shows thumbnails for a list of image URL strings, each cell sized from the hosting activity's
 * width value and filled by Glide. Views are recycled through a Holder kept as the view's tag.
 * Tapping a thumbnail starts ShowImageViewOne with the whole URL list and the tapped index. The
 * holder's position field is the state shared between getView and the click listener.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.activity.ShowImageViewOne;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.util.ArrayList;

public class FriendCircleImgsAdapter extends BaseAdapter {

    private ArrayList<String> imgUrls;
    private BaseActivity activity;

    public FriendCircleImgsAdapter(ArrayList<String> imgUrls, BaseActivity activity) {
        this.imgUrls = imgUrls;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so no views are requested.
        return imgUrls == null ? 0 : imgUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;

        // The listener and layout params are set up only when a view is first inflated, and
        // recycled views keep them.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
            holder = new Holder();
            holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);

            // The cell is a third of getmScreenWidth() wide and a quarter of it high, so 1080
            // gives 360 by 270. The same params object goes to both the image and the text view.
            FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(activity.getmScreenWidth() / 3, activity.getmScreenWidth() / 4);
            holder.imgContentItem.setLayoutParams(paramsItemImg);
            holder.tvMore.setLayoutParams(paramsItemImg);

            // The listener reads holder.position at click time, so a recycled view opens the index
            // it currently shows.
            holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ShowImageViewOne.class);
                    intent.putExtra("index", holder.position);
                    intent.putExtra("flag", "1");
                    Bundle mBundle = new Bundle();
                    try{
                        // If either exception is thrown while building or starting the intent, a
                        // short toast appears instead.
                        mBundle.putStringArrayList("lsUrl", imgUrls);
                        intent.putExtras(mBundle);
                        activity.startActivity(intent);
                    }catch (IndexOutOfBoundsException e){
                        CommonTools.showShortToast(activity, "图片加载错误001，请刷新");
                    }catch (NullPointerException e){
                        CommonTools.showShortToast(activity, "图片加载错误002，请刷新");
                    }

                }
            });

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // This must be set on every bind, whether the view is new or recycled, or a click would
        // send the earlier item's index.
        holder.position = position;

        // The placeholder colour shows until loading finishes, and centerCrop fills the fixed-size
        // cell.
        Glide.with(activity).load(imgUrls.get(position)).centerCrop().placeholder(R.color.gainsboro).crossFade().into(holder.imgContentItem);


        return convertView;
    }

    class Holder {
        ImageView imgContentItem;
        TextView tvMore;
        int position;
    }

}
