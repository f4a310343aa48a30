/*
 * Shows one child's picture-book loans, passed in as the "child" intent extra, and lets staff
 * confirm a book's next state. Each row shows the book's state and how many copies remain. A
 * long-press stores the chosen book and its index in shared fields and opens or closes a confirm
 * popup. Confirming calls request, which shows a loading dialog and sends service code "1802" from
 * a worker thread, then passes the Base64-decoded reply to the main-thread handler. On a reply of
 * "1" the handler removes that book and refreshes the list; either way it shows a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Base64Util;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryBook;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryChildInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

public class DrawLibraryDetailActivity extends BaseActivity {

    private TextView tvTitle;
    private ImageView img_cate;
    private TextView cate_name;
    private TextView cate_desc;
    private ListView list_consultview;

    /**
     * Read from the intent in initViews; its book list backs the adapter, so adapter positions
     * index straight into getBook() for both lookup and removal.
     */
    private DrawLibraryChildInfo info;
    private CommonAdapter<DrawLibraryBook> adapter;

    private PopupWindow pop;
    private View view;
    private TextView listview;
    private Button ok, no;
    /**
     * Set on each long-press and read later by the confirm button and the handler, so both act on
     * the most recently pressed item.
     */
    private DrawLibraryBook book;
    private int position;
    private Handler handler;

    /**
     * A new dialog is made on every request call; it is closed by the handler on a reply or by the
     * worker thread on an exception.
     */
    private FlippingLoadingDialog mLoadingDialog;

    public DrawLibraryDetailActivity() {
        super(R.layout.activity_drawlibrarydetail);
    }

    /**
     * 返回按钮
     * onBackBtn
     *
     * @param v void
     */
    public void onBackBtn(View v) {
        // Starts DrawLibraryActivity and then finishes, the same steps as onBackPressed.
        Intent intent = new Intent(DrawLibraryDetailActivity.this, DrawLibraryActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initViews() {
        // initpopwindows reads getBook().get(0), so the extra must be present and its book list
        // must not be empty, or setup throws.
        info = (DrawLibraryChildInfo) getIntent().getSerializableExtra("child");

        // Views must be bound first, since the popup, title, image and list code below all use
        // these fields.
        initview();

        initpopwindows();

        tvTitle.setText("绘本详情");

        cate_desc.setVisibility(View.GONE);

        // The image URL is the DOWNLOAD_IMG prefix followed by the child's image name; the same
        // drawable is used while loading and on error.
        Picasso.with(this)
                .load(PssUrlConstants.DOWNLOAD_IMG + info.getChildimg())
                .placeholder(R.drawable.name).error(R.drawable.name)
                .into(img_cate);

        cate_name.setText(info.getChildname());

        if (adapter == null) {
            adapter = new CommonAdapter<DrawLibraryBook>(DrawLibraryDetailActivity.this, info.getBook(),
                    R.layout.item_drawlibrarydetail) {

                @Override
                public void convert(ViewHolder holder, DrawLibraryBook t) {
                    holder.setImagereurlNoCrile(R.id.img_consult_,
                            t.getTitleimg());
                    holder.setText(R.id.tvDate_name, t.getTitlename());
                    holder.setText(R.id.topic_name, t.getBorrowtime());

                    // State "1" shows the applying label and "2" the borrowing label; any other
                    // value sets no text on that view.
                    if (t.getState().equals("1")) {
                        holder.setText(R.id.topic_number, "申请中");
                    } else {
                        if (t.getState().equals("2")) {
                            holder.setText(R.id.topic_number, "借阅中");
                        }
                    }

                    // Remaining copies are booknum minus borrownum, e.g. "5" and "3" give "剩2本";
                    // non-numeric strings throw NumberFormatException here.
                    holder.setText(
                            R.id.tvDate_duan,
                            "剩"
                                    + (Integer.parseInt(t.getBooknum()) - Integer
                                    .parseInt(t.getBorrownum())) + "本");
                }
            };
        }
        list_consultview.setAdapter(adapter);

        list_consultview
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    /**
                     * 弹出确认操作
                     * onItemLongClick
                     *
                     * @param parent
                     * @param view
                     * @param position
                     * @param id
                     * @return
                     * @see AdapterView.OnItemLongClickListener#onItemLongClick(AdapterView, View, int, long)
                     */
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        book = info.getBook().get(position);

                        DrawLibraryDetailActivity.this.position = position;
                        // A long-press while the popup is open only closes it; otherwise the popup
                        // is centred over the screen.
                        if (pop.isShowing()) {
                            pop.dismiss();
                        } else {
                            pop.showAtLocation((View) findViewById(R.id.tvTitle),
                                    Gravity.CENTER, 20, 20);
                        }

                        // Returning true consumes the long-press.
                        return true;
                    }
                });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        String str = (String) msg.obj;
                        // A reply of "1" means success and removes the book at the stored index;
                        // the list is refreshed either way.
                        if (str.equals("1")) {
                            info.getBook().remove(position);
                        }

                        adapter.notifyDataSetChanged();

                        ToastUtil.showShortToast(DrawLibraryDetailActivity.this, str.equals("1") ? "操作成功" : "操作失败");
                        mLoadingDialog.dismiss();
                        break;
                }
            }

        };

    }

    @Override
    protected void initEvents() {

    }

    /**
     * ID绑定
     * initview
     *
     * @return void
     */
    public void initview() {
        img_cate = (ImageView) findViewById(R.id.img_cate);
        cate_name = (TextView) findViewById(R.id.cate_name);
        cate_desc = (TextView) findViewById(R.id.cate_desc);
        list_consultview = (ListView) findViewById(R.id.list_consultview);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    /**
     * 后台同意操作的弹窗
     * initpopwindows
     *
     * @return void
     */
    public void initpopwindows() {

        view = getLayoutInflater().inflate(
                R.layout.activity_schoolbusposition_dialog, null);

        listview = (TextView) view.findViewById(R.id.listview);

        // The prompt is chosen once, here, from the first book's state: "1" asks to approve
        // borrowing and "2" asks to approve a return.
        if (info.getBook().get(0).getState().equals("1")) {
            listview.setText("确定要同意借阅？");
        } else {
            if (info.getBook().get(0).getState().equals("2")) {
                listview.setText("确定要同意归还？");
            }
        }

        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);

        // -2 is the WRAP_CONTENT value, so the popup sizes itself to the inflated layout.
        pop = new PopupWindow(view, -2, -2);

        pop.setOutsideTouchable(false);
        // With focus set and outside touches off, the popup closes through its buttons or a repeat
        // long-press.
        pop.setFocusable(true);

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The new state is the current state plus one, e.g. "1" becomes "2" and "2"
                // becomes "3"; all fields except memberid come from the last long-pressed book.
                request(info.getMemberid(), ""
                                + (Integer.parseInt(book.getState()) + Integer
                                .parseInt("1")), book.getLevel(),
                        book.getTitleid(), book.getBorrowid());

                // Closed at once, while the request runs; its result arrives later through the
                // handler.
                pop.dismiss();
            }
        });
    }

    /**
     * request
     *
     * @param memberid
     * @param state
     * @param level
     * @param titleid
     * @param borrowid void
     */
    public void request(final String memberid, final String state,
                        final String level, final String titleid, final String borrowid) {
        // 显示loading等候框
        mLoadingDialog = new FlippingLoadingDialog(DrawLibraryDetailActivity.this,
                "数据处理中.\t.\t.");
        mLoadingDialog.show();

        // The network call runs off the main thread; the result is sent back through the handler
        // so that views are only changed on the UI thread.
        new Thread() {
            public void run() {
                // json数据所需要的参数
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("memberid", memberid);
                params.put("state", state);
                params.put("level", level);
                params.put("titleid", titleid);
                params.put("borrowid", borrowid);

                try {
                    // 调用Webservice接口
                    WebserviceResponse info = Webservice.request("1802", params);

                    // The reply content is Base64-decoded into the status string that the handler
                    // checks against "1".
                    String str = Base64Util.decode(info.getDataContent());

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = str;

                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // On any exception only the loading dialog is closed, so no toast appears and
                    // the list stays as it was.
                    mLoadingDialog.dismiss();
                }

            }

        }.start();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(DrawLibraryDetailActivity.this, DrawLibraryActivity.class);
        startActivity(intent);
        finish();
    }
}
