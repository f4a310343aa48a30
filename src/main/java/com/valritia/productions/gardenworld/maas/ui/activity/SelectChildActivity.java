/*
 * Lets the user pick a child, either from the current class's roster or by a name search, and lend
 * that child the books listed in ScanActivity.scaninfo through a web service call. Each network
 * request runs on a new background thread, shows a loading dialog and posts its result to the
 * handler built in initViews, which rebuilds the list or shows a toast on the UI thread. A popup
 * of the application's grade classes lets the user switch class, which stores the choice on the
 * base application and reloads the roster.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.entity.ChildDetailInfo;
import com.valritia.productions.gardenworld.maas.entity.GradeClassItem;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectChildActivity extends BaseActivity implements View.OnClickListener {
    private TextView gralde;

    private Button request_button;

    private ListView listview;
    private EditText atvSearch;

    private ListView poplistview;

    /**
     * Backs the visible list and is replaced by each roster or search result, so a list click
     * position indexes whichever result was shown last.
     */
    private List<ChildDetailInfo> childs = new ArrayList<ChildDetailInfo>();
    private CommonAdapter<ChildDetailInfo> childadapter;

    private Handler handler;

    /**
     * Set only by tapping a row and read by the request button, which refuses to send while it is
     * still null.
     */
    private ChildDetailInfo child;
    /**
     * Comma-joined scan codes, rebuilt from scratch on each request.
     */
    private String booklist = "";

    private View view;

    /**
     * Together with classitem, holds the class tapped in the popup until ok applies it; both are
     * written in the same item click.
     */
    private int poplistviewposition;

    private PopupWindow pop;

    private GradeClassItem classitem;

    private Button ok;

    private Button no;

    private ImageView imgbSearch;

    public SelectChildActivity() {
        super(R.layout.activity_selectchild);
    }

    public void onBackBtn(View v) {
        finish();
    }

    @Override
    protected void initViews() {
        // Runs first so that pop already exists when the class label's click handler toggles it.
        initpopwindows();
        gralde = (TextView) findViewById(R.id.gralde);
        gralde.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    // With Gravity.CENTER the popup is centred in the window, and the 20, 20
                    // offsets shift it right and down from there.
                    pop.showAtLocation((View) findViewById(R.id.image), Gravity.CENTER, 20, 20);
                }
            }
        });
        request_button = (Button) findViewById(R.id.request_button);
        atvSearch = (EditText) findViewById(R.id.et_atvSearch);
        imgbSearch = (ImageView) findViewById(R.id.imgbSearch);
        imgbSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty search box only raises a toast, so no request is sent.
                if (atvSearch.getText().toString().length() == 0) {
                    ToastUtil.showShortToast(SelectChildActivity.this, "请输入孩子名称");
                } else {
                    getchild(atvSearch.getText().toString());
                }
            }
        });
        request_button.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the choice; nothing is sent until the request button is pressed.
                child = childs.get(position);
            }
        });
        // what: 1 class children loaded, 2 borrow result, 3 search result, 4 error message
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Turns the BindList into its string form and parses that as a JSON array
                        // of ChildDetailInfo.
                        childs = JSONArray.parseArray("" + (BindList) msg.obj, ChildDetailInfo.class);
                        // A new adapter is built rather than the old one refreshed, because childs
                        // now points at a freshly parsed list.
                        childadapter = new CommonAdapter<ChildDetailInfo>(SelectChildActivity.this, childs, R.layout.item_drawlibrary_select) {
                            @Override
                            public void convert(ViewHolder helper, ChildDetailInfo item) {
                                helper.setImagereurl(R.id.img, item.getChild_img());
                                helper.setText(R.id.name, item.getChild_name());
                                helper.setText(R.id.grad, item.getGc_name());
                            }

                        };
                        listview.setAdapter(childadapter);
                        mLoadingDialog.dismiss();
                        break;
                    case 2:
                        Integer info = (Integer) msg.obj;
                        // Result 0 keeps the screen open, while 1 and 2 both return RESULT_OK and
                        // finish; any other value only dismisses the dialog.
                        if (info == 0) {
                            ToastUtil.showShortToast(SelectChildActivity.this, "这个孩子没开会员");
                        } else if (info == 1) {
                            ToastUtil.showShortToast(SelectChildActivity.this, "借书成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else if (info == 2) {
                            ToastUtil.showShortToast(SelectChildActivity.this, "不能超过三本");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        }
                        mLoadingDialog.dismiss();
                        break;
                    case 3:
                        String infos = (String) msg.obj;
                        // Only the exact text "[]" counts as no match; the list shown before stays
                        // in place.
                        if ("[]".equals(infos)) {
                            ToastUtil.showShortToast(SelectChildActivity.this, "没有搜索到孩子");
                            mLoadingDialog.dismiss();
                            break;
                        }
                        // Wraps the parsed result in a new ArrayList before handing it to the
                        // adapter.
                        childs = new ArrayList(JSONArray.parseArray("" + (String) msg.obj, ChildDetailInfo.class));
                        childadapter = new CommonAdapter<ChildDetailInfo>(SelectChildActivity.this, childs, R.layout.item_drawlibrary_select) {
                            @Override
                            public void convert(ViewHolder helper, ChildDetailInfo item) {
                                helper.setImagereurl(R.id.img, item.getChild_img());
                                helper.setText(R.id.name, item.getChild_name());
                                helper.setText(R.id.grad, item.getGc_name());
                            }

                        };
                        listview.setAdapter(childadapter);
                        mLoadingDialog.dismiss();
                        break;
                    case 4:
                        // Error messages are also printed to standard output.
                        ToastUtil.showShortToast(SelectChildActivity.this, (String) msg.obj);
                        System.out.println((String) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        };
        // getChildList is called here, after the handler is assigned, because its background
        // thread posts its result to that handler.
        getChildList(); // once the handler that its thread answers is there
    }

    @Override
    protected void initEvents() {

    }

    public void getChildList() {
        // Each request creates a new dialog and stores it in the shared mLoadingDialog field,
        // which the handler later dismisses.
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                SqlConds conds = new SqlConds();
                // Restricts the query to children whose gc_id matches the grade class currently
                // stored on the application.
                conds.add("gc_id", baseApplication.getGradeClass().getGcId());
                try {
                    // Asks for only the four columns that the list rows and the request button
                    // use.
                    BindList childlist = Webservice.RetrieveBindList("Child", "child_id,child_name,child_img,gc_name", conds);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = childlist;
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
                if (child != null) {
                    booklist = "";
                    // Appends each scanned code followed by a comma; for codes A1 and B2 this
                    // gives "A1,B2," before the trailing comma is cut below.
                    for (int i = 0; i <= ScanActivity.scaninfo.size() - 1; i++) {
                        booklist = booklist + ScanActivity.scaninfo.get(i).getCode() + ",";
                    }
                    booklist = booklist.substring(0, (booklist.length() - 1));
                    requestbook(child.getChild_id(), booklist);
                } else {
                    ToastUtil.showShortToast(this, "请选择孩子");
                }

                break;
        }

    }

    public void requestbook(final String childid, final String code) {
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                // Of these parameters, only childid, code and state carry values; the rest are
                // sent as empty strings.
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("childid", childid);
                params.put("memberid", "");
                params.put("state", "2");
                params.put("level", "");
                params.put("titleid", "");
                params.put("code", code);
                params.put("borrowid", "");

                try {
                    WebserviceResponse info = Webservice.request("1802", params);
                    // The response body is read as an Integer, which becomes the result code
                    // handled as message 2.
                    Integer strInfo = info.getConcreteDataObject(Integer.class);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = strInfo;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                    mLoadingDialog.dismiss();
                }

            }
        }.start();
    }

    public void getchild(final String childname) {
        mLoadingDialog = new FlippingLoadingDialog(this, "数据处理中.	.	.");
        mLoadingDialog.show();
        new Thread() {
            public void run() {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("childname", childname);
                try {
                    WebserviceResponse webres = Webservice.request("1804", params);
                    // The data content is Base64-decoded into JSON text, which the handler parses
                    // as message 3.
                    String strInfo = Base64Util.decode(webres.getDataContent());
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = strInfo;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    mLoadingDialog.dismiss();
                }

            }
        }.start();
    }

    public void initpopwindows() {
        // The inflated view is kept in a field because the popup, its list and its buttons are all
        // taken from it.
        view = getLayoutInflater().inflate(R.layout.activity_schoolbusposition, null);
        TextView title = (TextView) view.findViewById(R.id.text);
        title.setText("班级列表");
        poplistview = (ListView) view.findViewById(R.id.listview);
        // Each row shows the fixed default drawable and the class name, taken from the
        // application's grade class list.
        poplistview.setAdapter(new CommonAdapter<GradeClassItem>(this, baseApplication.getGradeClassList(), R.layout.item_drawlibrary_) {
            @Override
            public void convert(ViewHolder helper, final GradeClassItem item) {
                ImageView img = (ImageView) helper.getView(R.id.img);
                Picasso.with(SelectChildActivity.this).load(R.drawable.defaulting).into(img);
                helper.setText(R.id.name, item.getGcName());
            }

        });
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);
        pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable, the popup takes input while it is shown; with outside touches off, it
        // is closed only by ok, no or the class label.
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // classitem only gates the action; the class actually applied is looked up again
                // by poplistviewposition. Once any class has been tapped, classitem stays set for
                // later openings of the popup.
                if (classitem == null) {
                    ToastUtil.showShortToast(SelectChildActivity.this, "请选择班级");
                } else {
                    baseApplication.setGradeClass(baseApplication.getGradeClassList().get(poplistviewposition));
                    getChildList();
                }
                // The popup closes whether or not a class was chosen.
                pop.dismiss();
            }
        });
        poplistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                classitem = baseApplication.getGradeClassList().get(position);
                poplistviewposition = position;
            }
        });
    }

}
