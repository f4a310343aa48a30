/*
 * Shows one day's menu in five grids (breakfast, breakfastadd, lunch, lunchadd, supper), with a
 * strip of three date labels for stepping a day back or forward or picking a date. Each date
 * change first calls updateTitle, which rewrites the labels from the shared Calendar. It then
 * calls getHttpResponce, which clears the lists and posts the center date to the server. Network
 * callbacks only post Messages; mHandler parses the JSON, fills the map and image-URL lists and
 * refreshes the adapters. A sequence counter drops callbacks from requests that a newer one has
 * superseded.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maas.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.adapter.FoodAdapter;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.UnSlideGridView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FoodDetailActivity extends BaseActivity {

	/**
	 * Each of the five grids has its own FoodAdapter. The two add grids sit inside laybrackfastadd
	 * and laylunchadd, which are hidden when their list is empty.
	 */
	private UnSlideGridView gvBrackfast;
	private UnSlideGridView gvBrackfastadd;
	private LinearLayout laybrackfastadd;
	private LinearLayout laylunchadd;
	private UnSlideGridView gvLunch;
	private UnSlideGridView gvLunchadd;

	private UnSlideGridView gvSuper;

	private ImageView mail_new;

	private LinearLayout layLeft;
	private LinearLayout layRight;

	private TextView tvYd;
	private TextView tvTd;
	private TextView tvTod;
	private TextView tvTitle;

	private RelativeLayout rlayCenter;

	private FoodAdapter adapterB;
	private FoodAdapter adapterBadd;
	private FoodAdapter adapterL;
	private FoodAdapter adapterLadd;
	private FoodAdapter adapterS;

	private DateWindow datepicker;

	/**
	 * Label dates as dateFormat02 strings: currentYd is one day before currentTd and currentTod
	 * one day after. The layLeft and layRight clicks pass these back to updateTitle to shift the
	 * window.
	 */
	private String currentTod;
	private String currentTd;
	private String currentYd;

	/**
	 * dateFormat builds the request's date parameter. dateFormat02 formats the labels, and tvTd's
	 * text is parsed back with it whenever the center date is needed.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");

	/**
	 * Scratch Calendar shared by updateTitle and the date picker; its value only holds right after
	 * the call that set it.
	 */
	Calendar c = Calendar.getInstance();

	/**
	 * Image URL lists, parallel by index to the map lists below: B pairs with dataBreakfast, C
	 * with dataBreakfastadd, D with dataLunch, E with dataLunchadd, F with dataSupper. The handler
	 * clears these, while getHttpResponce clears the map lists.
	 */
	ArrayList<String> dataBreakfastB = new ArrayList<String>();
	ArrayList<String> dataBreakfastC = new ArrayList<String>();
	ArrayList<String> dataBreakfastD = new ArrayList<String>();
	ArrayList<String> dataBreakfastE = new ArrayList<String>();
	ArrayList<String> dataBreakfastF = new ArrayList<String>();

	List<HashMap<String, String>> dataBreakfast = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataBreakfastadd = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataLunch = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataLunchadd = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> dataSupper = new ArrayList<HashMap<String, String>>();
	/**
	 * Ids of every item in the last response, untagged ones included; sent to the add screen.
	 */
	private ArrayList<String> currentFoodid = new ArrayList<String>();
	/**
	 * Incremented on each request. Callbacks compare it with their captured copy so that only the
	 * latest request reaches the handler.
	 */
	private int requestSeq = 0;

	/**
	 * Network callbacks hand results here as Messages instead of touching views. msg.arg1 selects
	 * the case: 3 for data, 0 for failure, 1 for no menu, 2 for no network.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 3:
				// A null payload empties all five adapters; the add layouts keep whatever
				// visibility they had.
				if (msg.obj == null) {
					adapterB.setDatas(null, null);
					adapterBadd.setDatas(null, null);
					adapterL.setDatas(null, null);
					adapterLadd.setDatas(null, null);
					adapterS.setDatas(null, null);

					adapterB.notifyDataSetChanged();
					adapterBadd.notifyDataSetChanged();
					adapterL.notifyDataSetChanged();
					adapterLadd.notifyDataSetChanged();
					adapterS.notifyDataSetChanged();
					break;
				}

				JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());

				dataBreakfastB.clear();
				dataBreakfastC.clear();
				dataBreakfastD.clear();
				dataBreakfastE.clear();
				dataBreakfastF.clear();
				JSONObject cookbook = null;
				// Each item is routed by its tag: "zc", "zd", "wc" and "wd" go to breakfast,
				// breakfastadd, lunch and lunchadd, and any other non-null tag goes to supper. An
				// item without a tag is skipped, but only after its id has been recorded.
				for (int i = 0; i < jsonArray.size(); i++) {
					HashMap<String, String> mapData = null;
					cookbook = jsonArray.getJSONObject(i);
					currentFoodid.add(cookbook.getString("id"));
					if (!cookbook.containsKey("tag")
							|| cookbook.getString("tag") == null)
						continue;

					if (cookbook.getString("tag").equals("zc")) {
						mapData = new HashMap<String, String>();
						mapData.put("id", cookbook.getString("id"));
						mapData.put("cb_name", cookbook.getString("cbName"));
						mapData.put("cb_img", cookbook.getString("cbImg"));
						dataBreakfast.add(mapData);
						dataBreakfastB.add(PssUrlConstants.DOWNLOAD_IMG
								+ cookbook.getString("cbImg"));
					} else if (cookbook.getString("tag").equals("zd")) {
						mapData = new HashMap<String, String>();
						mapData.put("id", cookbook.getString("id"));
						mapData.put("cb_name", cookbook.getString("cbName"));
						mapData.put("cb_img", cookbook.getString("cbImg"));
						dataBreakfastadd.add(mapData);
						dataBreakfastC.add(PssUrlConstants.DOWNLOAD_IMG
								+ cookbook.getString("cbImg"));
					} else if (cookbook.getString("tag").equals("wc")) {
						mapData = new HashMap<String, String>();
						mapData.put("id", cookbook.getString("id"));
						mapData.put("cb_name", cookbook.getString("cbName"));
						mapData.put("cb_img", cookbook.getString("cbImg"));
						dataLunch.add(mapData);
						dataBreakfastD.add(PssUrlConstants.DOWNLOAD_IMG
								+ cookbook.getString("cbImg"));
					} else if (cookbook.getString("tag").equals("wd")) {
						mapData = new HashMap<String, String>();
						mapData.put("id", cookbook.getString("id"));
						mapData.put("cb_name", cookbook.getString("cbName"));
						mapData.put("cb_img", cookbook.getString("cbImg"));
						dataLunchadd.add(mapData);
						dataBreakfastE.add(PssUrlConstants.DOWNLOAD_IMG
								+ cookbook.getString("cbImg"));
					} else {

						mapData = new HashMap<String, String>();
						mapData.put("id", cookbook.getString("id"));
						mapData.put("cb_name", cookbook.getString("cbName"));
						mapData.put("cb_img", cookbook.getString("cbImg"));
						dataSupper.add(mapData);
						dataBreakfastF.add(PssUrlConstants.DOWNLOAD_IMG
								+ cookbook.getString("cbImg"));
					}
				}
				// The add grids are refreshed only when they have items; otherwise their layout is
				// hidden, so the adapter's old contents are not shown.
				adapterB.setDatas(dataBreakfast, dataBreakfastB);
				if (dataBreakfastadd != null && dataBreakfastadd.size() > 0) {
					laybrackfastadd.setVisibility(View.VISIBLE);
					adapterBadd.setDatas(dataBreakfastadd, dataBreakfastC);
					adapterBadd.notifyDataSetChanged();
				}else{
					laybrackfastadd.setVisibility(View.GONE);
				}

				adapterL.setDatas(dataLunch, dataBreakfastD);

				if (dataLunchadd != null && dataLunchadd.size() > 0) {
					laylunchadd.setVisibility(View.VISIBLE);
					adapterLadd.setDatas(dataLunchadd, dataBreakfastE);
					adapterLadd.notifyDataSetChanged();
				}else{
					laylunchadd.setVisibility(View.GONE);
				}
				adapterS.setDatas(dataSupper, dataBreakfastF);

				adapterB.notifyDataSetChanged();
				adapterL.notifyDataSetChanged();
				adapterS.notifyDataSetChanged();
				break;

			case 0:
				CommonTools.showShortToast(FoodDetailActivity.this, "获取数据失败，请重新查询！");
				break;
			case 1:
				CommonTools.showShortToast(FoodDetailActivity.this, "没有今天的营养食谱");
				break;
			case 2:
				CommonTools.showShortToast(FoodDetailActivity.this, "请检查网络连接！");
				break;
			default:
				break;
			}
		}
	};

	public FoodDetailActivity() {
		super(R.layout.activity_food_detail);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
	}

	@Override
	protected void initViews() {

		laybrackfastadd = (LinearLayout) findViewById(R.id.laybrackfastadd);
		laylunchadd = (LinearLayout) findViewById(R.id.laylunchadd);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mail_new = (ImageView) findViewById(R.id.mail_new);
		gvBrackfast = (UnSlideGridView) findViewById(R.id.gvBrackfast);
		gvBrackfastadd = (UnSlideGridView) findViewById(R.id.gvBrackfastadd);
		gvLunch = (UnSlideGridView) findViewById(R.id.gvLunch);
		gvLunchadd = (UnSlideGridView) findViewById(R.id.gvLunchadd);
		gvSuper = (UnSlideGridView) findViewById(R.id.gvSuper);

		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);

		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);

		tvTitle.setText("营养膳食");

		// imageLoader and foodOptions come from BaseActivity; the two breakfast adapters share one
		// last argument and the two lunch adapters another.
		adapterB = new FoodAdapter(this, imageLoader, foodOptions, 1);
		adapterBadd = new FoodAdapter(this, imageLoader, foodOptions, 1);
		adapterL = new FoodAdapter(this, imageLoader, foodOptions, 2);
		adapterLadd = new FoodAdapter(this, imageLoader, foodOptions, 2);

		adapterS = new FoodAdapter(this, imageLoader, foodOptions, 3);

		gvBrackfast.setAdapter(adapterB);
		gvBrackfastadd.setAdapter(adapterBadd);
		gvLunch.setAdapter(adapterL);
		gvLunchadd.setAdapter(adapterLadd);
		gvSuper.setAdapter(adapterS);

		// Starts on the current day: labels centered on it with flag 2, then a request for it as
		// yyyy-MM-dd. A failure is only logged.
		try {
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
			getHttpResponce(dateFormat.format(new Date()));
		} catch (Exception e) {
			Log.e("FoodDetailActivity", e.getMessage());
		}

		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());
		mail_new.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Clears the map lists and ids before anything else, so the handler appends to empty lists;
	 * the URL lists are cleared in the handler instead.
	 */
	public void getHttpResponce(String date) throws ParseException {
		dataBreakfast.clear();
		dataBreakfastadd.clear();
		dataLunch.clear();
		dataLunchadd.clear();
		dataSupper.clear();
		currentFoodid.clear();
		// Both callbacks capture seq; any later call bumps requestSeq, so this request's callbacks
		// then return without posting.
		final int seq = ++requestSeq;
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			params.add("sid", BaseApplication.getSessionId());
			params.add("ouId", BaseApplication.getOuId());
			// Parsing and reformatting zero-pads month and day. A string dateFormat cannot parse
			// throws ParseException to the caller.
			params.add("date", dateFormat.format(dateFormat.parse(date))
					.toString());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse data) {
							if (seq != requestSeq)
								return;
							Message msg = new Message();
							msg.arg1 = 3;
							// The handler parses this object's toString() as a JSON array.
							msg.obj = data.getConcreteDataObject();
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							if (seq != requestSeq)
								return;
							Message msg = new Message();
							msg.arg1 = 0;
							// The message is attached, but case 0 of the handler shows a fixed
							// toast.
							msg.obj = message;
							mHandler.sendMessage(msg);
						}
					});
			HttpClientUtil.asyncPost(PssUrlConstants.FOOD_QUERYDAY, params,
					responseHandler);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 comes from the mail_new click; on RESULT_OK the center day in tvTd is
		// reloaded so additions appear.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				try {
					getHttpResponce(dateFormat.format(dateFormat02
							.parse(tvTd.getText().toString())));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any exception here, including a label that no longer parses, shows a toast and
			// closes the activity.
			try {
				int id = v.getId();
				// updateTitle must run before the request, because the request reads the new
				// center date back from tvTd.
				if (id == R.id.layLeft) {
					updateTitle(currentTod, 0);
					getHttpResponce(dateFormat.format(dateFormat02
							.parse(tvTd.getText().toString())));
				} else if (id == R.id.layRight) {
					updateTitle(currentYd, 1);
					getHttpResponce(dateFormat.format(dateFormat02
							.parse(tvTd.getText().toString())));
				} else if (id == R.id.rlayCenter) {
					datepicker = new DateWindow(FoodDetailActivity.this,
							new IPickDate() {

								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// The label string is built without zero padding, and
										// updateTitle's flag 2 reformats it. Parsing "year-3-5"
										// with dateFormat yields a request date ending "-03-05".
										String selectDate = year + "年" + month
												+ "月" + day;
										updateTitle(selectDate, 2);
										c.setTime(dateFormat.parse(year + "-"
												+ month + "-" + day));
										getHttpResponce(dateFormat.format(c
												.getTime()));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(
							(View) findViewById(R.id.fooddtl),
							Gravity.CENTER, 0, 0);
				} else if (id == R.id.mail_new) {
					// Opens the add screen with the center date as yyyy-MM-dd and the ids already
					// shown; its result returns under request code 100.
					Intent intent = new Intent(FoodDetailActivity.this,
							FoodDeatailAddActivity.class);
					intent.putExtra("date", dateFormat.format(dateFormat02
							.parse(tvTd.getText().toString())));
					intent.putStringArrayListExtra("currentFoodid",
							currentFoodid);
					startActivityForResult(intent, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(FoodDetailActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(FoodDetailActivity.this);
			}
		}
	}

	/**
	 * Flag 0 takes the old currentTod: with labels at D-1, D and D+1, c steps from D+1 to D, D-1
	 * and D-2, which become tod, td and yd, shifting the window one day earlier. Flag 1 takes the
	 * old currentYd (D-1) and counts up to D, D+1 and D+2 as yd, td and tod. Flag 2 centers on
	 * strDate. Other flags change nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DATE, -1);
			currentTod = dateFormat02.format(c.getTime());
			// substring(5) drops the four year digits and 年 from a yyyy年MM月dd string, leaving
			// MM月dd. The center label keeps the whole string.
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.DATE, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DATE, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.DATE, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DATE, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;

		case 2:
			currentTd = strDate;
			// The parse-and-format round trip pads the picker's string, e.g. "year年3月5" becomes
			// "year年03月05", so tvTd can be parsed again later.
			c.setTime(dateFormat02.parse(currentTd));
			currentTd = dateFormat02.format(c.getTime());
			c.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(c.getTime());
			// The step is +2 because c was moved back one day to get currentYd.
			c.add(Calendar.DATE, 2);
			currentTod = dateFormat02.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		}

	}

	/**
	 * 返回按钮
	 */
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initEvents() {

	}

}
