/*
 * Shows a paged list of library borrow records for the current grade class, fetched from web
 * service 1803, where state "1" lists borrow requests and "2" lists borrow queries. Each fetch
 * runs on a background thread and posts its result to the handler, which updates the adapter on
 * the UI thread and dismisses the loading dialog. Pull-to-refresh reloads the first page, and
 * load-more fetches the page held in pageCount. A row button confirms that record through service
 * 1802, and a success reply removes the row. The scan button opens the capture screen with a
 * Library code that depends on the state.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.DrawLibraryDetailOtherInfo;
import com.valritia.productions.gardenworld.maas.ui.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maas.ui.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maas.ui.view.XListView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrawLibraryDetailOtherActivity extends BaseActivity implements XListView.IXListViewListener{

	private TextView tvTitle;
	private XListView listview;
	private Button btnOk;

	private CommonAdapter<DrawLibraryDetailOtherInfo> adapter;
	private List<DrawLibraryDetailOtherInfo> datas = new ArrayList<DrawLibraryDetailOtherInfo>();

	private String state;
	private String gcid;

	/**
	 * Page index sent as startpage by load-more. The first load asks for "0", the handler resets
	 * this to 1, and each appended page adds one, so later requests ask for 1, 2, 3 and so on.
	 */
	private int pageCount = 1;
	
	/**
	 * Adapter position of the row whose button was last pressed. The handler reads it when reply 3
	 * arrives, to remove that row.
	 */
	private int position;

	/**
	 * Created with no looper argument while the activity is constructed, so it handles messages on
	 * the main thread. Code 1 replaces the list, code 2 appends a page, and code 3 carries the
	 * confirm result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				//刷新初始化页面
				pageCount=1;
				// A refresh replaces every row, which is why pageCount goes back to 1 so the next
				// load-more asks for the second page.
				List<DrawLibraryDetailOtherInfo> data=(List<DrawLibraryDetailOtherInfo>) msg.obj;
				adapter.initDatas(data);
				listview.stopRefresh();		

				mLoadingDialog.dismiss();
				break;
			case 2:
				//加载更多数据
				List<DrawLibraryDetailOtherInfo> datas=(List<DrawLibraryDetailOtherInfo>) msg.obj;
				adapter.addDatas(datas);
				pageCount++;
				listview.stopLoadMore();	

				mLoadingDialog.dismiss();
				break;
			case 3:
				Integer ret=(Integer)msg.obj;
				//操作成功
				if(ret==1){
					CommonTools.showShortToast(DrawLibraryDetailOtherActivity.this, "操作成功");
					
					adapter.remove(position);
				}else{
					CommonTools.showShortToast(DrawLibraryDetailOtherActivity.this, "操作失败");
				}
				
				mLoadingDialog.dismiss();
				break;
			}
		}			
	};

	public DrawLibraryDetailOtherActivity() {
		super(R.layout.activity_drawlibrarydetailother);
	}

	/**
	 * 返回按钮
	 * onBackBtn
	 * @param v
	 * void
	 */
	public void onBackBtn(View v) {
		finish();
	}

	@Override
	protected void initViews() {
	    tvTitle=(TextView) findViewById(R.id.tvTitle);
		listview=(XListView) findViewById(R.id.listview);
		btnOk=(Button) findViewById(R.id.btnOk);
		btnOk.setText("扫码");

		// The class id comes from the grade class currently held by the application.
		gcid=baseApplication.getGradeClass().getGcId();

		// The caller must supply the Library extra, because equals is called on it. Values other
		// than "1" or "2" leave the title unchanged.
		state=getIntent().getStringExtra("Library");

		if(state.equals("1")){
			tvTitle.setText("借阅申请");
		}else if(state.equals("2")){
			tvTitle.setText("借阅查询");
		}
		
		//列表
		childlist(state, gcid);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// State "1" opens the scanner with int 1, and state "2" opens it with int 3. Any
				// other state does nothing.
				if(state.equals("1")){
					Intent intent = new Intent(DrawLibraryDetailOtherActivity.this, MipcaActivityCapture.class);
					intent.putExtra("Library", 1);
					startActivity(intent);
				}else if(state.equals("2")){
					Intent intent = new Intent(DrawLibraryDetailOtherActivity.this, MipcaActivityCapture.class);
					intent.putExtra("Library", 3);
					startActivity(intent);
				}
			}
		});

		adapter=new CommonAdapter<DrawLibraryDetailOtherInfo>(DrawLibraryDetailOtherActivity.this, datas, R.layout.item_drawlibrarydetailother) {

			@Override
			public void convert(final ViewHolder holder, final DrawLibraryDetailOtherInfo t) {

				ImageView image=(ImageView) holder.getView(R.id.img_consult_);
				
				Picasso.with(context)
				.load(PssUrlConstants.DOWNLOAD_IMG + t.getImg())
				.placeholder(R.color.white).error(R.color.white).into(image);
				
				holder.setText(R.id.tvDate_name, t.getName());
				holder.setText(R.id.topic_name, t.getMembername());
				
				Button btn=(Button) holder.getView(R.id.btn);

				// Row state 1 labels the button for confirming a request, and state 2 labels it
				// for confirming a return.
				if(t.getState()==1){
					btn.setText("确认申请");
				}else if(t.getState()==2){
					btn.setText("确认归还");
				}

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Saved before the request starts so the handler can remove this row once
						// the reply arrives.
						position=holder.getposition();
						
						if(t.getState()==1){
							// The new state sent is the row state plus one. For example, state 1
							// sends "2" and state 2 sends "3".
							request(t.getMemberid(), String.valueOf(Integer.parseInt("1") + t.getState()),String.valueOf(t.getLevel()), t.getTitleid(), t.getBorrowid());
						}else if(t.getState()==2){
							request(t.getMemberid(), String.valueOf(Integer.parseInt("1") + t.getState()),String.valueOf(t.getLevel()), t.getTitleid(), t.getBorrowid());
						}
					}
				});
			}
		};
		listview.setAdapter(adapter);
		
		initlistview();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				Intent intent = new Intent(DrawLibraryDetailOtherActivity.this, DrawLibraryParticularsActivity.class);

				Bundle bundle=new Bundle();
				// The list position is one ahead of the data index, so position 1 reads
				// datas.get(0). The datas field holds the rows last fetched by childlist.
				bundle.putSerializable("DrawLibraryDetailOtherInfo", (Serializable) datas.get(position-1));
				intent.putExtras(bundle);
				startActivity(intent);		
			}
		});
	}


	@Override
	protected void initEvents() {

	}
	
	/**
	 * 列表分页
	 * initlistview
	 * void
	 */
	public void initlistview(){
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		
		//滚动时一直加载
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
	}

	/**
	 * 刷新初始化页面
	 * @see XListView.IXListViewListener#onRefresh()
	 */
	@Override
	public void onRefresh() {
		if (adapter != null) {
			// Reloads from the first page. The handler then stops the refresh indicator.
			childlist(state, gcid);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (adapter != null) {
			Loadchildlist(state, gcid);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 列表初始化
	 * childlist
	 * @param state
	 * @param gcid
	 * void
	 */
	public void childlist(final String state,final String gcid){

		// 显示loading等候框
		mLoadingDialog = new FlippingLoadingDialog(
				DrawLibraryDetailOtherActivity.this,
				"数据处理中.\t.\t.");
		mLoadingDialog.show();

		// The network call runs off the UI thread. It always requests ten rows starting at page
		// "0".
		new Thread() {
			public void run() {
				// json数据所需要的参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("gcid",gcid);
				params.put("state", state);
				params.put("code", "");
				params.put("startpage", "0");
				params.put("count", "10");

				try {
					// 调用Webservice接口
					WebserviceResponse info = Webservice.request("1803",params);

					// Stores the fetched page in the field used by item clicks. A null result is
					// posted as an empty list, which clears the adapter.
					datas = info
							.getConcreteArrayDataObject(DrawLibraryDetailOtherInfo.class);

					if (datas != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj =datas;

						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(1, new ArrayList<DrawLibraryDetailOtherInfo>()));
					}

				} catch (Exception e) {
					// No message is posted after an exception, so the rows stay as they were and
					// only the dialog is closed.
					mLoadingDialog.dismiss();
				}

			}

		}.start();
	}

	/**
	 * 加载更多
	 * Loadchildlist
	 * @param state
	 * @param gcid
	 * void
	 */
	public void Loadchildlist(final String state,final String gcid){

		// 显示loading等候框
		mLoadingDialog = new FlippingLoadingDialog(
				DrawLibraryDetailOtherActivity.this,
				"数据处理中.\t.\t.");
		mLoadingDialog.show();

		new Thread() {
			public void run() {
				// json数据所需要的参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("gcid", gcid);
				params.put("state", state);
				params.put("code", "");
				// Sent as an Integer, while the first load sends the string "0".
				params.put("startpage", pageCount);
				params.put("count", "10");

				try {
					// 调用Webservice接口
					WebserviceResponse info = Webservice.request("1803",
							params);

					// This local list shadows the field, so only the adapter receives the appended
					// rows.
					List<DrawLibraryDetailOtherInfo> datas = info
							.getConcreteArrayDataObject(DrawLibraryDetailOtherInfo.class);

					if (datas != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj =  datas;

						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(2, new ArrayList<DrawLibraryDetailOtherInfo>()));
					}

				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}

			}

		}.start();
	}
	
	/**
	 * 借阅归还确认
	 * request
	 * @param memberid
	 * @param state
	 * @param level
	 * @param titleid
	 * @param borrowid
	 * void
	 */
	public void request(final String memberid,final String state,final String level,final String titleid,final String borrowid) {
		// 显示loading等候框
		mLoadingDialog = new FlippingLoadingDialog(
				DrawLibraryDetailOtherActivity.this,
				"数据处理中.\t.\t.");
		mLoadingDialog.show();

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

					// The reply is read as a single Integer. A null reply closes the dialog
					// without any toast or row removal.
					Integer ret=info.getConcreteDataObject(Integer.class);
					
					//结果交给handler处理，失败时也提示并关闭等候框
					if(ret!=null)
					{
						Message msg = new Message();
						msg.what = 3;
						msg.obj =ret;
						
						handler.sendMessage(msg);
					} else {
						mLoadingDialog.dismiss();
					}

				} catch (Exception e) {
					mLoadingDialog.dismiss();
				}

			}

		}.start();
	}

}
