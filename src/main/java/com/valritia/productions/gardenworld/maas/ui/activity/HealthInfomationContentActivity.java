/*
 * Shows the detail of one information item: title, update time, text and one image. The "flag"
 * extra picks the mode. "huayuan" loads one item whose id is the "title" extra and hides the next
 * arrow. Any other value loads an item by page index and filters, and the arrow steps to the next
 * page until the server reports the last one. Response handlers fill titleId, titleName and
 * imgPath, which the share button reads later, and each loaded item is reported through
 * addReadnum.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HealthInfomationContentActivity extends BaseActivity
{
	
	private TextView tvTitle;
	private TextView tvTopTitle;
	private TextView textTime;
	private TextView textContent;
	private ImageView imgview;
	/**
	 * Page index as a decimal string taken from the intent; the next button parses and increments
	 * it, so it must hold an integer (e.g. "3" becomes "4").
	 */
	private String startpage;
	private String tag;
	private String cateID;
	private String type;
	private String labelIds;
	private String title;
	private LinearLayout layNewmail;
	private ImageView ivNext;
	/**
	 * Id of the item on screen; the share button does nothing while this is empty.
	 */
	private String titleId;
	private String titleName;
	private LinearLayout layShare;
	/**
	 * Relative path of the last "img" part received; sharing uses it when non-empty, otherwise the
	 * default share image.
	 */
	private String imgPath;
	List<Drawable> drawables = new ArrayList<Drawable>();
	/**
	 * Copied from the server's "lastPage" on each page load; stays false until the first response
	 * arrives.
	 */
	private boolean isLastPage = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public HealthInfomationContentActivity(){
		super(R.layout.activity_information_content);
	}
	
	public void onBackBtn(View v) {
		finish();
	}
	
	@Override
	protected void initViews() {
		// Filters for the paged query; a missing extra leaves the field null, and it is then added
		// to the request as null.
		Intent intent = getIntent();
		startpage = intent.getStringExtra("startpage");
		tag = intent.getStringExtra("tag");
		cateID = intent.getStringExtra("cate_id");
		type = intent.getStringExtra("type");
		labelIds = intent.getStringExtra("labelIds");
		title = intent.getStringExtra("title");
		// Views must be bound before initView, which writes to them straight away.
		findViewById();
		initView();
	}

	@Override
	protected void initEvents() {
		
	}
		
	public void findViewById() {
		tvTopTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle=(TextView)findViewById(R.id.inform_title);
		textContent=(TextView)findViewById(R.id.inform_content);
		imgview=(ImageView)findViewById(R.id.content_imgs);
		textTime=(TextView)findViewById(R.id.inform_updateTime);
		ivNext=(ImageView)findViewById(R.id.mail_new);
		layNewmail=(LinearLayout)findViewById(R.id.layNewmail);
		layShare=(LinearLayout)findViewById(R.id.layShare);
	}

	public void initView() {
		tvTopTitle.setText("资讯详情");
		// Only the exact value "huayuan" selects the by-id mode; null or any other value falls
		// through to paging.
		String flag = getIntent().getStringExtra("flag");
		// huayuan：按标题ID获取内容；否则按页获取，可翻到下一条
		if(!StringUtils.isEmpty(flag)&&flag.equals("huayuan")){
			ivNext.setVisibility(View.INVISIBLE);
			textTime.setText(getIntent().getStringExtra("date"));
			titleName = getIntent().getStringExtra("title_name");
			tvTitle.setText(titleName);
			// The request reads the title field, so in this mode the "title" extra carries an item
			// id rather than a title.
			getHttpResponse2();
			// titleId is set from the same extra without waiting for the response, so sharing and
			// the read count work as soon as the screen opens.
			titleId = title;
			addReadnum(titleId);
		}else{
			ivNext.setVisibility(View.VISIBLE);
			ivNext.setImageResource(R.drawable.next_one);
			// Only a first value; each page response overwrites it with the loaded item's
			// title_name.
			titleName = title;
			layNewmail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Without a starting page the next button does nothing; with isLastPage true
					// it only shows a toast.
					if(!StringUtils.isEmpty(startpage)){
						if(isLastPage){
							CommonTools.showShortToast(HealthInfomationContentActivity.this, "已经是最后一条");
						}else{
							// The index is advanced before the request so the request asks for the
							// new page.
							startpage = (Integer.parseInt(startpage) + 1)+"";
							getHttpResponse();
						}
					}
				}
			});
			getHttpResponse();
		}
		layShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Network is checked first, so offline taps only show a toast and never reach the
				// share SDK.
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(HealthInfomationContentActivity.this, "请检查网络连接");
				}else{
					// In paging mode this is empty while a response is missing or had no titleId,
					// so sharing is skipped.
					if(!StringUtils.isEmpty(titleId)){
						ShareSDK.initSDK(HealthInfomationContentActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setNotification(R.drawable.push_24,getString(R.string.app_name));
						// title标题
						oks.setTitle(StringUtils.isEmpty(titleName)?"www.sharehost.example":titleName);
						// titleUrl是标题的网络链接
						oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/informationCate/content.html?titleid="+titleId+"&ouid="+BaseApplication.getOuId());
						// url是分享链接
						oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/informationCate/content.html?titleid="+titleId+"&ouid="+BaseApplication.getOuId());
						// text是分享文本
						oks.setText(baseApplication.getUserName() + "分享");
						// The server image path is joined to the download base; when there is
						// none, a fixed image from the resources is shared.
						if(!StringUtils.isEmpty(imgPath)){
							oks.setImageUrl(PssUrlConstants.DOWNLOAD_IMG+imgPath);
						}else{
							oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
						}
						oks.show(HealthInfomationContentActivity.this);
					}
				}
			}
		});
	}
	
	/**
	 * 获取健康资讯详细
	 */
	public void getHttpResponse2() {
		// The body is a JSON array of parts, each with "type" and "content". A "txt" part sets the
		// text, an "img" part sets the image, and a later part of the same type replaces an
		// earlier one.
		LoadDatahandler datahandler=new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data!=null&&data.getDataContent()!=null){
					JSONArray jsonArray = JSONArray.parseArray(data.getDataContent());
					for(int i = 0;i<jsonArray.size();i++){
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if(jsonObject.getString("type").equals("txt")){
							textContent.setText(jsonObject.getString("content"));
						}else if(jsonObject.getString("type").equals("img")){
							// A null content becomes "", which skips the download and leaves the
							// placeholder showing.
							imgPath = jsonObject.getString("content") == null?"":jsonObject.getString("content").toString();
							// The placeholder is set first so an earlier image is not shown while
							// the new one loads.
							imgview.setImageResource(R.drawable.defaulting);
							if(!imgPath.equals("")){
								ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG+imgPath, imgview, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {

									}
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										// The loaded bitmap replaces the placeholder after going
										// through ImageUtils.resizeImageByWidth with the screen
										// width; failure and cancel do nothing, so the placeholder
										// stays.
										imgview.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, HealthInfomationContentActivity.this.mScreenWidth));
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
							}
						}
					}
					
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				// Shows the server message from the failure callback.
				CommonTools.showShortToast(HealthInfomationContentActivity.this, message);
			}
		};

		RequestParams params=new RequestParams();
		params.add("title_id", title);
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCONTENTBYID, params, responseHandler);
		
	}
	
	//增加阅读数 
	public void addReadnum(String titleId){
		// Both callbacks are empty, so the read count is sent and then forgotten; the outcome
		// never reaches the screen.
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				
			}
			
			@Override
			public void onFailure(String error, String message) {
				
			}
		};
		
		RequestParams params = new RequestParams();
		// The session id goes with the item id in the request.
		params.add("s_id", BaseApplication.getSessionId());
		params.add("title_id", titleId);
		
		 
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler,false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_INFORMATIONREADNUM, params, responseHandler);
	}
	
	
	/**
	 * 获取健康资讯详细
	 */
	public void getHttpResponse() {
		LoadDatahandler datahandler=new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data!=null&&data.getConcreteDataObject()!=null){
					// Cleared before parsing so a page without a titleId leaves sharing and the
					// read count off instead of reusing the previous item's id.
					titleId = "";
					Map<String, Object> dataObj=(Map<String, Object>) data.getConcreteDataObject();
					// Each row describes one part of the same item; "InformContent" starts with a
					// capital letter here.
					List<Map<String, String>> contents=(List<Map<String, String>>) dataObj.get("InformContent");
					isLastPage = (Boolean) dataObj.get("lastPage");
					// Title, time and titleId come from every row, so the last row's values win.
					// With rows [txt, img], the text comes from row 0, the image from row 1, and
					// the title fields from row 1.
					for(int i=0;i<contents.size();i++){
						textTime.setText(contents.get(i).get("updateTime"));
						tvTitle.setText(contents.get(i).get("title_name"));
						titleId = contents.get(i).get("titleId");
						titleName = contents.get(i).get("title_name");
						if(contents.get(i).get("type").equals("txt")){
							textContent.setText(contents.get(i).get("content"));
						}else if(contents.get(i).get("type").equals("img")){
							imgPath = contents.get(i).get("content") == null?"":contents.get(i).get("content").toString();
							imgview.setImageResource(R.drawable.defaulting);
							if(!imgPath.equals("")){
								ImageLoader.getInstance().displayImage(PssUrlConstants.DOWNLOAD_IMG+imgPath, imgview, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {

									}
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {

									}
									@Override
									public void onLoadingComplete(String imageUri, View view,
											Bitmap loadedImage) {
										imgview.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, HealthInfomationContentActivity.this.mScreenWidth));
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								});
							}
						}
					}
					// Each loaded page, including each "next" step, counts one read for the item
					// shown.
					if(!StringUtils.isEmpty(titleId)){
						addReadnum(titleId);
					}
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(HealthInfomationContentActivity.this, message);
			}
		};

		RequestParams params=new RequestParams();
		// The current page goes with the filters from the intent; startpage is the value already
		// advanced by the next button.
		params.add("startpage", startpage);
		params.add("tag", tag);
		params.add("cate_id", cateID);
		params.add("type", type);
		params.add("title", title);
		params.add("labelIds", labelIds);
		
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCONTENT2, params, responseHandler);
		
	}
}
