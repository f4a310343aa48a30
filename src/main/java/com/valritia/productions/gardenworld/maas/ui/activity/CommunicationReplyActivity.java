/*
 * Shows one conversation topic as a chat and lets the logged-in user post replies to it.
 * initActivity reads the topic from the launching Intent, puts the topic itself into chatList as
 * the first incoming row, and binds chatList to ChatAdapter; initViews then requests the first
 * page. Every fetch goes through getCommunicationDtl, whose callback posts a Message to mHandler,
 * which merges the rows into chatList and skips any detail id already in mapTopic. send saves a
 * reply under a new UUID in a background task. Once saved, the reply is appended locally, its id
 * is recorded, and a second task updates the topic's state.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.ReturnTableList;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageTool;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 功能描述:互动详细内容回复
 */
public class CommunicationReplyActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Cast from getApplication in initActivity. It supplies the current user's name, head image
	 * path and id, which are used for outgoing rows.
	 */
	BaseApplication baseApplication;

	// 显示图片参数的设置
	private DisplayImageOptions ImgOptions;

	// 返回按钮
	private ImageView imgBack;
	// 对话内容
	private EditText contentEditText = null;
	/**
	 * Shows the topic title. initActivity sets a ScrollingMovementMethod on it so a long title can
	 * be scrolled.
	 */
	private TextView tvTitle;
	// 发送按钮
	private Button sendButton;
	// 标题ID
	private String titleID;

	// 标题
	private String title;

	// 发件人名称
	private String senderName;
	// 收件人姓名
	private String receiverName;

	// 发件人头像
	private String senderImgurl;
	// 老师头像
	private String teacherImgurl;

	// 标题内容
	private String content;
	// 发件人时间
	private String senderTime;

	/**
	 * Read from getUserId_2 in initActivity and sent as communicatedtl_sender with each reply.
	 */
	private String currentEmpID;

	// 对话信息列表
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();
	// 对话信息listview
	private XListView chatListView;

	// 列表配置
	private ChatAdapter chatAdapter = null;

	// 已接收列表的消息ID
	private Map<String, Boolean> mapTopic = new HashMap<String, Boolean>();

	// 页数
	private int startPage = 1;

	// 分页值
	private int count = 10;

	// 自定义格式化对象
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * 功能描述:主构造函数
	 */
	public CommunicationReplyActivity() {
		super(R.layout.activity_communication_reply);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		baseApplication = (BaseApplication) getApplication();

		// 读取传入参数
		Intent intent = getIntent();
		titleID = intent.getStringExtra("titleId");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		senderName = intent.getStringExtra("sendName");
		// receiverName is the logged-in user's own name. The handler uses it to label rows whose
		// sendtype is 1, which are this side's replies.
		receiverName = baseApplication.getUserName();
		senderTime = intent.getStringExtra("sendTime");
		// Java string concatenation turns a null extra into the text "null", so a missing
		// parentalImg extra gives the URL prefix followed by "null".
		senderImgurl = PssUrlConstants.DOWNLOAD_IMG
				+ intent.getStringExtra("parentalImg");
		teacherImgurl = PssUrlConstants.DOWNLOAD_IMG
				+ baseApplication.getUserHeadImg();
		currentEmpID = baseApplication.getUserId_2();

		// One options object is shared by every head image in ChatAdapter. Images are cached on
		// disk only, downsampled by powers of two, and decoded as RGB_565, which uses 2 bytes per
		// pixel instead of 4.
		ImgOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(false)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				// 设置图片以何种比例压缩
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码配置
				.build();

		// 绑定控件
		contentEditText = (EditText) findViewById(R.id.chatcontent);
		sendButton = (Button) findViewById(R.id.sendchatBtn);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
				mScreenWidth / 13, mScreenWidth / 13);

		tvTitle.setText(title);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setMovementMethod(ScrollingMovementMethod.getInstance());

		// The topic body becomes the first row, shown on the left with the sender's name, image
		// and time. It has no detail id, so it is never entered in mapTopic.
		ChatEntity entity = new ChatEntity();
		entity.setChatTime(senderTime);
		entity.setComeMsg(true);
		entity.setUserName(senderName);
		entity.setUserImage(senderImgurl);
		entity.setContent(content);

		// 将此条记录加入到对话中
		chatList.add(entity);
		// 点击发送后事件
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty string is refused here. Text made only of spaces passes
				// and is sent.
				if (!contentEditText.getText().toString().equals("")) {
					send();
				} else {
					CommonTools.showShortToast(CommunicationReplyActivity.this,
							"内容为空");
				}

			}
		});

		chatListView = (XListView) findViewById(R.id.chatlistview);
		// The adapter holds this same chatList instance, so rows appear by changing chatList and
		// then calling notifyDataSetChanged.
		chatAdapter = new ChatAdapter(CommunicationReplyActivity.this, chatList);

		// 绑定控件
		chatListView.setAdapter(chatAdapter);
		// This activity receives the list's onRefresh and onLoadMore callbacks, and both are
		// enabled just below.
		chatListView.setXListViewListener(this);
		chatListView.setPullLoadEnable(true);
		chatListView.setPullRefreshEnable(true);

	}

	/**
	 * The first load uses startPage (1) and direction 0. That direction appends unseen rows
	 * without touching the refresh or load-more indicators.
	 */
	@Override
	protected void initViews() {
		// 加载互动的详细内容
		getCommunicationDtl(titleID, String.valueOf(startPage),
				String.valueOf(count), 0);

	}

	@Override
	protected void initEvents() {
	}

	/**
	 * 功能描述:返回按钮
	 */
	public void onBackBtn(View v) {
		// Hands the launching Intent back with RESULT_OK and closes the screen. onKeyDown does the
		// same for the back key.
		Intent intent = getIntent();
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 功能描述:捕捉返回事件按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the result is set and finish is called, but the event is still passed
		// on to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			this.setResult(this.RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能描述:重写实现刷新方法
	 */
	@Override
	public void onRefresh() {
		// startPage is advanced before the request, so the first refresh asks for page 2 and the
		// next for page 3. It is never decreased, even when the request fails. Direction 1 makes
		// the handler insert the returned rows at the top.
		startPage += 1;
		getCommunicationDtl(titleID, String.valueOf(startPage),
				String.valueOf(count), 1);
	}

	@Override
	public void onLoadMore() {
		// Always re-requests page 1 with direction -1. Only rows whose ids are not yet in mapTopic
		// are appended, so rows already shown are not duplicated at the bottom.
		getCommunicationDtl(titleID, "1", String.valueOf(count), -1);
	}

	/**
	 * 功能描述:实现对话历史加载
	 */
	protected void getCommunicationDtl(String topic_id, String startpage,
			String count, final Integer direction) {
		// Results are not applied here but forwarded to mHandler. arg1 1 carries the rows together
		// with the direction; arg1 2 means the response had no data or the request failed.
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

				if (data != null && data.getConcreteDataObject() != null) {
					// The payload must be a list of maps, one per detail row; otherwise this
					// unchecked cast throws ClassCastException.
					List<Map<String, Object>> getlist = (List<Map<String, Object>>) data
							.getConcreteDataObject();
					Map<String, Object> retData = new HashMap<String, Object>();
					// The direction travels inside the message so the handler knows where to place
					// the rows: 1 at the top, -1 appended with load-more cleanup, 0 appended on
					// the first load.
					retData.put("direction", direction);
					retData.put("dataContent", getlist);
					Message msg = new Message();
					msg.obj = retData;
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.arg1 = 2;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		};

		// Posts the session id and nursery id from BaseApplication's statics, plus the topic id,
		// page number and page size, all as strings.
		RequestParams params = new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("nursery_id", BaseApplication.getOuId());
		params.add("communicate_id", topic_id);
		params.add("startpage", startpage);
		params.add("count", count);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				CommunicationReplyActivity.this, datahandler);
		// The request is asynchronous; its completion reaches datahandler through
		// GenericResponseHandler.
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_COMMUNIDETAIL, params,
				responseHandler);

	}

	// 对话信息发送功能
	private void send() {

		// 获得编辑的内容
		String content = contentEditText.getText().toString();
		if (content.equals("")) {
			CommonTools.showShortToast(CommunicationReplyActivity.this,
					"请输入对话内容");
		} else {
			Map<String, Object> paraMap = new HashMap<String, Object>();
			// The send time uses the yyyy-MM-dd HH:mm:ss pattern on the device clock. The same
			// string is reused for the local row, so it matches what was saved.
			final String nowTimeString = dateFormat.format(new Date(System
					.currentTimeMillis()));
			// A UUID generated on the device becomes the detail row's id. After a successful save
			// it is put into mapTopic, so a later load that returns the same row skips it.
			final String detailId = UUID.randomUUID().toString();
			paraMap.put("communicate_id", titleID);
			paraMap.put("communicatedtl_id", detailId);
			paraMap.put("communicatedtl_content", content);
			paraMap.put("communicatedtl_sender", currentEmpID);
			paraMap.put("communicatedtl_sendtime", nowTimeString);
			// sendtype 1 marks a reply from this side; the handler draws sendtype 1 rows on the
			// right with teacherImgurl.
			paraMap.put("communicatedtl_sendtype", 1);
			paraMap.put("communicatedtl_state", 0);

			// 保存回复内容
			AsyncTask<Map<String, Object>, Integer, Boolean> replayAsyncTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {
				// Set only when SaveData returns without throwing. onPostExecute decides success
				// from tableList being non-null, not from the Boolean result.
				ReturnTableList tableList;

				@Override
				protected void onPreExecute() {
				};

				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					try {
						if (params == null || params.length == 0)
							return false;
						BindItem newItem = new BindItem();
						// Every value is converted with toString. sendtype and state are then
						// passed through parseInt so they are stored as Integers.
						newItem.put("communicatedtl_id", params[0]
								.get("communicatedtl_id").toString());
						newItem.put("communicate_id", params[0]
								.get("communicate_id").toString());
						newItem.put("communicatedtl_content",
								params[0].get("communicatedtl_content")
										.toString());
						newItem.put("communicatedtl_sender", params[0]
								.get("communicatedtl_sender").toString());
						newItem.put("communicatedtl_sendtime", params[0]
								.get("communicatedtl_sendtime").toString());
						newItem.put("communicatedtl_sendtype", Integer
								.parseInt(params[0].get("communicatedtl_sendtype").toString()));
						newItem.put("communicatedtl_state", Integer
								.parseInt(params[0].get("communicatedtl_state").toString()));
						// SaveData receives status New, table CommunicateDtl and key field
						// communicatedtl_id. Any exception during building or saving makes the
						// task return false and leaves tableList null.
						newItem.setStatus(StatusType.New);
						tableList = Webservice.SaveData("CommunicateDtl", "",
								"communicatedtl_id", newItem);
					} catch (Exception ex) {
						return false;
					}
					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					// onPostExecute runs on the UI thread, so chatList and the views can be
					// changed directly here.
					if (tableList != null) {
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setChatTime(nowTimeString);
						// 获得自己输入的内容
						chatEntity.setContent(contentEditText.getText()
								.toString());
						chatEntity.setComeMsg(false);
						chatEntity.setUserName(baseApplication.getUserName());
						chatEntity.setUserImage(teacherImgurl);
						// 将此条记录加入到对话中
						chatList.add(chatEntity);
						// 刷新对话
						chatAdapter.notifyDataSetChanged();
						// 滚动到最后一条
						chatListView.setSelection(chatList.size() - 1);
						// 把输入文本框清空
						contentEditText.setText("");
						// 把当前信息的ID加入队列
						mapTopic.put(detailId, true);

						CommonTools.showShortToast(
								CommunicationReplyActivity.this, "发送成功");
						// 隐藏软键盘
						if (getCurrentFocus() != null)
							((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

						// 更新沟通主题的回复状态
						AsyncTask<Map<String, Object>, Integer, Boolean> replyOKTask = new AsyncTask<Map<String, Object>, Integer, Boolean>() {

							@Override
							protected Boolean doInBackground(
									Map<String, Object>... params) {
								try {
									if (params == null || params.length == 0)
										return false;
									// Marks the topic row Modified, with communicate_senderstate
									// set to 1 and a fresh update time. It is saved to table
									// Communicate with "1" and communicate_senderstate as the
									// other SaveData arguments.
									BindItem newItem = new BindItem();
									newItem.put("communicate_id", titleID);
									newItem.put("communicate_senderstate", 1);
									newItem.put("communicate_updatetime",
											dateFormat.format(new Date(System
													.currentTimeMillis())));
									newItem.setStatus(StatusType.Modify);
									Webservice.SaveData("Communicate", "1",
											"communicate_senderstate", newItem);
								} catch (Exception ex) {
									return false;
								}
								Message msg = new Message();
								msg.arg1 = 5;
								return true;
							}
						};
						// This follow-up task starts only after the reply itself has been saved.
						putAsyncTask(replyOKTask, null);
					}
				}

			};

			// 把异步任务加入到异步任务堆栈
			putAsyncTask(replayAsyncTask, paraMap);

		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity. Rows
	 * from the network callback are therefore merged on that thread, one message at a time.
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			// arg1 selects the outcome: 1 means rows arrived, 2 means nothing arrived. Both
			// outcomes dismiss the loading dialog.
			switch (msg.arg1) {
			case 1:
				dismissLoadingDialog();
				Map<String, Object> getData = (HashMap<String, Object>) msg.obj;
				List<Map<String, Object>> jsonarray = (List<Map<String, Object>>) getData
						.get("dataContent");
				// direction was stored as an Integer object and is read back through toString and
				// parseInt.
				int direction = Integer.parseInt(getData.get("direction")
						.toString());
				switch (direction) {
				// Load-more branch: sets the list's refresh-time text, appends each unseen row
				// after everything already shown, then stops the load-more indicator.
				case -1:
					chatListView.setRefreshTime("刚刚");
					for (int i = 0; i < jsonarray.size(); i++) {
						Map<String, Object> tempMap = jsonarray.get(i);
						String comDtlId = CommonTools.getStringByMap(tempMap,
								"communicatedtl_id");
						// The id check comes before any field parsing, so rows already shown are
						// never parsed again.
						if (!mapTopic.containsKey(comDtlId)) {
							ChatEntity chatEntity = new ChatEntity();
							int senderType = Integer.parseInt(CommonTools
									.getStringByMap(tempMap,
											"communicatedtl_sendtype"));
							String sendContent = CommonTools.getStringByMap(
									tempMap, "communicatedtl_content");
							// Keeps the first 19 characters, the length of yyyy-MM-dd HH:mm:ss (10
							// + 1 + 8). Anything after that, such as fractional seconds, is
							// dropped.
							String sendtime = CommonTools.getStringByMap(
									tempMap, "communicatedtl_sendtime")
									.substring(0, 19);
							// sendtype 1 is this side: the row goes on the right with
							// teacherImgurl and receiverName. Any other value goes on the left
							// with the topic sender's image and name.
							if (senderType == 1) {
								chatEntity.setComeMsg(false);
								chatEntity.setUserImage(teacherImgurl);
								chatEntity.setUserName(receiverName);
							} else {
								chatEntity.setComeMsg(true);
								chatEntity.setUserImage(senderImgurl);
								chatEntity.setUserName(senderName);
							}
							chatEntity.setContent(sendContent);
							chatEntity.setChatTime(sendtime);
							// 将此条记录加入到对话中
							chatList.add(chatEntity);
							// 把当前信息的ID加入队列
							mapTopic.put(comDtlId, true);
						}
					}
					chatListView.stopLoadMore();
					break;
				// Initial-load branch: uses the same mapping and dedupe as -1, but parses each row
				// before the id check and touches neither indicator.
				case 0:
					for (int i = 0; i < jsonarray.size(); i++) {
						ChatEntity chatEntity = new ChatEntity();
						Map<String, Object> tempMap = jsonarray.get(i);
						String comDtlId = CommonTools.getStringByMap(tempMap,
								"communicatedtl_id");
						int senderType = Integer.parseInt(CommonTools
								.getStringByMap(tempMap,
										"communicatedtl_sendtype"));
						String sendContent = CommonTools.getStringByMap(
								tempMap, "communicatedtl_content");
						String sendtime = CommonTools.getStringByMap(
								tempMap, "communicatedtl_sendtime")
								.substring(0, 19);
						if (!mapTopic.containsKey(comDtlId)) {
							if (senderType == 1) {
								chatEntity.setComeMsg(false);
								chatEntity.setUserImage(teacherImgurl);
								chatEntity.setUserName(receiverName);
							} else {
								chatEntity.setComeMsg(true);
								chatEntity.setUserImage(senderImgurl);
								chatEntity.setUserName(senderName);
							}
							chatEntity.setContent(sendContent);
							chatEntity.setChatTime(sendtime);
							// 将此条记录加入到对话中
							chatList.add(chatEntity);
							// 把当前信息的ID加入队列
							mapTopic.put(comDtlId, true);
						}
					}
					break;
				// Refresh branch: collects unseen rows in tempList in server order and inserts
				// them as one block at index 0, above the topic row. For example, [topic, A] plus
				// a page yielding B and C becomes [B, C, topic, A].
				case 1:
					SimpleDateFormat timeFormat = new SimpleDateFormat(
							"HH:mm:ss");
					chatListView.setRefreshTime(timeFormat.format(new Date(
							System.currentTimeMillis())));
					List<ChatEntity> tempList = new ArrayList<ChatEntity>();
					for (int i = 0; i < jsonarray.size(); i++) {
						Map<String, Object> tempMap = jsonarray.get(i);
						// The id is first read directly with toString for the check, then read
						// again through getStringByMap inside the branch.
						String comDtlId = jsonarray.get(i)
								.get("communicatedtl_id").toString();
						if (!mapTopic.containsKey(comDtlId)) {
							ChatEntity chatEntity = new ChatEntity();
							tempMap = jsonarray.get(i);
							comDtlId = CommonTools.getStringByMap(tempMap,
									"communicatedtl_id");
							int senderType = Integer.parseInt(CommonTools
									.getStringByMap(tempMap,
											"communicatedtl_sendtype"));
							String sendContent = CommonTools.getStringByMap(
									tempMap, "communicatedtl_content");
							String sendtime = CommonTools.getStringByMap(
									tempMap, "communicatedtl_sendtime")
									.substring(0, 19);
							if (senderType == 1) {
								chatEntity.setComeMsg(false);
								chatEntity.setUserImage(teacherImgurl);
								chatEntity.setUserName(receiverName);
							} else {
								chatEntity.setComeMsg(true);
								chatEntity.setUserImage(senderImgurl);
								chatEntity.setUserName(senderName);
							}
							chatEntity.setContent(sendContent);
							chatEntity.setChatTime(sendtime);
							// 将新消息添加进临时列表
							tempList.add(chatEntity);
							// 将当前信息的Id加入到队列
							mapTopic.put(comDtlId, true);
						}
					}

					// 如果临时列表大于0 表示有加载的内容
					if (tempList.size() > 0)
						chatList.addAll(0, tempList);
					chatListView.stopRefresh();
					break;
				}
				// A single notifyDataSetChanged covers whichever direction ran above.
				chatAdapter.notifyDataSetChanged();
				break;
			// The failure message does not say which request failed, so both the load-more and
			// refresh indicators are stopped.
			case 2:
				dismissLoadingDialog();
				chatListView.stopLoadMore();
				chatListView.stopRefresh();

				break;
			}
		};
	};

	/**
	 * 功能描述:自定义BaseAdapter
	 */
	@SuppressLint("InflateParams")
	private class ChatAdapter extends BaseAdapter {

		/**
		 * Used only to obtain the LayoutInflater.
		 */
		private Context context = null;
		/**
		 * Same list instance as the activity's chatList, which this field shadows, so additions
		 * made by the activity show up here.
		 */
		private List<ChatEntity> chatList = null;
		private LayoutInflater inflater = null;

		/**
		 * View type ids must run from 0 to getViewTypeCount() - 1; with two types these are 0 and
		 * 1.
		 */
		private int COME_MSG = 0;
		private int TO_MSG = 1;

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Separate types keep incoming and outgoing rows in separate recycle pools. Each bind
			// still sets the visibility of both sides.
			ChatEntity entity = chatList.get(position);
			return entity.isComeMsg() ? COME_MSG : TO_MSG;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			// A new row is inflated with a null parent, and its child views are cached in a
			// ChatHolder stored as the tag. findViewById therefore runs once per recycled view.
			if (convertView == null) {
				chatHolder = new ChatHolder();
				
				convertView = inflater.inflate(R.layout.listview_item_exchange,
						null);
				chatHolder.layLeft = (LinearLayout) convertView
						.findViewById(R.id.layLeft);
				chatHolder.layRight = (LinearLayout) convertView
						.findViewById(R.id.layRight);
				chatHolder.tvLeftContent = (TextView) convertView
						.findViewById(R.id.tvLeftContent);
				chatHolder.tvRightContent = (TextView) convertView
						.findViewById(R.id.tvRightContent);
				chatHolder.tvLeftName = (TextView) convertView
						.findViewById(R.id.tvLeftName);
				chatHolder.tvRightName = (TextView) convertView
						.findViewById(R.id.tvRightName);
				chatHolder.ivLeftHead = (ImageView) convertView
						.findViewById(R.id.ivLeftHead);
				chatHolder.ivRightHead = (ImageView) convertView
						.findViewById(R.id.ivRightHead);
				chatHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}

			// An incoming row shows the left layout and hides the right one. The else branch does
			// the reverse for rows from this side.
			if (chatList.get(position).isComeMsg()) {
				chatHolder.layLeft.setVisibility(View.VISIBLE);
				chatHolder.layRight.setVisibility(View.GONE);
				chatHolder.tvLeftContent.setText(chatList.get(position)
						.getContent());
				chatHolder.tvLeftName.setText(chatList.get(position)
						.getUserName());
				
				
				// The holder is copied into a final local because the loading listener is called
				// after getView returns. On failure it shows the default drawable; on success it
				// shows a circular copy made by ImageTool.
				final ChatHolder holder = chatHolder;
				ImageLoader.getInstance().displayImage(
						chatList.get(position).getUserImage(),
						chatHolder.ivLeftHead, ImgOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.ivLeftHead
										.setImageResource(R.drawable.defaulting);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								//设置圆形头像
								holder.ivLeftHead.setImageBitmap(ImageTool
										.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				
				
				
				
			} else {
				chatHolder.layLeft.setVisibility(View.GONE);
				chatHolder.layRight.setVisibility(View.VISIBLE);
				chatHolder.tvRightContent.setText(chatList.get(position)
						.getContent());
				chatHolder.tvRightName.setText(chatList.get(position)
						.getUserName());
				
				
				
				
				final ChatHolder holder = chatHolder;
				ImageLoader.getInstance().displayImage(
						chatList.get(position).getUserImage(),
						chatHolder.ivRightHead, ImgOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.ivRightHead
										.setImageResource(R.drawable.defaulting);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								//设置圆形头像
								holder.ivRightHead.setImageBitmap(ImageTool
										.transformCircle(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
				

				
				
				
			}
			// The time text is shown for both sides, set from the row's chatTime.
			chatHolder.tvTime.setText(chatList.get(position).getChatTime());
			return convertView;
		}

		/**
		 * Caches the child views of one inflated row. Each row has both a left and a right set of
		 * views, and only one set is visible at a time.
		 */
		private class ChatHolder {
			private LinearLayout layLeft;
			private LinearLayout layRight;
			private TextView tvLeftContent;
			private TextView tvRightContent;
			private TextView tvLeftName;
			private TextView tvRightName;
			private TextView tvTime;
			private ImageView ivLeftHead;
			private ImageView ivRightHead;
		}
	}

	/**
	 * 功能描述:沟通类Entry
	 */
	public class ChatEntity {
		// 用户image
		private String userImageUrl;
		// 用户名
		private String userName;
		// 对话时间
		private String chatTime;
		// 内容
		private String content;
		// 是否接收消息
		private boolean isComeMsg;

		public String getUserImage() {
			return userImageUrl;
		}

		public void setUserImage(String userImageUrl) {
			this.userImageUrl = userImageUrl;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getChatTime() {
			return chatTime;
		}

		public void setChatTime(String chatTime) {
			this.chatTime = chatTime;
		}

		/**
		 * true places the row on the left as an incoming message; false places it on the right as
		 * this user's own reply.
		 */
		public boolean isComeMsg() {
			return isComeMsg;
		}

		public void setComeMsg(boolean isComeMsg) {
			this.isComeMsg = isComeMsg;
		}
	}

}
