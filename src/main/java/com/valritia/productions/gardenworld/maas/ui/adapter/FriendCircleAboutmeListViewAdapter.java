/*
 * Lists entries from a JSONArray. Each entry holds an "exchange" id and an "exchangecomment"
 * array. The first comment in that array supplies the head image, sender name, date and text, and
 * an optional second comment is shown as a colored reply line. getView caches child views in a
 * ViewItemHolder on first inflation, parses the entry at that position, and wires the detail link
 * to open FriendCircleItemActivity with the exchange id and the first comment's id.
 * GlideCircleTransform, an inner Glide transformation, crops head images to a circle through
 * ImageTool.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maas.utils.DateFormatUtil;

import java.util.Date;

public class FriendCircleAboutmeListViewAdapter extends BaseAdapter {
    private JSONArray datas;
    private Context context;
    public FriendCircleAboutmeListViewAdapter (Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circleaboutme, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.ivhead=(ImageView) convertView.findViewById(R.id.ivhead);
            viewItemHolder.tvName=(TextView) convertView.findViewById(R.id.tvName);
            viewItemHolder.tvDate=(TextView) convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvComment=(TextView) convertView.findViewById(R.id.tvComment);
            viewItemHolder.tvDetail=(TextView) convertView.findViewById(R.id.tvDetail);
            viewItemHolder.tvMaincomment=(TextView) convertView.findViewById(R.id.tvMaincomment);


            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }

        // Each entry must carry a non-empty exchangecomment array, because index 0 is read without
        // a size check.
        JSONObject itemdata = datas.getJSONObject(position);
        final JSONArray comments = itemdata.getJSONArray("exchangecomment");
        final String exchangeid = itemdata.getString("exchange");
        final String exchangeCommentid = comments.getJSONObject(0).getString("id");

        // headUrl stays empty when pubAccount or its img is missing. The load URL is then just the
        // DOWNLOAD_IMG prefix, and defult_head shows as the placeholder.
        String headUrl = "";
        try {
            headUrl = comments.getJSONObject(0).getJSONObject("pubAccount").getString("img");
        }catch (Exception e) {
            //无头像
        }
        // crossFade animates the change from placeholder to loaded image, and the circle crop
        // comes from GlideCircleTransform below.
        Glide.with(context).load(PssUrlConstants.DOWNLOAD_IMG + headUrl)
                .centerCrop().transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).placeholder(R.drawable.defult_head).crossFade().into(viewItemHolder.ivhead);
        viewItemHolder.tvName.setText(comments.getJSONObject(0).getString("sendername"));
        // sendTime is read as epoch milliseconds for java.util.Date and formatted with the
        // CHINA_TIME pattern.
        viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(new Date(comments.getJSONObject(0).getLong("sendTime")), CommonEnumConstants.DateFormatEnum.CHINA_TIME));

        viewItemHolder.tvComment.setText(comments.getJSONObject(0).getString("content"));

        if(comments.size() > 1) {
            viewItemHolder.tvMaincomment.setVisibility(View.VISIBLE);
            // Builds sender + two-character label + marker + receiver + ":" + marker + content.
            // The first span runs from 0 to two characters before the first marker, covering only
            // the sender name. The second span runs from the first marker to the second, covering
            // the receiver and colon. For example, sender "A", receiver "B" and content "hi" end
            // as "A" + label + "B:hi", with "A" and "B:" colored.
            String comment_ = comments.getJSONObject(1).getString("sendername") + "回复" + ":cl1.87*&%"  + comments.getJSONObject(1).getString("receivername") + ":" + ":cl1.87*&%" + comments.getJSONObject(1).getString("content");
            SpannableStringBuilder ss = new SpannableStringBuilder(comment_);
            ss.setSpan(new ForegroundColorSpan(0xff104E8B), 0, comment_.indexOf(":cl1.87*&%") - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xff104E8B), comment_.indexOf(":cl1.87*&%"), comment_.lastIndexOf(":cl1.87*&%"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each replace deletes the first remaining marker. SpannableStringBuilder shifts the
            // spans with the text, so the colored ranges still cover the names after both markers
            // are gone.
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            viewItemHolder.tvMaincomment.setText(ss);
        } else {
            // GONE hides the reply line for single-comment entries and clears one left visible by
            // a recycled row.
            viewItemHolder.tvMaincomment.setVisibility(View.GONE);
        }

        // Re-set on every bind so the listener captures this entry's exchangeid and
        // exchangeCommentid rather than those of the row's previous entry.
        viewItemHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FriendCircleItemActivity.class);
                intent.putExtra("exchange_id", exchangeid);
                intent.putExtra("exchange_comment_id", exchangeCommentid);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated.
     */
    class ViewItemHolder {
        ImageView ivhead;
        TextView tvName;
        TextView tvDate;
        TextView tvComment;
        TextView tvMaincomment;
        TextView tvDetail;
        TextView tvCopy;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, while getItem returns null for every position.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        // Reports zero rows while datas is null or empty.
        return datas != null && datas.size() != 0 ? datas.size() : 0;
    }

    public JSONArray getDatas() {
        return datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }


    /**
     * A Glide BitmapTransformation that returns ImageTool's circle version of the source bitmap.
     * It ignores the pool and the requested output size. getId returns the class name, so every
     * instance shares one identity for Glide's cache.
     */
    public class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }

        @Override public String getId() {
            return getClass().getName();
        }
    }

}
