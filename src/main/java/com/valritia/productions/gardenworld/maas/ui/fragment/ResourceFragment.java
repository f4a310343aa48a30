/*
 * Resource home tab that sets the title and routes taps on six entries. Five of them open a story
 * category or information screen with a "tag" extra naming the section; the sixth opens the video
 * screen.
 */
package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.VideoActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseFragment;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

/**
 * 首页"资源"：故事儿歌、育儿知识、宝宝识物、知识储备和视频的入口
 */
public class ResourceFragment extends BaseFragment implements View.OnClickListener {

	public ResourceFragment() {
		super(R.layout.fragment_resource);
	}

	@Override
	protected void initFragment() {
		super.initFragment();
		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		tvTitle.setText("资源");
		// All six ids must exist in fragment_resource, or findViewById returns null and setting
		// the listener fails.
		int[] ids = { R.id.imgStory, R.id.layMusic, R.id.lay_zy, R.id.lay_ye, R.id.lay_pm, R.id.layVideo };
		// The fragment is the single listener, and onClick tells the entries apart by view id.
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void loadFragment() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgStory) {
			startWithTag(StoryCateActivity.class, "jdgs"); // 经典故事
		} else if (id == R.id.layMusic) {
			startWithTag(StoryCateActivity.class, "jdeg"); // 经典儿歌
		} else if (id == R.id.lay_zy) {
			startWithTag(StoryCateActivity.class, "zscb"); // 知识储备
		} else if (id == R.id.lay_ye) {
			startWithTag(HealthInformationFragment.class, "yezs"); // 育儿知识
		} else if (id == R.id.lay_pm) {
			startWithTag(HealthInformationFragment.class, "bbsw"); // 宝宝识物
		} else if (id == R.id.layVideo) {
			// 视频课堂按当前班级查询
			if (baseApplication.getGradeClass() == null) {
				CommonTools.showShortToast(getActivity(), "没有管理的班级");
			} else {
				startActivity(VideoActivity.class);
			}
		}
	}

	/**
	 * This uses Fragment's own startActivity(Intent), because the base-class overload that takes a
	 * Class cannot carry the tag extra.
	 */
	private void startWithTag(Class<?> cls, String tag) {
		Intent intent = new Intent(getActivity(), cls);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}
}
