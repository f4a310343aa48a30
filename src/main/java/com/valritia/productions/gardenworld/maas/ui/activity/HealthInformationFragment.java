/*
 * Shows a grid of information categories for the "tag" extra, each drawn as an image with a name
 * loaded from the server. Three index-aligned lists of images, names and ids belong to the
 * activity and are passed by reference to the adapter. A successful response clears and refills
 * them and then notifies the adapter. Tapping a cell opens HealthInfomationActivity for that
 * category, and the top-right button opens KnowledgesearchActivity with the same tag. For tag
 * "yezs" one more request is sent to CATELIST2 when the screen opens.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthInformationFragment extends BaseActivity
{
	
	private ListHealthAdapter listAdapter;
	private GridView gridviewCate;
	/**
	 * Entry i of imgs, cateNames and cateIds all describe the same category; the adapter holds
	 * these same list objects.
	 */
	private List<String> imgs = new ArrayList<String>();
	private List<String> cateNames = new ArrayList<String>();
	private List<String> cateIds = new ArrayList<String>();
	/**
	 * Path segment placed between the download base and each image name when the grid builds image
	 * URLs.
	 */
	private final String URL = "client/maa/information/";
	private TextView tvTitle;
	private String tag;
	private LinearLayout layNewmail;
	private ImageView mail_new;
	private LinearLayout informaLinearLayout;
	
	public HealthInformationFragment(){
		super(R.layout.activity_healthinfomation_cate);
	}
	
	@Override
	protected void initViews() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tag = getIntent().getStringExtra("tag");
		// The tag extra must be present, since equals is called on it; tags other than "yezs" and
		// "bbsw" keep the layout's own title.
		if(tag.equals("yezs")){
			tvTitle.setText("育儿知识");
			deleteDot();
		}else if(tag.equals("bbsw")){
			tvTitle.setText("宝宝识物");
		}
		
		mail_new = (ImageView) findViewById(R.id.mail_new);
		mail_new.setImageResource(R.drawable.search);
		layNewmail=(LinearLayout)findViewById(R.id.layNewmail);
		layNewmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HealthInformationFragment.this,KnowledgesearchActivity.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
		
		informaLinearLayout=(LinearLayout)findViewById(R.id.informaLinearLayout);
		// Padding scales with screen width: on a 1080-pixel screen the left is 1080/43 = 25 and
		// the right 1080/100 = 10 (integer division).
		informaLinearLayout.setPadding(mScreenWidth/43, 0, mScreenWidth/100, 0);
		gridviewCate=(GridView)findViewById(R.id.informa_cate);
		// On a 1080-pixel screen the spacing is 1080/45 = 24.
		gridviewCate.setVerticalSpacing(mScreenWidth/45);
		
		listAdapter = new ListHealthAdapter(this, imgs,cateIds,cateNames);
		gridviewCate.setAdapter(listAdapter);
		
		gridviewCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the map built by the adapter's getItem, with keys cateID, cateName
				// and img.
				Map<String, Object> map = (Map<String, Object>) gridviewCate.getItemAtPosition(position);
				Intent intent = new Intent(HealthInformationFragment.this, HealthInfomationActivity.class);
				intent.putExtra("cateID", CommonTools.getStringByMap(map, "cateID"));
				intent.putExtra("cateName", CommonTools.getStringByMap(map, "cateName"));
				intent.putExtra("cateNote", CommonTools.getStringByMap(map,"cateNote"));
				intent.putExtra("img", CommonTools.getStringByMap(map,"img"));
				intent.putExtra("tag",tag);
				startActivity(intent);
			}
		});
		getBaby_text();
	}

	@Override
	protected void initEvents() {
		
	}
	
	/**
	 * 获取健康资讯分类
	 */
	public void getBaby_text() {
		LoadDatahandler datahandler=new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data!=null&&data.getConcreteDataObject()!=null){
					Map<String, Object> dataObj=(Map<String, Object>) data.getConcreteDataObject();
					// The key here is lowercase "informContent"; each row supplies img, name and
					// id.
					List<Map<String, String>> contents=(List<Map<String, String>>) dataObj.get("informContent");
					// All three lists are cleared together before refilling so they stay the same
					// length and repeat loads don't add duplicates.
					imgs.clear();
					cateNames.clear();
					cateIds.clear();
					for(int i=0;i<contents.size();i++){
						Map<String, String> tempMap = contents.get(i);
						imgs.add(CommonTools.getStringByMap(tempMap,"img"));
						cateNames.add(CommonTools.getStringByMap(tempMap,"name"));
						cateIds.add(CommonTools.getStringByMap(tempMap,"id"));
					}
					// The lists were changed in place, so this is what makes the grid redraw.
					listAdapter.notifyDataSetChanged();
					
				}
			}
			
			// Failures are ignored, so the grid keeps its earlier contents (empty on first load).
			@Override
			public void onFailure(String error, String message) {
			}
		};

		RequestParams params=new RequestParams();
		params.add("s_id", BaseApplication.getSessionId());
		params.add("tag", tag);
		
		GenericResponseHandler responseHandler=new GenericResponseHandler(this, datahandler);
		HttpClientUtil.asyncPost(PssUrlConstants.QUERY_INFORMATIONCATE2, params, responseHandler);
		
	}
	public void onSearch(View v) {
		CommonTools.showShortToast(HealthInformationFragment.this, "功能尚未发布");
	}
	public void onBackBtn(View v) {
		finish();
	}
	
	/**
	 * Sends the session id under "sid" with a fixed tag of "yezs"; success is ignored and only a
	 * failure message is shown.
	 */
	public void deleteDot(){
		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(HealthInformationFragment.this, messageStr);
			}
		};
		RequestParams parmas = new RequestParams();
		parmas.add("sid", BaseApplication.getSessionId());
		parmas.add("tag", "yezs");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
		HttpClientUtil.asyncPost(PssUrlConstants.CATELIST2, parmas, responseHandler);
	}
	
	/**
	 * Caches a cell's image and name views on the recycled view through setTag.
	 */
	public static class ViewHolder{
		ImageView img;
		TextView cateName;
	}
	public class ListHealthAdapter extends BaseAdapter{

		private List<String> imgs;
		private List<String> cateIds;
		private List<String> cateNames;
		private Context context;
		private int resource = R.layout.list_item_infomationcate;
		private LayoutInflater layoutInflater;

		public ListHealthAdapter(Context context,List<String> imgs,List<String> cateIds,List<String> cateNames)
		{
			this.imgs = imgs;
			this.cateIds = cateIds;
			this.cateNames = cateNames;
			this.context = context;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			// A new map is built on each call, so callers get a copy rather than the stored data.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cateID", cateIds.get(position));
			map.put("cateName", cateNames.get(position));
			map.put("img", imgs.get(position));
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
			// A fresh holder is built on each call and is replaced by the cached one when a
			// recycled view comes in.
			ViewHolder holder=new ViewHolder();
			layoutInflater=LayoutInflater.from(context);

			if (convertView == null) {
				convertView=layoutInflater.inflate(resource, null);
				holder.img=(ImageView)convertView.findViewById(R.id.img_cate);
				android.view.ViewGroup.LayoutParams params = holder.img.getLayoutParams();
				// Cell size comes from screen width: on 1080 pixels, width = 1080*287/700 = 442
				// and height = 442*140/130 = 476.
				params.width = HealthInformationFragment.this.mScreenWidth*287/700;
				params.height = params.width*140/130;
				holder.cateName=(TextView)convertView.findViewById(R.id.cate_name);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder)convertView.getTag();
			}
			// The URL is the download base, then URL, then the image name, then ".png"; a recycled
			// cell is pointed at the new position's image.
			imageLoader.displayImage(PssUrlConstants.DOWNLOAD_IMG + URL +imgs.get(position)+".png", holder.img, options);
			holder.cateName.setText(cateNames.get(position));
			return convertView;
		}
	}
}
