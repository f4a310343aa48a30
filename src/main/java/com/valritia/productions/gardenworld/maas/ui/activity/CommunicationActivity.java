/*
 * Shows a paged list of home-school communication topics that can be filtered by category, and
 * opens a reply screen for a tapped topic. With no session id the screen only offers a login
 * prompt. Otherwise initViews starts a background category query, whose result reaches mHandler
 * and fills the spinner and mapCateImg, and it also loads the first page through getCommunication.
 * The response handler in getCommunication writes rows into eight parallel LinkedLists that
 * ListRefreshAdapter reads by reference, so those lists must stay index-aligned. The direction
 * argument chooses how rows are merged: -1 prepends new rows on pull-refresh, 0 replaces the list,
 * and 1 appends on load-more.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// 家校互通
public class CommunicationActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageView imgBack;
	private TextView tvTitle;
	private XListView mPullRefreshListView;
	private ListRefreshAdapter listAdapter=null;
	private ArrayAdapter<Dict> cateAdapter = null;
	private Button btnQuery;
	private Spinner cateSpinner;
	/**
	 * The l_ lists are parallel columns, so index i in each list describes the same row.
	 * ListRefreshAdapter holds these same list objects, so any add or clear here shows up in the
	 * list after notifyDataSetChanged.
	 */
	private LinkedList<Integer> l_imgs = new LinkedList<Integer>();
	private LinkedList<String> l_topics = new LinkedList<String>();
	private LinkedList<String> l_topicIds = new LinkedList<String>();
	private LinkedList<String> l_senderNames = new LinkedList<String>();
	private LinkedList<String> l_senderIds = new LinkedList<String>();
	private LinkedList<String> l_sendTimes = new LinkedList<String>(); 
	private LinkedList<String> l_updateTimes=new LinkedList<String>();
	private LinkedList<String> l_contents = new LinkedList<String>();
	/**
	 * Maps a category id to the drawable resource name taken from the category query's
	 * smp_expandvalue column, and is used to choose each row's icon.
	 */
	private Map<String,String> mapCateImg=new HashMap<String,String>();
	/**
	 * Records topic ids already received. All three merge paths add to it and nothing in this
	 * class removes entries, but only the pull-refresh path reads it, to skip duplicates.
	 */
	private Map<String,Boolean> mapTopic=new HashMap<String,Boolean>();
	/**
	 * Maps a sender id to the parent_img value from the first row seen for that sender, since
	 * later rows never overwrite it. The tap handler passes this value on as parentalImg.
	 */
	private Map<String,String> mapImgFlag=new HashMap<String,String>();
	private final String TIP_NOT_FOUND="满足条件的结果不存在";
	private final String TIP_ALREADY_NEWEST="已经是最新数据";
	private final String TIP_ALREADY_LAST="已经到达最底部";
	BaseApplication baseApplication;
	private String[] cateIDs;
	private String[] cateNames;
	/**
	 * Holds the selected category id. It is null until categories load or the spinner reports a
	 * selection, and "-1" means all categories.
	 */
	private String cateID;
	private List<Dict> topcatedicts=new ArrayList<Dict>(); 
	/**
	 * startPage is the 1-based page number sent as startpage. The query button resets it to 1 and
	 * onLoadMore increments it. count is the page size.
	 */
	private int startPage=1;
	private int count=10;
	/**
	 * Holds the position of the last tapped row so that onActivityResult can rebind that row.
	 */
	private int itemPosition=0;
	public CommunicationActivity() {
		super(R.layout.activity_communication_list);
	}

	@Override
	protected void initActivity() {
		super.initActivity();
		// Without a session id, none of the list, spinner or button wiring below runs. The
		// dialog's button opens LoginActivity with request code 1 and dismisses the shared dialog.
		if(StringUtils.isEmpty(BaseApplication.getSessionId())){
			MessageDialog.JudgeIsLogin(this,new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CommunicationActivity.this, LoginActivity.class);  
					CommunicationActivity.this.startActivityForResult(intent, 1);
					if(MessageDialog.dialogDel.isShowing()){
						MessageDialog.dialogDel.dismiss();
					}
				}
			});
		}else{
		
		btnQuery=(Button)findViewById(R.id.query);
		cateSpinner=(Spinner)findViewById(R.id.topic_cate);
		cateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A selection only stores the id; nothing is fetched until the query button is
				// pressed.
				cateID=((Dict) cateSpinner.getSelectedItem()).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mPullRefreshListView=(XListView)findViewById(R.id.list_communication);
		
		// The adapter receives the field lists themselves, which is what lets the response handler
		// update the list by editing these fields.
		listAdapter = new ListRefreshAdapter(this, l_imgs, l_topicIds, l_topics, l_senderNames, l_senderIds, l_sendTimes, l_updateTimes,l_contents);
		mPullRefreshListView.setAdapter(listAdapter);
		//设置监听
		mPullRefreshListView.setXListViewListener(this);
		// Both gestures are enabled, and they call back into onRefresh and onLoadMore on this
		// activity.
		mPullRefreshListView.setPullLoadEnable(true);
		mPullRefreshListView.setPullRefreshEnable(true);
		// 绑定点击事件
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> adapterview, View view,int position, long id) { 
				itemPosition=position; 
				// The item is the Map built by ListRefreshAdapter.getItem. It has no update time,
				// so the reply screen gets only the send time.
				Map<String,String> map=(Map<String,String>) mPullRefreshListView.getItemAtPosition(position);   
				Intent intent = new Intent(CommunicationActivity.this,CommunicationReplyActivity.class); 
				
				intent.putExtra("titleId",CommonTools.getStringByMap(map,"topicId")); 
				intent.putExtra("title",CommonTools.getStringByMap(map,"topic"));
				intent.putExtra("sendName", CommonTools.getStringByMap(map,"sendName")); 
				intent.putExtra("sendTime", CommonTools.getStringByMap(map,"sendTime"));
				intent.putExtra("content", CommonTools.getStringByMap(map,"content"));
				
				String sendId=(String) map.get("sendId");
				// The sender image comes from mapImgFlag rather than from the row. It is an empty
				// string when no image was recorded for that sender.
				if(mapImgFlag.containsKey(sendId)){
					intent.putExtra("parentalImg", mapImgFlag.get(sendId));
				}else{
					intent.putExtra("parentalImg", "");
				}
				// The request code is 20, but onActivityResult checks only for RESULT_OK and not
				// for the code.
				startActivityForResult(intent, 20);
			}
		}); 
		
		btnQuery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A query needs a category id. It empties all eight lists and redraws at once,
				// then reloads page 1 in replace mode (direction 0).
				if(cateID!=null&&!cateID.equals("")){
					l_senderIds.clear();
					l_imgs.clear();
					l_topics.clear();
					l_topicIds.clear();
					l_senderNames.clear();
					l_sendTimes.clear();
					l_updateTimes.clear();
					l_contents.clear();
					listAdapter.notifyDataSetChanged();
					startPage=1;
					getCommunication(cateID, startPage+"", count+"", 0, TIP_NOT_FOUND);
				}else{
					CommonTools.showShortToast(CommunicationActivity.this, "没有获取到分类");
				}	
			}
		});	
		}
	}

	@Override
	protected void initViews() {
			imgBack = (ImageView) findViewById(R.id.imgBack);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText("家校互通");
			tvTitle.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(mScreenWidth / 13, mScreenWidth /13);
			baseApplication = (BaseApplication)getApplication();
			// Both fetches are asynchronous, so the category spinner and the first page can arrive
			// in either order.
			if(!StringUtils.isEmpty(BaseApplication.getSessionId())){
				getCate();
				// The initial load asks for type "-1", the all-categories id, in replace mode.
				getCommunication("-1", startPage+"", count+"",0,TIP_NOT_FOUND);
			}
	}

	@Override
	protected void initEvents() {
	}
	/**
	 * 返回
	 * @param v
	 */
	public void onBackBtn(View v){
		this.finish();
	}

	@SuppressLint("SimpleDateFormat")
	protected void getCommunication(String communication_type,String startpage,String count,final Integer direction,final String tip){
		LoadDatahandler datahandler = new LoadDatahandler() {
			@SuppressWarnings({ "unchecked"})
			@Override
			public void onSuccess(PssGenericResponse data) {
				// When the response or its data object is null, neither the lists nor the refresh
				// indicators change.
				if(data!=null && data.getConcreteDataObject()!= null){
					List<Map<String,Object>> dataObj = (List<Map<String,Object>>) data.getConcreteDataObject();
					if(dataObj.size() > 0){
						// The refresh and replace paths gather rows into these local lists first,
						// so that each field list is changed in one block. The load-more path
						// writes straight to the fields.
						LinkedList<Integer> imgs = new LinkedList<Integer>();
						LinkedList<String> topics = new LinkedList<String>();
						LinkedList<String> topicIds=new LinkedList<String>();
						LinkedList<String> sendNames = new LinkedList<String>();
						LinkedList<String> senderIds = new LinkedList<String>();
						LinkedList<String> sendTimes = new LinkedList<String>(); 
						LinkedList<String> updateTimes=new LinkedList<String>();
						LinkedList<String> contents = new LinkedList<String>();
						// 下拉刷新 -1，第一次加载 0，加载更多 1
						switch (direction) {
						case -1:
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String,Object> tempMap = dataObj.get(i);
								String topID = CommonTools.getStringByMap(tempMap, "communicate_id");
								// Only topics not already in mapTopic are kept. For example, if
								// the list holds A and B and page 1 returns C, A, B, then only C
								// is prepended.
								if(!mapTopic.containsKey(topID)){
									String typeId=CommonTools.getStringByMap(tempMap, "communicate_type");
									if(mapCateImg.containsKey(typeId)){
										// getIdentifier looks up the category's drawable by name
										// and returns 0 when no such drawable exists.
										int drawableId = getResources().getIdentifier(mapCateImg.get(typeId), "drawable", getPackageName());
										imgs.add(drawableId);
									}
									else{
										// The fallback icon is attendance_month_row on the refresh
										// and load-more paths, but jxht_jy on the replace path.
										imgs.add(R.drawable.attendance_month_row);
									}
							
									String senderId = CommonTools.getStringByMap(tempMap, "communicate_sender");
									if(!mapImgFlag.containsKey(senderId)){
										mapImgFlag.put(senderId, CommonTools.getStringByMap(tempMap, "parent_img"));
									}
									topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
									sendNames.add(CommonTools.getStringByMap(tempMap, "familyname"));
									senderIds.add(senderId);
													
									// Keeps the first 19 characters, which is the length of
									// yyyy-MM-dd HH:mm:ss, and drops anything after them. A value
									// shorter than 19 characters throws
									// StringIndexOutOfBoundsException.
									sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0,19));
									updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0,19));
									contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
									topicIds.add(topID);
									mapTopic.put(topID, true);		
								}	
							}
							// addAll at index 0 puts the new batch at the top in server order.
							// Every list gets its batch so the rows stay aligned.
							if(topicIds.size()>0){
								l_senderIds.addAll(0, senderIds);
								l_imgs.addAll(0, imgs);
								l_topics.addAll(0, topics);
								l_topicIds.addAll(0,topicIds);
								l_senderNames.addAll(0, sendNames);
								l_sendTimes.addAll(0, sendTimes);
								l_updateTimes.addAll(0,updateTimes);
								l_contents.addAll(0,contents);
							}else{
								// When a refresh adds nothing, onRefresh's tip TIP_ALREADY_NEWEST
								// is shown.
								CommonTools.showShortToast(CommunicationActivity.this, tip);
							}
						
							mPullRefreshListView.stopRefresh();
							break;
						case 0:
							//重新加载数据
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String,Object> tempMap=dataObj.get(i);
								String topID = CommonTools.getStringByMap(tempMap, "communicate_id");
								String typeId=CommonTools.getStringByMap(tempMap, "communicate_type");
								if(mapCateImg.containsKey(typeId)){
									int drawableId = getResources().getIdentifier(mapCateImg.get(typeId), "drawable", getPackageName());
									imgs.add(drawableId);
								}
								else{
									imgs.add(R.drawable.jxht_jy);
								}
								String senderId = CommonTools.getStringByMap(tempMap, "communicate_sender");
								if(!mapImgFlag.containsKey(senderId)){
									mapImgFlag.put(senderId, CommonTools.getStringByMap(tempMap, "parent_img"));
								}
								topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
								sendNames.add(CommonTools.getStringByMap(tempMap, "familyname"));
								senderIds.add(senderId);
								sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0,19));
								updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0,19));
								contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
								topicIds.add(topID);
								mapTopic.put(topID, true);
							}	
							// The fields are cleared only after the new rows have been fully
							// built, and then each list is refilled in the same order.
							l_senderIds.clear();
							l_imgs.clear();
							l_topics.clear();
							l_topicIds.clear();
							l_senderNames.clear();
							l_sendTimes.clear();
							l_updateTimes.clear();
							l_contents.clear();
							l_imgs.addAll(imgs);
							l_topics.addAll(topics);
							l_topicIds.addAll(topicIds);
							l_senderIds.addAll(senderIds);
							l_senderNames.addAll(sendNames);
							l_sendTimes.addAll(sendTimes);
							l_updateTimes.addAll(updateTimes);
							l_contents.addAll(contents);
							break;
						case 1:
							SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
							// The refresh-time label is set to the current HH:mm:ss when a
							// load-more page arrives.
							mPullRefreshListView.setRefreshTime(timeFormat.format(new Date(System.currentTimeMillis())));
							//加载更多数据
							for (int i = 0; i < dataObj.size(); i++) {
								Map<String,Object> tempMap = dataObj.get(i);
								String topID=CommonTools.getStringByMap(tempMap, "communicate_id");
								String typeId=CommonTools.getStringByMap(tempMap, "communicate_type");
								if(mapCateImg.containsKey(typeId)){
									int drawableId = getResources().getIdentifier(mapCateImg.get(typeId), "drawable", getPackageName());
									l_imgs.add(drawableId);
								}
								else{
									l_imgs.add(R.drawable.attendance_month_row);
								}
								
								String senderId = CommonTools.getStringByMap(tempMap, "communicate_sender");
								if(!mapImgFlag.containsKey(senderId)){
									mapImgFlag.put(senderId, CommonTools.getStringByMap(tempMap, "parent_img"));
								}
								l_topics.add(CommonTools.getStringByMap(tempMap, "communicate_title"));
								l_topicIds.add(topID);
								l_senderNames.add(CommonTools.getStringByMap(tempMap, "familyname"));
								l_sendTimes.add(CommonTools.getStringByMap(tempMap, "communicate_sendtime").substring(0,19));
								l_updateTimes.add(CommonTools.getStringByMap(tempMap, "communicate_updatetime").substring(0,19));
								l_senderIds.add(senderId);
								l_contents.add(CommonTools.getStringByMap(tempMap, "topiccontent"));
								mapTopic.put(topID, true);
							}	
							mPullRefreshListView.stopLoadMore();
							break;
						default:
							break;
						}
						// A single redraw covers all three merge paths.
						listAdapter.notifyDataSetChanged();
					}else{
						// An empty page stops both indicators. On load-more, startPage was already
						// incremented in onLoadMore and is not reduced here.
						mPullRefreshListView.stopRefresh();
						mPullRefreshListView.stopLoadMore();
						CommonTools.showShortToast(CommunicationActivity.this, tip);
					}
				}	
			}
			@Override
			public void onFailure(String error, String message) {
				// A failure on the initial load or a query (direction 0) empties the list. A
				// failure on refresh or load-more keeps the rows and only stops the indicators.
				if(direction!=1&&direction!=-1){
					l_senderIds.clear();
					l_imgs.clear();
					l_topics.clear();
					l_topicIds.clear();
					l_senderNames.clear();
					l_sendTimes.clear();
					l_updateTimes.clear();
					l_contents.clear();
					listAdapter.notifyDataSetChanged();
				}else{
					mPullRefreshListView.stopRefresh();
					mPullRefreshListView.stopLoadMore();
				}
				CommonTools.showShortToast(CommunicationActivity.this, tip);
			}
		};
		RequestParams params= new RequestParams();
		// The session and nursery ids come from static BaseApplication getters, while the user id
		// comes from the application instance set in initViews.
		params.add("s_id", BaseApplication.getSessionId());//sessionId
		params.add("nursery_id", BaseApplication.getOuId());//nurseryId
		params.add("startpage", startpage);
		params.add("count", count);
		params.add("communication_type", communication_type);
		params.add("user_id", baseApplication.getUserId_2());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_MAAS_COMMUNICATE, params, responseHandler);	
	}
	/***
	 * 分类查询
	 * */
	private void getCate(){
		// The tag "jxhtlx" selects which character set supplies the categories. The query runs
		// through putAsyncTask and passes its rows to mHandler with arg1=1, so the spinner is
		// updated in handleMessage.
		final Map<String,Object> paraMap=new HashMap<String,Object>();
		paraMap.put("tag", "jxhtlx");
		putAsyncTask(
				new AsyncTask<Map<String, Object>, Integer,Boolean>(){
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
					}
					@Override
					protected Boolean doInBackground(Map<String, Object>... params) {
						try{
							// Missing parameters or any exception give false, but onPostExecute
							// does nothing with the result.
							if(params==null||params.length==0){
								return false;
							}
							String tag=params[0].get("tag").toString();
							SqlConds sqlConds = new SqlConds();
							sqlConds.add("smp_tag", tag);
							// Asks SimpleCharacterSet for the smp_id, smp_name and smp_expandvalue
							// columns of the rows whose smp_tag equals the tag.
							BindList getlist = Webservice.RetrieveBindList("SimpleCharacterSet", "smp_id,smp_name,smp_expandvalue",sqlConds);  
							// An empty result sends no message, so the spinner stays empty and
							// cateID stays null. The query button then shows its no-category
							// toast.
							if(getlist != null && getlist.size() > 0){
								Message msg=new Message();
								msg.obj=getlist;
								msg.arg1=1;
								mHandler.sendMessage(msg);
							}
						} catch(Exception e){
							return false;
						}
						return true;
					}
					protected void onPostExecute(Boolean result) {  
						super.onPostExecute(result);  
					} 
				},paraMap
			);
	} 
	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" }) 
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) { 
	        switch(msg.arg1){
		        case 1:  
		        	// The BindList is treated as a list of column-name maps, which is why the smp_
		        	// column names are read as keys.
		        	List<Map<String,Object>> jsonarray=(List<Map<String,Object>>)msg.obj;
					if(jsonarray != null && jsonarray.size() != 0){
				    	cateIDs=new String[jsonarray.size()];
						cateNames=new String[jsonarray.size()];
						// The all-categories entry, with id -1, goes first, matching the type used
						// for the initial load. Each call appends to topcatedicts again.
						topcatedicts.add(new Dict("-1","全部"));
						for(int i=0;i<jsonarray.size();i++){
				    		cateIDs[i]=jsonarray.get(i).get("smp_id").toString();
				    		cateNames[i]=jsonarray.get(i).get("smp_name").toString();
				    		topcatedicts.add(new Dict(jsonarray.get(i).get("smp_id").toString(),jsonarray.get(i).get("smp_name").toString()));
				    		// A null expand value is stored as an empty string, so the row icon
				    		// lookup still finds an entry for this category id.
				    		String expandValue=jsonarray.get(i).get("smp_expandvalue")==null?"":jsonarray.get(i).get("smp_expandvalue").toString();
				    		mapCateImg.put(jsonarray.get(i).get("smp_id").toString(), expandValue);
						}
						cateAdapter = new ArrayAdapter<Dict>(CommunicationActivity.this, R.layout.customs_spinner,topcatedicts);
						cateSpinner.setAdapter(cateAdapter);
						// Selects the all-categories entry and sets cateID directly, so a query
						// works even before the spinner reports a selection.
						cateSpinner.setSelection(0, true);
						cateID="-1";
					}
		           break;
	           default:
               break;
        }
    }  
};	
	/**
	 * Binds rows from the activity's parallel lists. getCount uses imgs.size(), so every other
	 * list must hold at least as many entries.
	 */
	public class ListRefreshAdapter extends BaseAdapter
	{
		private List<Integer> imgs;
		private List<String> topics;
		private List<String> topicIds;
		private List<String> sendnames;
		private List<String> sendIds;
		private List<String> sendtimes;
		private List<String> updatetimes;
		private List<String> contents;
		private int resource = R.layout.activity_list_refresh;
		private LayoutInflater layoutInflater;
		private Context context;

		/***
		 * 初始化
		 * 
		 * @param context
		 * @param imgs
		 * @param topics
		 * @param sendnames
		 * @param sendtimes
		 * @param contents
		 */
		public ListRefreshAdapter(Context context, List<Integer> imgs,
				List<String> ids, List<String> topics, List<String> sendnames,
				List<String> sendIds, List<String> sendtimes,
				List<String> updatetimes, List<String> contents) {
			super();
			this.imgs = imgs;
			this.topicIds=ids;
			this.topics = topics;
			this.context = context;
			this.sendnames = sendnames;
			this.sendIds = sendIds;
			this.sendtimes = sendtimes;
			this.contents = contents;
			this.updatetimes=updatetimes;
		}
		
		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// Builds a fresh map on each call. The tap handler reads topicId, topic, sendName,
			// sendTime, content and sendId from it.
			Map<String,String> map=new HashMap<String, String>();
			map.put("topicId",topicIds.get(position));
			map.put("topic", topics.get(position));
			map.put("sendName", sendnames.get(position));
			map.put("sendTime", sendtimes.get(position));
			map.put("content", contents.get(position));
			map.put("sendId", sendIds.get(position));
			return map;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is created on every call, but for a recycled view it is replaced by the
			// holder stored in the view's tag.
			ViewHolder holder = new ViewHolder();

			layoutInflater = LayoutInflater.from(context);
			if (convertView == null) {
				convertView = layoutInflater.inflate(resource, null);
				// 绑定控件
				holder.img = (ImageView) convertView
						.findViewById(R.id.list_img);
				holder.topic = (TextView) convertView
						.findViewById(R.id.item_subject);
				holder.receiverName = (TextView) convertView
						.findViewById(R.id.item_recerver);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.updateTime = (TextView) convertView
						.findViewById(R.id.item_update);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The icon is sized 1/11 by 1/10 of the screen width. For example, 1080 px gives 98 x
			// 108 after integer division.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					mScreenWidth / 11, mScreenWidth / 10);

			holder.img.setLayoutParams(params);
			holder.img.setImageResource(imgs.get(position));// 绑定图片来源

			holder.topic.setText(topics.get(position));// 绑定标题内容
			holder.content.setText(contents.get(position));// 绑定正文内容
			holder.receiverName.setText("发送人: "
					+ (String) sendnames.get(position));
			// The row shows the update time, while the reply screen receives the send time.
			holder.updateTime.setText(updatetimes.get(position));

			return convertView;
		}
	}

	public static class ViewHolder {
		ImageView img;
		TextView topic;
		TextView receiverName;
		TextView content;
		TextView updateTime;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==Activity.RESULT_OK){
			  // After the reply screen returns RESULT_OK, the tapped row is rebound in place.
			  // getChildAt takes an index relative to the first visible row, so itemPosition 7
			  // with first visible position 5 gives child 2. The result is also handled here for
			  // the login request.
			  int visiblePosition = mPullRefreshListView.getFirstVisiblePosition();
	          View view = mPullRefreshListView.getChildAt(itemPosition - visiblePosition);
	          mPullRefreshListView.getAdapter().getView(itemPosition, view,mPullRefreshListView);
		}
	}
	
	@Override
	public void onRefresh() {
		mPullRefreshListView.setRefreshTime("刚刚");
		// A null category becomes an empty string. Refresh always asks for page "1" and relies on
		// mapTopic to drop rows already shown, and it leaves startPage unchanged.
		cateID=cateID==null?"":cateID;
		getCommunication(cateID,"1", count+"",-1,TIP_ALREADY_NEWEST);
	}
	@Override
	public void onLoadMore() {
		// The page number is incremented before the request, so the next page is requested with
		// the current category.
		startPage+=1;
		getCommunication(cateID, startPage+"",count+"",1,TIP_ALREADY_LAST);
	}
	/**
	 * Holds an id and label pair for the category spinner. toString returns the label, which is
	 * what ArrayAdapter displays.
	 */
	public class Dict implements Serializable {
		private String id;
		private String text;
		public Dict(){
			
		}
		public Dict(String id, String text) {
			this.id = id;
			this.text = text;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String toString(){
			return text;
		}
	}
}
