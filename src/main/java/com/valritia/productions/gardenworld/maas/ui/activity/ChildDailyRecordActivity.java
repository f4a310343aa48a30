/*
 * Records one day's evaluation for one or several children. It asks service "1102" for the
 * evaluation template and for any answers already saved for the first chosen child on today's
 * date, then shows categories as groups and their questions as rows of radio buttons. The template
 * arrives as four lists (cate, question, options, instance): questions join categories by cateid,
 * and options join questions by questionid. Every answer, whether a radio choice or the free-text
 * comment, is kept in listInstance, which the save button sends to service "1103" with the chosen
 * child ids.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.JsonUtil;
import com.valritia.productions.gardenworld.maas.common.StatusType;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class ChildDailyRecordActivity extends BaseActivity{
	private TextView tvTitle;
	private EditText content;
	private Button btnOk;
	private ExpandableListView listview_comment;
	
	private BindList listCate = new BindList();
	/**
	 * Holds one BindList of questions per category, in the same order as listCate, because the
	 * adapter uses the group position to index both lists.
	 */
	private List<BindList> allCateQuestion = new ArrayList<BindList>(); 
	private BindList listQuestion = new BindList();
	private BindList listOptions = new BindList();
	/**
	 * Holds the answer rows, both those loaded from the server and those created or edited here;
	 * it is the only data sent on save.
	 */
	private BindList listInstance = new BindList();
	private CommentCateAdapter cateAdapter = new CommentCateAdapter();
	private String childId = "";
	private String gcId = "";
	private String currentDate = "";
	/**
	 * Set by GetInstanceItemBycateNamequesName only when it finds a match, and read by
	 * EditListInstance. A lookup must therefore come directly before the edit that uses it.
	 */
	private Integer instanceIndex = -1;
	private ArrayList<String> childIdList = new ArrayList<>();
	
	/**
	 * Written on the background thread in doInBackground and read in onPostExecute once the task
	 * is done.
	 */
	private BindItem listTempResult;
	
	public ChildDailyRecordActivity() {
		super(R.layout.activity_childdailyrecord);
	}
	
	public void onBackBtn(View v){
		this.finish();
	}
	
	@Override
	protected void initViews() {
		content = (EditText) findViewById(R.id.content);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);	
		tvTitle.setText("一天评价");
		tvTitle.getPaint().setFakeBoldText(true);
		baseApplication=(BaseApplication)getApplication();   
        
		Intent intent = getIntent();
		gcId = intent.getStringExtra("gcid");
		// The flag defaults to true when the extra is absent, so the multi-child mode with a
		// visible save button is the fallback. In single-child mode the button is hidden, so the
		// save path cannot be reached through it.
		if(intent.getBooleanExtra("isEditChild", true)){
			//编辑多个Child
			btnOk.setVisibility(View.VISIBLE);
			childIdList = intent.getStringArrayListExtra("childIdChooseList");
		}else{
			//编辑某个指定的Child
			btnOk.setVisibility(View.INVISIBLE);
			childId = intent.getStringExtra("childid");
			childIdList.add(childId);
		}
		Calendar calendar=Calendar.getInstance();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
		// Formats today's date as zero-padded year-month-day. The same string is the day that is
		// queried and the day stamped on new answers.
		currentDate = format.format(calendar.getTime());
		
		listview_comment = (ExpandableListView)findViewById(R.id.listview_comment);
		listview_comment.setGroupIndicator(null);
		listview_comment.setCacheColorHint(Color.TRANSPARENT); //滚动时的缓存背景色设为透明
		
		// The query only starts an async task. The adapter is attached below with empty lists, and
		// the task refreshes it once the data has arrived.
		QueryDailyRecordTempResult();
		
		listview_comment.setAdapter(cateAdapter);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveBtn();
			}
		});
	}

	@Override
	protected void initEvents() {
		
	}
	
	private void QueryDailyRecordTempResult(){		
		Map<String, Object> map = new HashMap<String, Object>();
		// Expects childIdList to hold at least one id. With several children, only the first
		// child's saved answers are loaded, and this childId is also the one stamped on new
		// answers.
		childId = childIdList.get(0);
		map.put("childid", childId);
		map.put("day", currentDate);
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>(){
			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}
			
			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				if (params != null && params.length > 0) {
					Map<String, Object> param = params[0];
					try {
						WebserviceResponse result = Webservice.request("1102", param);
						if (result == null)
							return false;
						String json = Base64Util.decode(result.getDataContent());
						listTempResult = JsonUtil.parseObject(json, BindItem.class);
					} catch (Exception e) {
						return false;
					}
					return true;
					
				}else
					return false;
			}			
				
			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				if(listTempResult !=null){	
					// A field whose string form is "{}" is left unparsed, so its list stays empty
					// and the loops below simply do nothing for it.
					if(!listTempResult.get("cate").toString().equals("{}"))
						listCate = JsonUtil.parseObject(listTempResult.get("cate").toString(), BindList.class);
					if(!listTempResult.get("question").toString().equals("{}"))
						listQuestion= JsonUtil.parseObject(listTempResult.get("question").toString(), BindList.class);
					if(!listTempResult.get("options").toString().equals("{}"))
						listOptions= JsonUtil.parseObject(listTempResult.get("options").toString(), BindList.class);
					if(!listTempResult.get("instance").toString().equals("{}"))
						listInstance= JsonUtil.parseObject(listTempResult.get("instance").toString(), BindList.class);
					
					//按评价类别遍历每个评论项
					for(int i=0; i< listCate.size(); i++){
						BindItem itemcate = listCate.get(i); 
						String catename = itemcate.get("name").toString();
						BindList cateQuestion = new BindList();
						//查询catRow类别下所有的问题计入评论项(BindList)
						for(int j=0; j<listQuestion.size(); j++){
							BindItem itemquestion = listQuestion.get(j);
							String quesname = itemquestion.get("name").toString();
							// Nested scan: for each category, take the questions whose cateid
							// matches it. For each such question, gather the options whose
							// questionid matches. With 3 categories, 10 questions and 40 options,
							// that comes to 3×10 question checks and up to 40 option checks per
							// matching question.
							if(itemcate.get("id").toString().equals(itemquestion.get("cateid").toString())){
								//符合类别的问题赋选项
								BindItem question = itemquestion;
								BindList questionOptions = new BindList();
								for(int g=0; g<listOptions.size(); g++){
									BindItem itemoptions = listOptions.get(g);
									//查询问题下所有的选项计入问题项(BindList)
									if(itemquestion.get("id").toString().equals(itemoptions.get("questionid").toString())){
										questionOptions.add(itemoptions);
									}
								}
								// Stores the option list on the question item itself, and
								// getChildView later reads it back through the "options" key.
								question.put("options", questionOptions);								

								//为每个问题赋值实例数据
								String selectedoption = "";
								if(listInstance.size() > 0){
									// This lookup also sets instanceIndex as a side effect. Here
									// it is only used to read the earlier answer text.
									BindItem item = GetInstanceItemBycateNamequesName(catename, quesname);
									if(item !=null)
										selectedoption = item.get("optionsname").toString();
								}
								question.put("selectedoption", selectedoption);
								cateQuestion.add(question);
							}
						}
						// Adds an entry even when a category has no questions, so each index in
						// allCateQuestion stays aligned with listCate.
						allCateQuestion.add(cateQuestion);
					}	
						
					for(BindItem bindItem: listInstance){
						// The free-text comment is stored as an answer row whose category name is
						// "ComprehensiveEvaluation". Only the first such row fills the text box.
						if(bindItem.get("catename").toString().equals("ComprehensiveEvaluation")){
							content.setText(bindItem.get("optionsname").toString());
							break;
						}
					}
				}else{
					CommonTools.showShortToast(ChildDailyRecordActivity.this, "未查询到数据");
				}
				// Runs in both branches. When nothing was loaded, listCate is still empty and the
				// list shows no groups.
				cateAdapter.notifyDataSetChanged();
			}
		},map);
	}
	
	public void onSaveBtn(){
		String zhpj = content.getText().toString();
		// An empty comment adds no row and leaves an earlier loaded comment row as it was.
		if(!zhpj.equals("")){
			EditListInstance("ComprehensiveEvaluation", "ComprehensiveEvaluation", zhpj);		
		}
		if(listInstance.size() > 0){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("childs", childIdList);
			map.put("data",listInstance);
			map.put("gcid", gcId);
			putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>(){
				@Override
				protected void onPreExecute() {
					showLoadingDialog(null);
					super.onPreExecute();
				}
				
				@Override
				protected Boolean doInBackground(Map<String, Object>... params) {
					if (params != null && params.length > 0) {
						Map<String, Object> param = params[0];
						try {
							WebserviceResponse response = Webservice.request("1103", param);
							// A null response or a non-Integer value throws here and is caught
							// below, so it counts as a failed save. Only a value of exactly 1
							// counts as success.
							int result = (Integer) response.getConcreteDataObject();	
							return result == 1 ? true : false;
						} catch (Exception e) {
							return false;
						}
					}else					
						return false;		
				}			
					
				@Override
				protected void onPostExecute(Boolean result) {
					dismissLoadingDialog();
					super.onPostExecute(result);
					if(result){	
						CommonTools.showLongToast(ChildDailyRecordActivity.this, "保存成功");
						Intent intent = new Intent();
						// Returns the ids that were saved so the calling screen can tell which
						// children were evaluated.
						intent.putStringArrayListExtra("childIdList", childIdList);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						CommonTools.showLongToast(ChildDailyRecordActivity.this, "保存失败");
					}
				}
			},map);
		}else{
			CommonTools.showLongToast(this, "请选择数据后再保存!");
		}
		
	}
	
	/**
	 * 编辑实例表中某个cate下的某个问题的答案
	 * @param cateName
	 * @param quesName
	 * @param pjContent
	 */
	private void EditListInstance(String cateName, String quesName, String pjContent){
		// The lookup sets instanceIndex on a hit, and the branch below depends on it pointing at
		// the matched row.
		BindItem instance = GetInstanceItemBycateNamequesName(cateName, quesName);
		//存在该数据表示已经设置过数据，并且刚刚选择的数据应该被缓存起来
		if(instance !=null){
			instance.put("optionsname", pjContent);
			instance.setStatus(StatusType.Modify);
			// Writes back the same object that was found, then resets the index to -1 so a stale
			// position is not reused.
			listInstance.set(instanceIndex, instance);
			instanceIndex = -1;
		}else{	
			// A new row gets a random UUID and is marked New. A row found above is marked Modify,
			// so the server can tell inserts from updates.
			instance = new BindItem();		
			instance.put("id", UUID.randomUUID().toString());
			instance.put("catename", cateName);
			instance.put("questionname", quesName);
			instance.put("optionsname", pjContent);
			instance.put("childid", childId);
			instance.put("gcid", gcId);
			instance.put("day", currentDate);
			instance.setStatus(StatusType.New);
			listInstance.add(instance);
		}
	}
	
	/**
	 * Linear search that returns the first row whose catename and questionname both match. On a
	 * miss it returns null and leaves instanceIndex unchanged.
	 */
	private BindItem GetInstanceItemBycateNamequesName(String catename, String quesname){
		BindItem instance = null;
		for(int i=0;i<listInstance.size();i++){
			BindItem item = listInstance.get(i);
			if(item.get("catename").toString().equals(catename) && item.get("questionname").toString().equals(quesname)){
				instanceIndex = i;
				instance = item;
				break;
			}
		}
		return instance;
	}
		
	/**
	 * Group views show category names, and child views show one question each with its options as
	 * radio buttons. Positions serve as ids.
	 */
	public class CommentCateAdapter extends BaseExpandableListAdapter{
		@Override
		public int getGroupCount() {
			return listCate.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listCate.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return allCateQuestion.get(groupPosition).size();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return allCateQuestion.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {		
			
			// A fresh view is inflated on every call and convertView is not reused, so each redraw
			// builds new widgets.
			View v = View.inflate(ChildDailyRecordActivity.this, R.layout.activity_list_childdailyrecord_item, null);
			if(getGroupCount() > 0){
				TextView catename = (TextView)v.findViewById(R.id.comment_catename);
				catename.setText(((BindItem)getGroup(groupPosition)).get("name").toString());
				// Expanding inside the group view makes every group open as soon as it is drawn.
				listview_comment.expandGroup(groupPosition);
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(ChildDailyRecordActivity.this, R.layout.activity_list_childdailyrecord_item_item, null);
			if(getChildrenCount(groupPosition) > 0){
				
				String catename = ((BindItem)getGroup(groupPosition)).get("name").toString();//父行
				String quesname = ((BindItem)getChild(groupPosition, childPosition)).get("name").toString();//子行问题名
				
				//通过当前cate与quesname从cache表中取值选中
				BindItem _instance = GetInstanceItemBycateNamequesName(catename, quesname);
				String selectedoption = "";
				if(_instance != null){
					selectedoption = _instance.get("optionsname").toString();
				}
				
				TextView questionname = (TextView)v.findViewById(R.id.comment_questionname);
				questionname.setText(quesname);
				
				RadioGroup optionsGroup = (RadioGroup)v.findViewById(R.id.optionsGroup);//子行radiogroup
				//radiogroup事件效果要求，能够实时保存到缓存表listInstance中
				optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						
						// The activity-wide findViewById is used to locate the checked button by
						// its id.
						RadioButton radio = (RadioButton)findViewById(radioButtonId);
						if(radio != null){
							//编辑当前出发事件实体(所选选项)的文本内容
							String[] values = radio.getTag().toString().split("_");
							String catename = values[0];
							String quesname = values[1];
							EditListInstance(catename, quesname, radio.getText().toString());
						}
					}
				});
				
				BindList optionsList = (BindList)((BindItem)getChild(groupPosition, childPosition)).get("options");//子行选项集合
				//创建RadioButton赋值
				int radiobtnIdx = -1;
				for(int i=0;i<optionsList.size();i++){
					RadioButton optionbtn =new RadioButton(ChildDailyRecordActivity.this);
					optionbtn.setText(optionsList.get(i).get("name").toString());
					optionbtn.setTag(catename + "_" + quesname);	//RadioGroup事件赋值时使用
					optionsGroup.addView(optionbtn);		
					// Marks a button as chosen by comparing its text with the stored answer text.
					// If two options share that text, the later one wins.
					if(selectedoption.equals(optionbtn.getText().toString())){						
						radiobtnIdx = i;
					}
				}
				//通过当前cate与quesname从cache表中取值选中
				if(radiobtnIdx >= 0){
					// Checks the button found above by taking its position in the group and
					// reading its view id.
					optionsGroup.check(optionsGroup.getChildAt(radiobtnIdx).getId());
				}
			}
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child rows do not take list selection, so input goes through the radio buttons
			// inside them.
			return false;
		}

	}
	
}
