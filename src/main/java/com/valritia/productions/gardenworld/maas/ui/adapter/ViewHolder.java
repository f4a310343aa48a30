/*
 * Wraps one inflated list-item row and caches its child views by id, so an adapter can fill rows
 * without repeated lookups. Callers go through get(), which inflates a new row when no recycled
 * view is passed, or else takes the holder stored in that view's tag and updates its position. The
 * setter methods find children through getView, then set text, images, bitmaps or a click
 * listener. The two URL loaders fetch images through Picasso from a base download address, and
 * only one applies a circle transform.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.squareup.picasso.Picasso;

public class ViewHolder {

    private SparseArray<View> mViews;
    private View convertView;
    private Context context;
    private int position;

    public ViewHolder(Context context, ViewGroup parent, int position,int rlayout) {
        this.context = context;
        this.position = position;
        mViews = new SparseArray<View>();
        convertView = LayoutInflater.from(context).inflate(rlayout, parent,false);
        // get() reads this tag back from a recycled view, so without it recycling would yield a
        // null holder.
        convertView.setTag(this);
    }

    /**
     * A non-null convertView must come from this class, or the tag cast fails; rlayout is ignored
     * when recycling.
     */
    public static ViewHolder get(Context context, ViewGroup parent, int position,int rlayout,View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, position,rlayout);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Recycled rows serve new positions, but their cached child views stay valid because
            // the row layout is the same.
            holder.position = position;
        }
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getposition() {
        return position;
    }

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails where the result is
     * assigned; a null lookup is cached and retried next call.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView textview = getView(viewId);
        textview.setText(text);
    }

    public void setEditText(int viewId, String text) {
        EditText edit = getView(viewId);
        edit.setText(text);
    }

    public void setImagereSource(int viewId, int resId) {
        ImageView imageview = getView(viewId);
        imageview.setImageResource(resId);
    }

    public void setImagereurl(int viewId, String url) {
        ImageView imageview = getView(viewId);
        // An empty URL skips loading, so the view keeps whatever image it already shows.
        if (!"".equals(url)) {
            Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+url)
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.name)
                    .error(R.drawable.name)
                    .into(imageview);
        }


    }

    public void setBitMapImageView(int viewId, Bitmap bitmap) {
        ImageView imageview = getView(viewId);
        imageview.setImageBitmap(bitmap);
    }

    //设置不裁剪成圆形的图片
    public void setImagereurlNoCrile(int viewId, String url) {
        ImageView imageview = getView(viewId);
        if (!"".equals(url)) {
            Picasso.with(context).load(PssUrlConstants.DOWNLOAD_IMG+url)
                    .placeholder(R.drawable.name)
                    .error(R.drawable.name)
                    .into(imageview);
        }


    }

    public void Onclick(int viewId) {
        TextView textview = getView(viewId);
        // Each call replaces any listener previously set on that view.
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "文本监听成功", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
