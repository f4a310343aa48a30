/*
 * Shows a teacher phone book as an expandable list, with one group per department and one row per
 * staff member. Departments are fetched from the web service when the screen opens. Each
 * department's staff are fetched only the first time its group is clicked. The inner adapter reads
 * the shared department list and a parallel list of per-group child lists, in which a null entry
 * marks a group whose staff are not loaded yet. Clicking a staff row reads the number shown in
 * that row and places a call.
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

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneBookTActivity extends BaseActivity {

    //标题
    private TextView tvTitle;
    private ExpandableListView Expandlistview;
    private PhoneBookAdapter phonebookAdapter = new PhoneBookAdapter();

    //部门列表
    BindList gradeclassList = new BindList();
    //老师列表
    BindList teacherList = new BindList();
    //每个部门从属老师名单
    List<BindList> teacherlists = new ArrayList<BindList>();

    /**
     * Group that will receive the staff list when the pending fetch finishes; onPostExecute of
     * getTeachersByDeptId reads it at callback time, not at request time.
     */
    int GroupPosition = -1;
    /**
     * Position of the group this screen expanded last, or -1 when none; a second click on that
     * same group collapses it.
     */
    private int sign = -1;

    public PhoneBookTActivity() {
        super(R.layout.activity_phonebookt);
    }

    @Override
    protected void initViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("老师通讯录");

        //加粗
        tvTitle.getPaint().setFakeBoldText(true);

        Expandlistview = (ExpandableListView) findViewById(R.id.expandlist_contact);
        Expandlistview.setGroupIndicator(null);
        //去除拖动时背景色
        Expandlistview.setCacheColorHint(0);

        // The fetch is asynchronous, so the adapter is attached to an empty list and filled when
        // onPostExecute calls notifyDataSetChanged.
        getGradeclass();
        //加载adapter
        Expandlistview.setAdapter(phonebookAdapter);
    }

    @Override
    protected void initEvents() {
        Expandlistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so at most one department is open at a time.
                for (int i = 0; i < phonebookAdapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        Expandlistview.collapseGroup(i);
                    }
                }

            }
        });

        Expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, final long id) {

                GroupPosition = groupPosition;
                // Clicking the open group again closes it and clears sign.
                if (sign == groupPosition) {

                    Expandlistview.collapseGroup(sign);
                    sign = -1;
                } else {
                    // A null child list means this department was never fetched. The group still
                    // expands below with zero rows, and its rows appear once addChild and
                    // notifyDataSetChanged run in the callback.
                    if(phonebookAdapter.getChilds(groupPosition) == null) {
                        GroupPosition=groupPosition;
                        BindItem item = (BindItem) phonebookAdapter.getGroup(groupPosition);
                        if (item.containsKey("dept_id") && item.get("dept_id") != null) {
                            getTeachersByDeptId(item.get("dept_id").toString());
                        } else {
                            CommonTools.showShortToast(PhoneBookTActivity.this, "没有该部门的人员信息");
                            // Returning false hands the click back to the list's default expand
                            // and collapse handling.
                            return false;
                        }
                    }
                    if (sign != -1) {
                        Expandlistview.collapseGroup(sign);
                    }
                    Expandlistview.expandGroup(groupPosition);
                    Expandlistview.setSelectedGroup(groupPosition);
                    sign = groupPosition;
                    phonebookAdapter.notifyDataSetChanged();
                }

                // Returning true marks the click as handled, so the list does not also toggle the
                // group itself.
                return true;
            }
        });

        Expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //点击子项拨打电话
                TextView tv_phone = (TextView) v.findViewById(R.id.phone);
                // ACTION_CALL places the call directly rather than opening the dialer. The number
                // comes from the row's text, so a row without a phone gives a bare "tel:" URI.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_phone.getText().toString()));
                startActivity(intent);
                return true;
            }

        });

    }



    /**
     * 获取部门列表
     */
    private void getGradeclass() {

        gradeclassList.clear();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                //  加载动画
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                boolean flag = true;
                try {
                    // The returned list replaces the cleared one. A failure only sets flag, which
                    // onPostExecute does not check.
                    gradeclassList = Webservice.RetrieveBindList("Department", null);
                } catch (Exception e) {
                    flag = false;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);

                // Adds one null placeholder per department, so teacherlists indexes line up with
                // group positions. Without them, getChilds and addChild would fail with an index
                // out of range. For 5 departments, slots 0 to 4 are all null until fetched.
                for (int i = 0; i < gradeclassList.size(); i++) {
                    teacherlists.add(i, null);
                }
                phonebookAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * 获取老师信息
     */
    private void getTeachersByDeptId(final String deptId) {
        teacherList.clear();
        putAsyncTask(new AsyncTask<Map<String, Object>, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                //  加载动画
                showLoadingDialog(null);
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Map<String, Object>... params) {
                boolean flag = true;
                try {
                    SqlConds conds=new SqlConds();
                    // Restricts the Employee query to this department and to rows whose state is
                    // "1", returning only the id, name and phone columns.
                    conds.add("dept_id",deptId);
                    conds.add("state","1");
                    teacherList = Webservice.RetrieveBindList("Employee", "emp_id,emp_name,emp_phone", conds);
                } catch (Exception e) {
                    flag = false;
                }
                return flag;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                dismissLoadingDialog();
                super.onPostExecute(result);
                // Fills the slot of the last clicked group with the converted staff list.
                phonebookAdapter.addChild(teacherList, GroupPosition);
                phonebookAdapter.notifyDataSetChanged();
            }
        }, null);

    }



    /**
     * Groups come from gradeclassList and children from teacherlists. Both lists belong to the
     * activity and are changed by the async callbacks before notifyDataSetChanged is called.
     */
    private class PhoneBookAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return gradeclassList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gradeclassList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply positions, which hasStableIds below reports as stable.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            // Inflates a new row on every call and never reuses convertView.
            View v = View.inflate(PhoneBookTActivity.this, R.layout.list_item_father_phonet, null);
            TextView classname = (TextView) v.findViewById(R.id.gradeclassname);
            classname.setText(((BindItem) getGroup(groupPosition)).get("dept_name").toString());

            ImageView imgIsopen = (ImageView) v.findViewById(R.id.imgIsopen);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(mScreenWidth / 7, mScreenWidth / 7);
            // The open/close indicator is a square 1/20 of the screen width, for example 54 by 54
            // for a 1080-wide screen, with a 20 margin on its right.
            llp = new LinearLayout.LayoutParams(mScreenWidth / 20, mScreenWidth / 20);
            llp.rightMargin = 20;
            imgIsopen.setLayoutParams(llp);
            // Shows title_close while the group is expanded and title_open while it is collapsed.
            imgIsopen.setImageResource(R.drawable.title_close);
            if (!isExpanded) {// 关闭
                imgIsopen.setImageResource(R.drawable.title_open);
            }

            return v;
        }

        //添加子类老师目录
        public void addChild(BindList teaclist, int groupPosition) {
            // Copies each employee into a new item under the keys teacid, teacname and phone,
            // which are the keys getChildView reads. An empty result stores an empty list, so that
            // group shows no rows and is not fetched again.
            BindList templist = new BindList();
            for (int i = 0; i < teaclist.size(); i++) {
                BindItem item=teaclist.get(i);
                BindItem tempItem=new BindItem();

                tempItem.put("teacid",item.get("emp_id"));
                tempItem.put("teacname",item.get("emp_name"));
                tempItem.put("phone",item.get("emp_phone"));

                templist.add(tempItem);
            }
            // set only replaces a slot, so the placeholder for this position must already exist.
            teacherlists.set(groupPosition, templist);
        }

        //获取子类老师目录
        public BindList getChilds(int groupPosition) {
            return teacherlists.get(groupPosition) != null ? teacherlists.get(groupPosition) : null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // An unloaded group reports zero children rather than failing.
            return getChilds(groupPosition) != null ? getChilds(groupPosition).size() : 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChilds(groupPosition) != null ? getChilds(groupPosition).get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View v = View.inflate(PhoneBookTActivity.this, R.layout.list_item_child_phonet, null);
            TextView tv_name = (TextView) v.findViewById(R.id.teacher_name);
            TextView view = (TextView) v.findViewById(R.id.duty);
            TextView tv_phone = (TextView) v.findViewById(R.id.phone);

            // A null child, meaning an unloaded group, leaves the inflated row blank.
            if (getChild(groupPosition, childPosition)==null){
                return v;
            }else {
                BindItem item=(BindItem) getChild(groupPosition, childPosition);
                tv_name.setText(CommonTools.getStringByMap(item,"teacname"));
                tv_phone.setText(CommonTools.getStringByMap(item,"phone"));
            }

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    public void onBackBtn(View v) {
        finish();
    }
}
