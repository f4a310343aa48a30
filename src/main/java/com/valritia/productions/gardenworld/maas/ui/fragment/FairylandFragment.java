package com.valritia.productions.gardenworld.maas.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.components.UpdateManager;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.AnnounCementInfo;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.entity.UrlInfo;
import com.valritia.productions.gardenworld.maas.ui.activity.AttendanceActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ChatParentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ClassManagerMentActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.CoursemanageActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.DrawLibraryOtherActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.EvaluationChooseActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FoodBookActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.FriendCircleActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.HealthInformationFragment;
import com.valritia.productions.gardenworld.maas.ui.activity.HomeSchoolCommunicationActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.MsgMainActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PersonAttActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookManagerActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.RanklistActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.StoryCateActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.SystemSetActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.ToDoTaskActivity;
import com.valritia.productions.gardenworld.maas.ui.adapter.CircleTransform;
import com.valritia.productions.gardenworld.maas.ui.dialog.DirPopWindows;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FairylandFragment extends Fragment implements
		ViewPager.OnPageChangeListener,DirPopWindows.DirPopWindowsListener {
	private BaseApplication baseApplication;
	private TextView tvName;
	private TextView tvNurseryName;
	private TextView tvDuty;
	private TextView tvReplace;
	private TextView pending;
	private ImageView ivHead;
	private ViewPager vp;
	private ArrayList<ImageView> dot;
	private static ViewPagerAdapter vpAdapter;
	private List<View> views;
	// 当前页面的编码
	private int currentIndex;
	private ImageView[] dots;
	private TextView homeflag;
	private TextView tvMsgFlag;
	private TextView tvCleFlag;
	private DirPopWindows windows;
	private List<AnnounCementInfo> info;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fairyland, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(baseApplication==null)
			baseApplication = (BaseApplication) getActivity().getApplication();
		getPublicResources();
		getToken(baseApplication.getAppNum());// 更新融云token
		
		views = new ArrayList<View>();
		info=new ArrayList<AnnounCementInfo>();
		// 初始化引导页视图列表
		getActivity().getLayoutInflater();
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View adpater_main_func = mInflater.inflate(
				R.layout.adpater_main_func, null);
		View adpater_main_func_2 = mInflater.inflate(
				R.layout.adpater_main_func_2, null);

		initview(adpater_main_func, adpater_main_func_2);

		views.add(adpater_main_func);
		views.add(adpater_main_func_2);
		// 初始化adapter
		vp = (ViewPager) view.findViewById(R.id.viewpage);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		// 初始化底部小点
		initDots(view);

		// 初始化文件
		createFile();

		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SystemSetActivity.class);
				startActivity(intent);
			}
		});
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvNurseryName = (TextView) view.findViewById(R.id.tvNurseryName);
		tvDuty = (TextView) view.findViewById(R.id.tvDuty);
		tvReplace = (TextView) view.findViewById(R.id.tvReplace);
		pending = (TextView) view.findViewById(R.id.pending);
		pending.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), ToDoTaskActivity.class);
				startActivity(intent);
			}
		});
		tvReplace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MessageDialog.selectGradeClass(getActivity(),
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {

								initGradeInfo();
							}
						});
			}
		});

		tvName.setText(baseApplication.getUserNickName());
		tvNurseryName.setText(BaseApplication.getNkName());
		Picasso.with(getActivity())
				.load(PssUrlConstants.DOWNLOAD_IMG + baseApplication.getUserHeadImg())
				.placeholder(R.drawable.name).error(R.drawable.name)
				.transform(new CircleTransform()).into(ivHead);

		if (baseApplication.getGradeClassList() == null
				|| baseApplication.getGradeClassList().size() == 0) {
			getGrade();
		} else {

			if (baseApplication.getGradeClassList().size() > 1) {
				tvReplace.setVisibility(View.VISIBLE);
			} else {
				tvReplace.setVisibility(View.INVISIBLE);
			}
			tvDuty.setText(baseApplication.getGradeClass().getGcName() + "\t"
					+ baseApplication.getGradeClass().getDuty());
		}
		RongIM.getInstance().setOnReceiveUnreadCountChangedListener(
				new RongIM.OnReceiveUnreadCountChangedListener() {

					@Override
					public void onMessageIncreased(int count) {
						if (count > 0) {
							homeflag.setVisibility(View.VISIBLE);
						} else {
							homeflag.setVisibility(View.GONE);
						}
						vpAdapter.notifyDataSetChanged();
					}
				}, Conversation.ConversationType.PRIVATE);
		getNotice();
		initEvents();
	}

	private void initview(View adpater_main_func, View adpater_main_func_2) 
	{
		 homeflag=(TextView)adpater_main_func.findViewById(R.id.homeflag);
		tvMsgFlag = (TextView) adpater_main_func.findViewById(R.id.tvMsgFlag);
		tvCleFlag = (TextView) adpater_main_func.findViewById(R.id.tvCleFlag);

		int adpater_main_func_img[] = { R.id.ivMsg, R.id.ivCle, R.id.ivAtt,
				R.id.ivPh, R.id.ivCur, R.id.ivOne, R.id.ivPer, R.id.ivSet };
		int adpater_main_func_2_img[] = { R.id.ivMsg1, R.id.ivOne1,
				R.id.ivCur1 };

		List<ImageView> main_func = new ArrayList<ImageView>();
		for (int i = 0; i < adpater_main_func_img.length; i++) {
			main_func.add((ImageView) adpater_main_func
					.findViewById(adpater_main_func_img[i]));
		}

		List<ImageView> main_func_2 = new ArrayList<ImageView>();
		for (int i = 0; i < adpater_main_func_2_img.length; i++) {
			main_func_2.add((ImageView) adpater_main_func_2
					.findViewById(adpater_main_func_2_img[i]));
		}

		// main_func 下 8个
		// 德育成长
		main_func.get(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), MsgMainActivity.class);
				getActivity().startActivityForResult(intent, 1);
			}
		});

		// 亲子圈
		main_func.get(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(),
						FriendCircleActivity.class);
				startActivity(intent);
			}
		});
		// 与家长沟通
		main_func.get(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				clickRongIm();
			}
		});
		// 营养菜谱
		main_func.get(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(), FoodBookActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 课程管理
		main_func.get(4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(),
						CoursemanageActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 学生考勤
		main_func.get(5).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(),
						AttendanceActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// 评价管理
		main_func.get(6).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(),
						EvaluationChooseActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// 通讯录
		main_func.get(7).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}
				Intent intent = new Intent(getActivity(),
						PhoneBookManagerActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// main_func_2下3个
		// 班级管理
		main_func_2.get(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}

				Intent intent = new Intent(getActivity(),
						ClassManagerMentActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 宝宝考勤
		main_func_2.get(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}

				Intent intent = new Intent(getActivity(),
						PersonAttActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// 画廊
		main_func_2.get(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (baseApplication.getGradeClassList() == null
						|| baseApplication.getGradeClassList().size() == 0) {
					CommonTools.showShortToast(getActivity(), "没有管理的班级");
					return;
				}

				Intent intent = new Intent(getActivity(),
						DrawLibraryOtherActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();

		getPendingCount();
		getReminderInfo();

	}

	/**
	 * 初始化小点
	 */
	private void initDots(View v) {
		ImageView img_dot_ = (ImageView) v.findViewById(R.id.img_dot_);
		ImageView other_img_dot = (ImageView) v.findViewById(R.id.other_img_dot);
		dot = new ArrayList<ImageView>();
		dot.add(img_dot_);
		dot.add(other_img_dot);
	}

	/**
	 * This method will be invoked when the current page is scrolled, either as
	 * part of a programmatically initiated smooth scroll or a user initiated
	 * touch scroll.
	 * 
	 * @param arg0
	 *            Position index of the first page currently being displayed.
	 *            Page position+1 will be visible if positionOffset is nonzero.
	 * @param arg1
	 *            Value from [0, 1) indicating the offset from the page at
	 *            position.
	 * @param arg2
	 *            Value in pixels indicating the offset from position.
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * This method will be invoked when a new page becomes selected.
	 * 
	 * @param position
	 *            Position index of the new selected page.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i <= dot.size() - 1; i++) {
			if (i == position) {
				dot.get(i).setImageResource(R.drawable.hs_dot_red);
			} else {
				dot.get(i).setImageResource(R.drawable.hs_dot_white);
			}

		}
	}

	/**
	 * Called when the scroll state changes. Useful for discovering when the
	 * user begins dragging, when the pager is automatically settling to the
	 * current page, or when it is fully stopped/idle.
	 * 
	 * @param arg0
	 *            The new scroll state.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	private class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> view;

		public ViewPagerAdapter(List<View> view) {
			this.view = view;
		}

		@Override
		public int getCount() {
			return view.size();
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		/**
		 * 实例化一个对象
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(view.get(position));
			return view.get(position);
		}

		/**
		 * 销毁一个对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(view.get(position));
		}

	}

	protected void initEvents() {
		// 初始化版本更新器
		UpdateManager upmgr = new UpdateManager(this.getActivity());
		upmgr.checkUpdate();
		PushManager.getInstance().initialize(
				BaseApplication.getInstance());
	}

	/**
	 * 初始化文件
	 */
	private void createFile() {
		// 相机文件保存的文件夹
		File file = new File(Constants.CAMERAIMG);
		if (!file.exists()) {
			file.mkdirs();
		}
		// 压缩后图片的文件夹
		File file1 = new File(Constants.COMPRESSIMG);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		// 缓存图片文件夹
		File file2 = new File(Constants.BASE_IMAGE_CACHE);
		if (!file2.exists()) {
			file2.mkdirs();
		}
		// 存储图片的文件夹
		File file3 = new File(Constants.OTHERIMG);
		if (!file3.exists()) {
			file3.mkdirs();
		}
		// 存储音频的文件夹
		File file4 = new File(Constants.AUDIOPATH);
		if (!file4.exists()) {
			file4.mkdirs();
		}
		// 存储录音文件的文件夹
		File file5 = new File(Constants.RECORDPATH);
		if (!file5.exists()) {
			file5.mkdirs();
		}
	}

	/**
	 * 获取班级信息
	 */
	private void getGrade() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("empid", baseApplication.getUserId_2());
		new Thread() {
			@Override
			public void run() {

				super.run();
				try {
					WebserviceResponse result = Webservice
							.request("415", map);
					BindList bindlist = result
							.getConcreteDataObject(BindList.class);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.obj = bindlist;
					mHandler.sendMessage(msg);

				} catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 3;
					mHandler.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * 和黑板上显示的提醒消息
	 */
	private void getReminderInfo() {

		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {

				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();

				mHandler.sendMessage(msg);

			}

			@Override
			public void onFailure(String error, String messageStr) {

			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);

		HttpClientUtil.asyncPost(PssUrlConstants.GETREMINDER, params,
				responseHandler);
	}

	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					
					Map<String, String> map = JSONObject.parseObject(msg.obj.toString(),
							Map.class);
					if (map.get("#1001") != null && !"".equals(map.get("#1001"))) {

						int mindata = Integer
								.parseInt(map.get("#1001").split(",")[0]);
						if (mindata > 0) {
							tvMsgFlag.setVisibility(View.VISIBLE);
						} else {
							tvMsgFlag.setVisibility(View.GONE);
						}
					}
					if (map.get("1006") != null && !"".equals(map.get("1006"))) {
						int mindata = Integer
								.parseInt(map.get("1006").split(",")[0]);
						if (mindata > 0) {
							tvCleFlag.setVisibility(View.VISIBLE);
						} else {
							tvCleFlag.setVisibility(View.GONE);
						}
					}
					vpAdapter.notifyDataSetChanged();
				}
				break;
			case 2:// 获取班级信息成功
				if (msg.obj != null) {
					BindList bindList = (BindList) msg.obj;
					if (bindList.size() == 0) {
						return;
					}
					List<GradeClassItem> gcList = new ArrayList<GradeClassItem>();
					for (int i = 0; i < bindList.size(); i++) {
						BindItem bindItem = bindList.get(i);
						gcList.add(new GradeClassItem(bindItem.get("gc_id")
								.toString(), bindItem.get("gc_name").toString(),
								bindItem.get("duty_name").toString()));
					}
					if (gcList.size() > 0) {
						baseApplication.setGradeClassList(gcList);
						baseApplication.setGradeClass(gcList.get(0));
					}
					if (gcList.size() > 1) {
						tvReplace.setVisibility(View.VISIBLE);
					} else {
						tvReplace.setVisibility(View.INVISIBLE);
					}
					tvDuty.setText(gcList.get(0).getGcName() + "\t"
							+ gcList.get(0).getDuty());
				}
				break;
			// 获取班级信息失败
			case 3:
				CommonTools.showShortToast(getActivity(), "获取班级信息失败");
				break;
			case 4:
				windows=new DirPopWindows(getActivity(),info.get(0).getImg());
				windows.showAtLocation(ivHead, Gravity.CENTER,
						0, 0);
				windows.setImageOnClickListener(FairylandFragment.this);
				break;
			}

		}
	};

	public static class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("messagemaas")) {
			}

		}
	}

	/**
	 * 切换班级后更新画面
	 */
	public void initGradeInfo() {
		tvDuty.setText(baseApplication.getGradeClass().getGcName() + "\t"
				+ baseApplication.getGradeClass().getDuty());
	}

	/**
	 * 获取待办件
	 */
	private void getPendingCount() {
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {

				pending.setText("[" + data.getDataContent() + "]");

			}

			@Override
			public void onFailure(String error, String messageStr) {

			}
		};

		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);

		HttpClientUtil.asyncPost(PssUrlConstants.TASKCOUNT, params,
				responseHandler);
	}
	private long firstTime = 0;

	/**
	 * 首页公告
	 */
	public void getNotice() {
		LoadDatahandler datahandler=new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				if(!"[]".equals(data.getDataContent()))
				{
					info = JSONArray.parseArray(data.getDataContent(),
							AnnounCementInfo.class);
					Message msg=new Message();
					msg.arg1=4;
					mHandler.sendMessage(msg);
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(getActivity(), message);
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("acc_id", baseApplication.getUserId_2());
		params.add("type", "maas");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), datahandler,
				false);

		HttpClientUtil.asyncPost(PssUrlConstants.Notice, params,
				responseHandler);
		
	}

	/**
	 * 将指定首页公告关闭掉
	 */
	private void destoryNotice() {
		LoadDatahandler loadHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(getActivity(), messageStr);
			}
		};

		RequestParams params = new RequestParams();
		params.add("acc_id", baseApplication.getUserId_2());
		params.add("notice_id", info.get(0).getId() + "");
		params.add("type", "maas");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);

		HttpClientUtil.asyncPost(PssUrlConstants.DESTORYNOTICE, params,
				responseHandler);
	}

	/**
	 * 点击公告图片的操作
	 */
	@Override
	public void imageOnclick() {
		if(info.size()!=0)
		{
			destoryNotice();
			clickimage();
		}
	}
	public void clickimage() {
		windows.dismiss();
		int id=0;
		try {
			id=Integer.parseInt(info.get(0).getFuncId());
		} catch (Exception e) {
		}
		if (baseApplication.getGradeClassList() == null
				|| baseApplication.getGradeClassList().size() == 0) {
			CommonTools.showShortToast(getActivity(), "没有班级");
			return;
		}
		Intent intent=null;
		switch (id) {
		//德育成长
		case 1001:
			
			intent = new Intent(getActivity(), MsgMainActivity.class);
			startActivity(intent);
			break;
		//亲子圈
	    case 1002:
	    	
	    	intent = new Intent(getActivity(), FriendCircleActivity.class);
	    	intent.putExtra("redmincounts", "0");
	    	startActivity(intent);
		break;
        //与家长沟通
	    case 1003:
	    
	    	intent = new Intent(getActivity(), ChatParentActivity.class);
	    	startActivity(intent);
		break;
        //课程管理
	    case 1004:
	    	
	    	intent = new Intent(getActivity(), CoursemanageActivity.class);
	    	startActivity(intent);
		break;
        //营养菜谱
	    case 1005:
	    	
	    	intent = new Intent(getActivity(), FoodBookActivity.class);
	    	startActivity(intent);
		break;
        //学生考勤
	    case 1006:
	    	intent = new Intent(getActivity(), AttendanceActivity.class);
	    	startActivity(intent);
		break;
        //评价管理
	    case 1007:
	    	intent = new Intent(getActivity(), EvaluationChooseActivity.class);
	    	startActivity(intent);
		break;
        //通讯录
	    case 1008:
	    	intent = new Intent(getActivity(), PhoneBookManagerActivity.class);
	    	startActivity(intent);
		break;
        //班级管理
	    case 1009:
	    	intent = new Intent(getActivity(), ClassManagerMentActivity.class);
	    	startActivity(intent);
		break;
        //健康信息
	    case 1010:
	    	intent = new Intent(getActivity(), HealthInformationFragment.class);
	    	startActivity(intent);
		break;
        //育儿小常识
	    case 1011:
	    	
	    	intent = new Intent(getActivity(), StoryCateActivity.class);
			intent.putExtra("tag", "zscb");
			startActivity(intent);
		break;
        //画廊
	    case 1012:
	    	
	    	intent = new Intent(getActivity(), DrawLibraryOtherActivity.class);
	    	startActivity(intent);
		break;
        //排行榜
	    case 1013:
	    	intent = new Intent(getActivity(), RanklistActivity.class);
	    	startActivity(intent);
		break;
        //宝宝出勤
	    case 1014:
	    	intent = new Intent(getActivity(), PersonAttActivity.class);
	    	startActivity(intent);
		break;
		default:
			break;
		}
	}
	/**
	 * 获取公共资源
	 */
	public void getPublicResources() {
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						
						if(!StringUtils.isEmpty(data.getDataContent()))
						{
							UrlInfo url = JSONArray.parseObject(
									data.getDataContent(),
									UrlInfo.class);
							if(url.getImg()!=null)
							{
								PssUrlConstants.DOWNLOAD_IMG = url.getImg()+"/GW_RES/static/";
							}
							if(url.getUservideo()!=null)
							{
								Constants.DOWNLOAD_VIDEO = url.getUservideo()+"/GW_RES/static/";
							}
						}
						
						
						
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(getActivity(), message);
					}
				},false);

		HttpClientUtil.asyncPost(
				PssUrlConstants.RDSERVER, params,
				responseHandler);
	}
	/**
	 * 获取融云token
	 */
	public void getToken(String appnum)
	{
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("rycate",
				FairylandFragment.this.getResources().getString(R.string.rycate));
		params.add("ouid", BaseApplication.getOuId());
		params.add("thirdaccount", baseApplication.getUserId_2());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {

						if (data.getDataContent() != null
								&& !"".equals(data.getDataContent())) {
							FairylandFragment.this.token = data.getDataContent();
							initRongIM(token);

						}
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(getActivity(), message);
					}
				}, false);

		HttpClientUtil.asyncPost(
				PssUrlConstants.NKTOKEN, params,
				responseHandler);
	}

	private String token;

	/**
	 * 打开家校沟通，token 为空时提示并重新获取
	 */
	public void clickRongIm() {
		if (!StringUtils.isEmpty(token)) {
			Intent intent = new Intent(getActivity(),
					HomeSchoolCommunicationActivity.class);
			startActivity(intent);
		} else {
			CommonTools.showShortToast(getActivity(), "请重试");
			// 从新获取token
			getToken(baseApplication.getAppNum());
		}

	}
	/**
	 * 连接融云
	 */
	public void initRongIM(String token) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {

			/**
			 * Token 错误
			 */
			@Override
			public void onTokenIncorrect() {

			}

			/**
			 * 连接融云成功
			 * 
			 * @param userid
			 *            当前用户 id
			 */
			@Override
			public void onSuccess(String userid) {

			}

			/**
			 * 连接融云失败
			 * 
			 * @param errorCode
			 *            错误码
			 */
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {

			}
		});

	}

	
	
}
