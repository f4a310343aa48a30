/*
 * Shows the current class's children as an expandable list. Each group is one child and its rows
 * are that child's family members with their phone numbers. initViews starts a background load of
 * the children, and clicking a group fetches that child's members once and caches them in
 * childfmlist by group position. The adapter reads childlist and childfmlist directly, so every
 * change to them is followed by notifyDataSetChanged. The click listeners use sign and
 * GroupPosition to keep at most one group open and to route each member result to its group.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 孩子通讯录
 */
public class PhoneBookActivity extends BaseActivity {

	private TextView tvTitle;
	/**
	 * The adapter has no data of its own and renders whatever childlist and childfmlist hold when
	 * the list view asks.
	 */
	private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();
	private ExpandableListView listview;
	BindList childlist = new BindList();//孩子列表
	BindList fmlist = new BindList();//家庭成员列表
	/**
	 * Entry i belongs to childlist entry i; a null entry means that child's members have not been
	 * fetched yet, while an empty list means they were fetched and none came back.
	 */
	List<BindList> childfmlist = new ArrayList<BindList>(); //    用来关联当前孩子和家长的 变量
	/**
	 * Read by getChildFamilyMember's onPostExecute to decide which group receives the fetched
	 * members.
	 */
	int GroupPosition = -1;
	private int sign = -1; // 代表某个项目组 ，-1 为关闭状态

	public PhoneBookActivity() {
		super(R.layout.activity_phonebook);
	}

	@Override
	protected void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("通讯录");
		tvTitle.getPaint().setFakeBoldText(true);
		baseApplication = (BaseApplication) getApplication();
		listview = (ExpandableListView) this.findViewById(R.id.listviewatt);
		listview.setGroupIndicator(null);
		listview.setCacheColorHint(0);
		// The request finishes asynchronously, so the adapter attached below first sees an empty
		// childlist and redraws when onPostExecute notifies it.
		getHttpResponse();
		listview.setAdapter(phonebookAdapter);
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding any group collapses every other one, so at most one stays open even
				// when expansion comes from the list's own handling.
				for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
					if (groupPosition != i) {// 關閉其他分組
						listview.collapseGroup(i);
					}
				}
			}
		});
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				GroupPosition = groupPosition;
				// Clicking the group that is already open closes it and resets sign.
				if (sign == groupPosition) {
					listview.collapseGroup(sign);
					sign = -1; // 再次置为-1
				} else {
					// 当该分组的数据没有动态加载的情况发送网络请求
					if (phonebookAdapter.getChilds(groupPosition)==null) {
						// The request only goes out when nothing is cached for this group; the
						// group still expands below at once with zero rows and fills in when the
						// request's onPostExecute stores the members and notifies the adapter.
						GroupPosition = groupPosition;
						BindItem item=(BindItem) phonebookAdapter.getGroup(groupPosition);
						if (item.containsKey("child_id")&&item.get("child_id")!=null) {
							getChildFamilyMember(((BindItem) phonebookAdapter.getGroup(groupPosition)).get("child_id").toString());
						}else {
							CommonTools.showShortToast(PhoneBookActivity.this, "该学生没有家庭成员信息");
							// Returning false leaves the click to the list's default handling, and
							// sign is left unchanged.
							return false;
						}
						
					}
					// Closes the previously opened group before opening this one.
					if (sign!=-1) {
						listview.collapseGroup(sign);
					}
					listview.expandGroup(groupPosition);
					listview.setSelectedGroup(groupPosition);
					sign = groupPosition;
					phonebookAdapter.notifyDataSetChanged();
				}
				// Returning true consumes the click so the list does not toggle the group a second
				// time on its own.
				return true;
			}
		});
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The number is read from the clicked row's view rather than from the adapter
				// data.
				TextView tv_phone=(TextView) v.findViewById(R.id.phone);
				if (StringUtils.isEmpty(tv_phone.getText().toString())) {
					CommonTools.showShortToast(PhoneBookActivity.this, "该家长未预留电话");
				}else {
				// ACTION_CALL places the call directly instead of only opening the dialer, which
				// needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tv_phone.getText()
								.toString()));
				startActivity(intent);
				}
				return true;
			}
		});

	}

	@Override
	protected void initEvents() {

	}

	public void getHttpResponse() {
		SqlConds conds = new SqlConds();
		// Children are filtered by the application's current grade class id and a child_state of
		// "1".
		conds.add("gc_id", baseApplication.getGradeClass().getGcId());
		conds.add("child_state", "1");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				Boolean b;
				if (params != null && params.length > 0) {
					if (params != null && params.length > 0) {
						SqlConds cond = (SqlConds) params[0].get("query");
						try {
							// If the web service call throws, childlist is left cleared and the
							// task returns false.
							childlist.clear();
							childlist = Webservice.RetrieveBindList("Child",
									"child_id,child_name,family_id",
									cond);
							b = true;
						} catch (Exception e) {
							b = false;
						}
					} else {
						b = false;
					}
				} else {
					b = false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				// Runs on failure too, seeding childfmlist with one null per child so getChilds
				// and set can index every group; for 3 children it becomes [null, null, null].
				for (int i = 0; i < childlist.size(); i++) {
					childfmlist.add(i, null);
				}
				phonebookAdapter.notifyDataSetChanged();
			}

		}, map);
	}
	
	private void getChildFamilyMember(String child_id){
		SqlConds conds = new SqlConds();
		// Members are looked up by the clicked child's child_id only.
		conds.add("child_id", child_id);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("query", conds);
		putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				showLoadingDialog(null);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Map<String, Object>... params) {
				Boolean b;
				if (params != null && params.length > 0) {
					if (params != null && params.length > 0) {
						SqlConds cond = (SqlConds) params[0].get("query");
						try {
							fmlist.clear();
							fmlist = Webservice.RetrieveBindList("FamilyMember",
									"cf_relationship_name,fm_name,cf_telephone",
									cond);
							b = true;
						} catch (Exception e) {
							b = false;
						}
					} else {
						b = false;
					}
				} else {
					b = false;
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				dismissLoadingDialog();
				super.onPostExecute(result);
				// Only a successful fetch is stored; after a failure the entry stays null, so the
				// next click on that group sends the request again.
				if (result) {
					phonebookAdapter.addChild(fmlist,GroupPosition);
				}
				phonebookAdapter.notifyDataSetChanged();
			}

		}, map);
		
	}

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * 孩子通讯录
	 */
	private class PhoneBookAdapter extends BaseExpandableListAdapter {
		/**
		 * Screen density, used to turn dp sizes into pixels.
		 */
		private float scale = 0f;

		@Override
		public int getGroupCount() {
			return childlist.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return childlist.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			scale = getResources().getDisplayMetrics().density;
			// A fresh row is inflated on every call; convertView is not reused.
			View v = View.inflate(PhoneBookActivity.this,
					R.layout.activity_list_phonebook,null);
			TextView childname = (TextView) v.findViewById(R.id.childname);
			// 设置分组item子孩子的姓名
			childname.setText(((BindItem) getGroup(groupPosition)).get(
					"child_name").toString());
			
			ImageView imgChildHead = (ImageView) v.findViewById(R.id.imgChildHead);
			ImageView imgIsopen = (ImageView) v.findViewById(R.id.imgIsopen);

			// Each size is dp times density plus 0.5, truncated to round; at density 2.0, 46 dp
			// gives 92.5, which becomes 92 px, and at 1.5 it gives 69.5, which becomes 69 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) ((46 * scale) + 0.5f), (int) ((46 * scale) + 0.5f));// 头像
			params.leftMargin = (int) ((15 * scale) + 0.5f);
			params.rightMargin = (int) ((15 * scale) + 0.5f);
			params.topMargin = (int) ((9 * scale) + 0.5f);
			params.bottomMargin = (int) ((9 * scale) + 0.5f);
			imgChildHead.setLayoutParams(params);

			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					(int) ((21 * scale) + 0.5f), (int) ((21 * scale) + 0.5f));// 是否展开的标志图标
			params1.rightMargin = (int) ((20 * scale) + 0.5f);
			imgIsopen.setLayoutParams(params1);
			// Expanded groups show title_close and collapsed ones title_open.
			imgIsopen.setImageResource(R.drawable.title_close);
			if (!isExpanded) {
				imgIsopen.setImageResource(R.drawable.title_open);
			}
			return v;
		}
		
		/**
		 * Copies only the three displayed fields into new items, so the cached list does not
		 * depend on fmlist, which the next request clears before replacing it.
		 */
		public void addChild(BindList fmlist,int groupPosition){
			BindList templist=new BindList();
			for (int i = 0; i < fmlist.size(); i++) {
				BindItem item=fmlist.get(i);
				BindItem tempItem=new BindItem();
				tempItem.put("cf_relationship_name", item.get("cf_relationship_name"));
				tempItem.put("fm_name", item.get("fm_name"));
				tempItem.put("cf_telephone", item.get("cf_telephone"));
				templist.add(tempItem);
			}
			// set needs the slot to exist, which the null seeding in getHttpResponse provides.
			childfmlist.set(groupPosition, templist);
		}
		

		public BindList getChilds(int groupPosition) {
			// 如果对应的分组没有数据，返回null
			return childfmlist.get(groupPosition)!=null?childfmlist.get(groupPosition):null;
		}

		/**
		 * An unfetched group reports zero rows, so expanding it before its data arrives shows an
		 * empty group.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// 如果对应的分组没有数据，孩子数量为0
			return getChilds(groupPosition) != null ? getChilds(groupPosition)
					.size() : 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 如果对应的分组没有数据，返回null
			return getChilds(groupPosition) != null ? getChilds(groupPosition)
					.get(childPosition) : null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(PhoneBookActivity.this,
					R.layout.activity_list_phonebook_child,null);
			TextView tv_relation=(TextView) v.findViewById(R.id.relation);
			TextView tv_name= (TextView) v.findViewById(R.id.fmname);
			TextView tv_phone=(TextView) v.findViewById(R.id.phone);
			ImageView ivPhone=(ImageView) v.findViewById(R.id.ivphone);
			// 请求对应组的孩子对应位置的数据
			if (getChild(groupPosition,childPosition)!=null) {
				BindItem item=(BindItem) getChild(groupPosition,childPosition);
				if (item.containsKey("cf_relationship_name")&&null!=item.get("cf_relationship_name")) {
					tv_relation.setText(item.get("cf_relationship_name").toString());
				}
				if (item.containsKey("fm_name")&&null!=item.get("fm_name")) {
					tv_name.setText(item.get("fm_name").toString());
				}
				// The phone icon appears only when a telephone value exists; without one, tv_phone
				// keeps the layout's text, which onChildClick checks for emptiness before dialing.
				if (item.containsKey("cf_telephone")&&null!=item.get("cf_telephone")) {
					tv_phone.setText(item.get("cf_telephone").toString());
					ivPhone.setVisibility(View.VISIBLE);
				}else {
					ivPhone.setVisibility(View.INVISIBLE);
				}
			}
			return v;
		}

		/**
		 * Children must be selectable for the list view to pass row taps to onChildClick.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}
}
