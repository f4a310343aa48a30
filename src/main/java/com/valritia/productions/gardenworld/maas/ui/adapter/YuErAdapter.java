/*
 * Lists articles, with each row showing a Glide-loaded thumbnail, the title, the formatted update
 * time and the read count. getView reuses rows through a ViewHolder stored in the view's tag. It
 * sets all four fields on every bind, so recycled rows never keep the previous row's content.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.YuRrListIInfo;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class YuErAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<YuRrListIInfo> datas;
    /**
     * One formatter is shared by all rows. It uses the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//时间转化时的格式


    public YuErAdapter(ArrayList<YuRrListIInfo> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A layout is inflated and its views are looked up only when no recycled row is passed in.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_infomation, null);
            holder.img_consult = (ImageView) convertView.findViewById(R.id.img_consult);
            holder.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.tvreadnum = (TextView) convertView.findViewById(R.id.tvreadnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        Glide.with(context)
                .load(PssUrlConstants.DOWNLOAD_IMG+ datas.get(position).getImg())
                .placeholder(R.drawable.food_loading)
                .error(R.drawable.food_loading)
                .crossFade()
                .into(holder.img_consult);

        holder.topic_name.setText(datas.get(position).getTitle());
        // updateTime must be a numeric string of epoch milliseconds, or parseLong throws. For
        // example, "86400000" formats as 1970-01-02 00:00:00 in UTC.
        long time = Long.parseLong(datas.get(position).getUpdateTime());
        holder.tvDate.setText(dateFormat.format(time));
        // A read count of "12" shows as "12阅读". An empty count clears the text so a recycled row
        // does not show an old number.
        if (!StringUtils.isEmpty(datas.get(position).getReadnum())) {
            holder.tvreadnum.setText(datas.get(position).getReadnum() + "阅读");
        } else {
            holder.tvreadnum.setText("");
        }

        return convertView;
    }

    class ViewHolder {
        ImageView img_consult;
        TextView topic_name;
        TextView tvDate;
        TextView tvreadnum;
    }
}
