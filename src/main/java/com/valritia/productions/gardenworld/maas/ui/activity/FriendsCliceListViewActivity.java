/*
 * Local video picker. It shows one of two static video lists already filled by the calling screen,
 * with a title and a Glide thumbnail for each entry, and returns the tapped video's file path as
 * "imagepath" with RESULT_OK. The list must be filled before this screen opens, because it is read
 * once in initViews.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.entity.VideoInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * 选择本地视频：列出调用页面扫描到的视频(allVideoList)，点选后返回 imagepath(视频路径)
 */
public class FriendsCliceListViewActivity extends BaseActivity {
	private ListView listview;
	private List<VideoInfo> videos;

	public FriendsCliceListViewActivity() {
		super(R.layout.activity_friendsclicelicevideo);
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText("本地视频");
		listview = (ListView) findViewById(R.id.listview);
		videos = "1".equals(getIntent().getStringExtra("ToDoTaskFriendsVideoActivity"))
				? ToDoTaskFriendsVideoActivity.allVideoList : AddRecordActivity.allVideoList;
		listview.setAdapter(new CommonAdapter<VideoInfo>(this, videos, R.layout.item_friendsclicelistview) {
			@Override
			public void convert(ViewHolder holder, VideoInfo t) {
				holder.setText(R.id.name, t.getTitle());
				ImageView img = holder.getView(R.id.img);
				// Glide decodes the thumbnail from the video file at the entry's path, cropped to
				// fill the view.
				Glide.with(context).load(new File(t.getPath())).centerCrop().into(img);
			}
		});
	}

	@Override
	protected void initEvents() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Uses the same list object the adapter shows, so the position maps to the tapped
				// row.
				data.putExtra("imagepath", videos.get(position).getPath());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	public void onBackBtn(View v) {
		finish();
	}
}
