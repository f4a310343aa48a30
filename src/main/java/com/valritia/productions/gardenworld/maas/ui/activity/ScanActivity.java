/*
 * Takes a scanned code and a mode flag from the launching intent and lists what the server returns
 * for them. Modes 1 and 3 fetch the class's pending records for that code, and mode 2 fetches book
 * details. Each request runs on a background thread that Base64-decodes the reply and posts it to
 * one Handler, whose message codes 1 to 5 decide how lists, adapters, the popup and the loading
 * dialog change. Pending records can be confirmed row by row, and book rows lead to a popup of the
 * class's children for a borrow request. The list callbacks, the popup and the handler share the
 * fields datas, scaninfo, scaninfoposition and child.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.ChildDetailInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryScanInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 扫描图书
 */
public class ScanActivity extends BaseActivity implements OnClickListener {
	private ListView listview;
	/**
	 * Records from service "1803", filled in handler case 1; case 3 removes a row from here by
	 * position once a confirm succeeds.
	 */
	private List<DrawLibraryDetailOtherInfo> datas;
	/**
	 * Scanned code from the "result" extra; when it is empty, no request is sent in any mode.
	 */
	private String code;
	private CommonAdapter<DrawLibraryDetailOtherInfo> adapter;
	/**
	 * Values 1 and 3 load pending records with state "1" or "2", value 2 loads book details, and
	 * only value 1 also lets a row tap open the detail screen.
	 */
	private int ListScan;// 进入判断的标识
	/**
	 * Static, so the list is held by the class rather than by one screen; filled in case 2 and
	 * read by the popup's OK button through scaninfoposition.
	 */
	public static List<DrawLibraryScanInfo> scaninfo;
	private CommonAdapter<DrawLibraryScanInfo> adapters;
	private TextView tvTitle;
	/**
	 * Set by a row's button before the child list is fetched, then read again when OK is pressed
	 * and when case 4 removes the row.
	 */
	private int scaninfoposition;// listview箭头点击的用来标识点击的位置
	/**
	 * Replaced by each request, so later dismiss calls act on the dialog of the most recent
	 * request.
	 */
	private FlippingLoadingDialog mLoadingDialog;
	private List<ChildDetailInfo> childs;
	private CommonAdapter<ChildDetailInfo> childadapter;
	private View view;
	private PopupWindow pop;
	private ListView poplistview;
	private Button ok;
	private Button no;
	/**
	 * Child picked in the popup list; reset to null after OK or cancel so the next popup opens
	 * with nothing chosen.
	 */
	private ChildDetailInfo child;
	private Button request_button;// 确认申请按钮
	/**
	 * Bound to the looper of the thread that runs initViews; every request thread reports back
	 * through it.
	 */
	private Handler handler;

	public ScanActivity() {
		super(R.layout.activity_scans);
	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initViews() {
		code = getIntent().getStringExtra("result");
		ListScan = getIntent().getIntExtra("ListScan", 0);
		initview();
		// Row taps open the detail screen only in mode 1 with a non-empty code, and pass the
		// tapped record as a serializable extra.
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long rowId) {
				if (!code.equals("") && ListScan == 1) {
					Intent intent = new Intent(ScanActivity.this,
							DrawLibraryParticularsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("DrawLibraryDetailOtherInfo",
							(Serializable) datas.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					// A reply of exactly "[]" means nothing matched, so only a toast is shown and
					// the current list stays.
					if ("[]".equals((String) msg.obj)) {
						ToastUtil.showShortToast(ScanActivity.this, "有未识别的绘本");
						mLoadingDialog.dismiss();
					} else {
						// The reply is parsed as a JSON array of records.
						datas = new ArrayList<DrawLibraryDetailOtherInfo>(
								JSONArray.parseArray((String) msg.obj,
										DrawLibraryDetailOtherInfo.class));
						if (adapter == null) {
							adapter = new CommonAdapter<DrawLibraryDetailOtherInfo>(
									ScanActivity.this, datas,
									R.layout.item_drawlibrarydetailother) {
								@Override
								public void convert(
										final ViewHolder holder,
										final DrawLibraryDetailOtherInfo t) {
									ImageView image = (ImageView) holder
											.getView(R.id.img_consult_);
									Picasso.with(context)
											.load(PssUrlConstants.DOWNLOAD_IMG
													+ t.getImg())
											.placeholder(R.color.white)
											.error(R.color.white)
											.into(image);
									holder.setText(R.id.tvDate_name,
											t.getName());
									holder.setText(R.id.topic_name,
											t.getMembername());
									final Button btn1 = (Button) holder.getView(R.id.btn);
									// The label follows the record state: 1 gets the apply-confirm
									// text and 2 the return-confirm text; any other state leaves
									// the label as it is.
									if (t.getState() == 1) {
										btn1.setText("确认申请");
									} else if (t.getState() == 2) {
										btn1.setText("确认归还");
									}
									btn1.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if(t.getState()==1){
												
												// The state sent is the current state plus one, so
												// state 1 sends "2". The adapter position goes along
												// so case 3 can remove that row.
												request(
														t.getMemberid(),
														String.valueOf(Integer
																.parseInt("1") + t.getState()),
														String.valueOf(t.getLevel()),
														t.getTitleid(),
														t.getBorrowid(),
														holder.getposition());
											}else if(t.getState()==2){
												// For state 2 the same call sends "3".
												request(
														t.getMemberid(),
														String.valueOf(Integer
																.parseInt("1") + t.getState()),
														String.valueOf(t.getLevel()),
														t.getTitleid(),
														t.getBorrowid(),
														holder.getposition());
											}
										}
									});
								};
							};
						}
						listview.setAdapter(adapter);
						// Refresh needed because the adapter may have been set earlier.
						adapter.notifyDataSetChanged();
						mLoadingDialog.dismiss();
					}
					break;
				case 2:
					if ("[]".equals((String) msg.obj)) {
						ToastUtil.showShortToast(ScanActivity.this, "有未识别的绘本");
						mLoadingDialog.dismiss();
					} else {
						// Parsed into the static list that the popup's OK button later indexes.
						scaninfo = new ArrayList<DrawLibraryScanInfo>(
								JSONArray.parseArray((String) msg.obj,
										DrawLibraryScanInfo.class));
						if (adapters == null) {
							adapters = new CommonAdapter<DrawLibraryScanInfo>(
									ScanActivity.this, scaninfo,
									R.layout.item_drawlibrarydetailother) {
								@Override
								public void convert(final ViewHolder holder,
										final DrawLibraryScanInfo t) {
									ImageView image = (ImageView) holder
											.getView(R.id.img_consult_);
									Picasso.with(context)
											.load(PssUrlConstants.DOWNLOAD_IMG
													+ t.getImg())
											.placeholder(R.color.white)
											.error(R.color.white)
											.into(image);
									holder.setText(R.id.tvDate_name,
											t.getName());
									holder.setText(R.id.topic_name,
											t.getPublishers());
									Button btns = (Button) holder.getView(R.id.btn);
									btns.setText("借阅");
									// The button is hidden here. Its listener still stores the row
									// and toggles the popup: it dismisses the popup if it is
									// showing, otherwise it fetches the children, and case 5 then
									// shows them.
									btns.setVisibility(View.GONE);
									btns.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											scaninfoposition = holder
													.getposition();
											if (pop.isShowing()) {
												pop.dismiss();
											} else {
												getChildList();
											}
										}
									});
								};
							};
						}
						listview.setAdapter(adapters);
						mLoadingDialog.dismiss();
					}
					break;
				case 3:
					// arg1 carries the row position that request put in the message.
					int position = msg.arg1;
					// A reply of "1" means success, so the confirmed row is removed and the list
					// redrawn; any other reply keeps the row and shows a failure toast.
					if (((String) msg.obj).equals("1")) {
						datas.remove(position);
						ToastUtil.showShortToast(ScanActivity.this, "操作成功");
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showShortToast(ScanActivity.this, "操作失败");
					}
					mLoadingDialog.dismiss();
					break;
				case 4:
					// Borrow replies: "0", "1" and "2" each get their own toast, and only "1"
					// removes the book at scaninfoposition. Any other reply just closes the
					// dialog.
					if (((String) msg.obj).equals("0")) {
						ToastUtil.showShortToast(ScanActivity.this, "这个孩子没开会员");
					} else if (((String) msg.obj).equals("1")) {
						scaninfo.remove(scaninfoposition);
						ToastUtil.showShortToast(ScanActivity.this, "操作成功");
						adapters.notifyDataSetChanged();
					} else if (((String) msg.obj).equals("2")) {
						ToastUtil.showShortToast(ScanActivity.this, "不能超过三本");
					}
					mLoadingDialog.dismiss();
					break;
				case 5:
					// The BindList is turned into a string by concatenation, then parsed as a JSON
					// array of children.
					childs = new ArrayList<ChildDetailInfo>(
							JSONArray.parseArray(((BindList) msg.obj) + "",
									ChildDetailInfo.class));
					if (childadapter == null) {
						childadapter = new CommonAdapter<ChildDetailInfo>(
								ScanActivity.this, childs,
								R.layout.item_drawlibrary) {
							@Override
							public void convert(ViewHolder holder,
									ChildDetailInfo t) {
								holder.setImagereurl(R.id.img,
										t.getChild_img());
								holder.setText(R.id.name, t.getChild_name());
							};
						};
					}
					// The adapter is created only once, but it is set on the popup list each time
					// before the popup is shown.
					poplistview.setAdapter(childadapter);
					// Anchored to the title view's window and centred, offset by 20 pixels on each
					// axis.
					pop.showAtLocation((View) findViewById(R.id.tvTitle),
							Gravity.CENTER | Gravity.CENTER, 20, 20);
					mLoadingDialog.dismiss();
					break;
				}
			};
		};
		// the requests' threads hand their replies to the handler: they start once it is there
		if (!code.equals("") && ListScan == 1) {
			// The class id comes from the application's grade class. Mode 1 asks for state "1" and
			// mode 3 for state "2", and both hide the request button.
			childlist("1", baseApplication.getGradeClass().getGcId(), code);
			request_button.setVisibility(View.GONE);
		}
		if (!code.equals("") && ListScan == 3) {
			childlist("2", baseApplication.getGradeClass().getGcId(), code);
			request_button.setVisibility(View.GONE);
		}
		// Only mode 2 keeps the request button visible.
		if (ListScan == 2) {
			if (!code.equals("")) {
				listbookMessage(code);
			}
		}
	}

	@Override
	protected void initEvents() {

	}

	/**
	 * Must run before any reply arrives, because the handler cases use listview, poplistview and
	 * pop.
	 */
	public void initview() {
		request_button = (Button) findViewById(R.id.request_button);
		request_button.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("扫描图书");
		listview = (ListView) findViewById(R.id.listview);
		initpopwindows();
	}

	// 展示扫描到的图书
	public void listbookMessage(final String code) {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		// On any exception the dialog is dismissed and no message is posted, so the list is not
		// changed.
		new Thread() {
			public void run() {
				HashMap<String, Object> sampleDict = new HashMap<String, Object>();
				sampleDict.put("code", code);
				try {
					// Service "1801" is called with the code; its data content is Base64-decoded
					// to JSON text.
					String strInfo = Base64Util.decode(Webservice.request("1801", sampleDict).getDataContent());
					android.os.Message msg = new android.os.Message();
					msg.what = 2;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	// 展示本班待确认的图书
	public void childlist(final String state, final String gcid,
			final String code) {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> sampleDict = new HashMap<String, Object>();
				sampleDict.put("gcid", gcid);
				sampleDict.put("state", state);
				sampleDict.put("code", code);
				// Empty startpage and count are sent with every call.
				sampleDict.put("startpage", "");
				sampleDict.put("count", "");
				try {
					String strInfo = Base64Util.decode(Webservice.request("1803", sampleDict).getDataContent());
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	// 确认申请或归还图书
	public void request(final String memberid, final String state,
			final String level, final String titleid, final String borrowid,final int position) {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> sampleDict = new HashMap<String, Object>();
				sampleDict.put("memberid", memberid);
				sampleDict.put("state", state);
				sampleDict.put("level", level);
				sampleDict.put("titleid", titleid);
				sampleDict.put("borrowid", borrowid);
				try {
					// Service "1802" also serves requestbook; the what value, 3 here and 4 there,
					// tells the handler which reply it is.
					String strInfo = Base64Util.decode(Webservice.request("1802", sampleDict).getDataContent());
					android.os.Message msg = new android.os.Message();
					msg.what = 3;
					msg.obj = strInfo;
					msg.arg1 = position;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	// 获取本班小孩的列表
	public void getChildList() {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> sampleDict = new HashMap<String, Object>();
				// The query filters the Child table on the current class id and asks for the id,
				// name and image columns.
				SqlConds conds = new SqlConds();
				conds.add("gc_id", baseApplication.getGradeClass().getGcId());
				try {
					BindList childlist = (BindList) Webservice
							.RetrieveBindList("Child",
									"child_id,child_name,child_img,", conds);
					android.os.Message msg = new android.os.Message();
					msg.what = 5;
					msg.obj = childlist;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	// 初始化PopupWindow
	public void initpopwindows() {
		// The popup content is inflated once here and reused every time the popup is shown.
		view = getLayoutInflater().inflate(R.layout.activity_schoolbusposition,
				null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText("您班级的孩子");
		poplistview = (ListView) view.findViewById(R.id.listview);
		ok = (Button) view.findViewById(R.id.ok);
		no = (Button) view.findViewById(R.id.no);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(false);
		// Focusable so the popup takes input, while touches outside it do not close it.
		pop.setFocusable(true);
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.dismiss();
				child = null;
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// OK does nothing but a toast until a child row has been tapped.
				if (child == null) {
					ToastUtil.showShortToast(ScanActivity.this, "请您选择孩子");
				} else {
					pop.dismiss();
					// Borrows the book whose code sits at scaninfoposition for the chosen child.
					requestbook(child.getChild_id(),
							scaninfo.get(scaninfoposition).getCode());
					child = null;
				}
			}
		});
		poplistview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes childs, the list that case 5 last replaced.
				child = childs.get(arg2);
			}
		});
	}

	// 申请借阅图书
	public void requestbook(final String childid, final String code) {
		mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
		mLoadingDialog.show();
		new Thread() {
			public void run() {
				HashMap<String, Object> sampleDict = new HashMap<String, Object>();
				sampleDict.put("childid", childid);
				// A borrow always sends state "2" with empty member, level, title and borrow ids;
				// the book is identified by the code.
				sampleDict.put("memberid", "");
				sampleDict.put("state", "2");
				sampleDict.put("level", "");
				sampleDict.put("titleid", "");
				sampleDict.put("code", code);
				sampleDict.put("borrowid", "");
				try {
					String strInfo = Base64Util.decode(Webservice.request("1802", sampleDict).getDataContent());
					android.os.Message msg = new android.os.Message();
					msg.what = 4;
					msg.obj = strInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_button:
			// getChildCount counts the row views currently attached, so a screen with no rows gets
			// a toast instead of the child picker.
			if(listview.getChildCount()==0){
				ToastUtil.showShortToast(ScanActivity.this, "未扫描到图书");
			}else{
				Intent intent = new Intent(ScanActivity.this, SelectChildActivity.class);
				// Request code 1000 is matched in onActivityResult.
				startActivityForResult(intent, 1000);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
            case 1000:{
                // RESULT_OK from the picker closes this screen too; any other result leaves it
                // open.
                if(resultCode==Activity.RESULT_OK){
                    finish();
                }
            }
            break;
        }
	}
}
