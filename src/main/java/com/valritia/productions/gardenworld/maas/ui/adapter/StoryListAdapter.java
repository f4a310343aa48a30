/*
 * Binds story entries, held as maps, to rows showing a cover, a name, an update date, an episode
 * count, an author, a video or audio icon, a suitable age and a play count. The cover is fetched
 * through the activity's Universal Image Loader, and every other field is read from the map by
 * key. setDataList copies the given entries into the adapter's own list and refreshes the view.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryListActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 故事列表 */
public class StoryListAdapter extends BaseAdapter {
   
	private StoryListActivity context;
	private List<HashMap<String, Object>> dataList;
	/**
	 * Formats "createtime" as year-month-day; DateFormat.format accepts a Date or a Number of
	 * milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public StoryListAdapter(StoryListActivity context) {
		super();
		this.context = context;
		dataList = new ArrayList<HashMap<String, Object>>();
		imageLoader = context.getImageLoader();
		// Covers are cached on disk only; a failed load shows ic_error rather than the loading
		// image.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defaulting)   // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.defaulting) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.ic_error) // 设置图片加载或解码过程中发生错误显示的图片	
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_storylist, null);
			holder.imgStory = (ImageView) convertView.findViewById(R.id.imgStory);
			holder.tvStoryname = (TextView) convertView.findViewById(R.id.tvStoryname);
			holder.tvUpdatetime = (TextView) convertView.findViewById(R.id.tvUpdatetime);
			holder.tvSets = (TextView) convertView.findViewById(R.id.tvSets);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvWatchAge = (TextView) convertView.findViewById(R.id.tvWatchAge);
			holder.tvWatchtimes = (TextView) convertView.findViewById(R.id.tvWatchtimes);
			holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
		   convertView.setTag(holder);   
	} else {
		holder = (Holder) convertView.getTag();
	}
		// The cover URL is the download prefix followed by the entry's "img" value.
		imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"),holder.imgStory, options);
		holder.tvStoryname.setText((String)dataList.get(position).get("name"));
		// A null "createtime" leaves the text blank, so no "更新于:" label shows.
		if(dataList.get(position).get("createtime")==null){
			holder.tvUpdatetime.setText("");
		}else{
			holder.tvUpdatetime.setText("更新于:"+dateFormat.format(dataList.get(position).get("createtime")));
		}
		// Example: number 12 renders as "全12集".
		holder.tvSets.setText("全"+dataList.get(position).get("number")+"集");
		// A recycled row may have the author hidden, so visibility is set in both branches.
		if(StringUtils.isEmpty((String)dataList.get(position).get("author"))){
			holder.tvAuthor.setVisibility(View.GONE);
		}else{
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText("作者:"+(String)dataList.get(position).get("author"));
		}
		// Only "sp" shows the video icon; any other type shows the music icon, and type must be
		// non-null.
		if(dataList.get(position).get("type").equals("sp")){
			holder.imgType.setImageResource(R.drawable.story_video);
		}else{
			holder.imgType.setImageResource(R.drawable.story_music);
		}
		// The "ages" value is inserted as it is, for example 3 renders as "适合3岁观看".
		holder.tvWatchAge.setText("适合"+dataList.get(position).get("ages")+"岁观看");
		holder.tvWatchtimes.setText(dataList.get(position).get("playtimes")+"次播放");
		return convertView;
	}
	
	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<HashMap<String, Object>> dataList) {
		// Old entries are removed before the new ones are copied in, so the adapter never mixes
		// two lists.
		if(this.dataList!=null && this.dataList.size()>0){
			this.dataList.clear();
		}
		for(HashMap<String, Object> item : dataList){
			this.dataList.add(item);
		}
		// Unlike direct edits through getDataList, this refreshes the rows at once.
		this.notifyDataSetChanged();
	}

	class Holder {
		ImageView imgStory;
		TextView tvStoryname;
		TextView tvUpdatetime;
		TextView tvSets;
		TextView tvAuthor;
		TextView tvWatchAge;
		TextView tvWatchtimes;
		ImageView imgType;
	}

}
