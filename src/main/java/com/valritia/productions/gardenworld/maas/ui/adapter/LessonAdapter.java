/*
 * Shows one of two lesson lists, morning or afternoon, as rows with a name, a period number, a
 * note and an image loaded through Glide. The tag string picks the list: "0" for morning, "1" for
 * afternoon, and any other value leaves the adapter empty. Each row's delete icon and note text
 * get a ListViewButtonOnClickListener. Delete asks for confirmation and then posts a message with
 * arg1 4 and the row position to the shared Handler. Tapping the note opens the activity's input
 * panel and points its send and cancel buttons at that row; send writes the text into the item's
 * "note", refreshes the list and posts arg1 2.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindItem;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.activity.LessonActivity;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

/** 课程表 */
public class LessonAdapter extends BaseAdapter {
 
	private LessonActivity activity;
	private Handler mHandler;
	/**
	 * Every list accessor checks this value, so setTag switches which list the adapter reads from
	 * the next call on.
	 */
	private String tag;//0:上午 1:下午
	private BindList amBindlist = null;//上午课程列表
	private BindList pmBindlist = null;//下午课程列列表
	/**
	 * Assigned only in getNowBindlist; it holds the same object as amBindlist or pmBindlist, not a
	 * separate copy.
	 */
	private BindList nowBindlist = null;//当前课程列表

	/**
	 * Both lists start empty, so getCount is 0 until the setters supply data; tag must be non-null
	 * because every accessor calls tag.equals on it.
	 */
	public LessonAdapter(LessonActivity activity, Handler mHandler, String tag) {
		super();
		this.activity = activity;
		amBindlist =new BindList();
		pmBindlist =new BindList();
		this.mHandler=mHandler;
		this.tag=tag;
	}

	@Override
	public int getCount() {
		// Example: with tag "1" and three afternoon lessons this returns 3; a null list counts as
		// 0.
		if(tag.equals("0")){
			return amBindlist == null ? 0 : amBindlist.size();
		}else if(tag.equals("1")){
			return pmBindlist == null ? 0 : pmBindlist.size();
		}else{
			return 0;
		}
	}
	/**
	 * Recomputes the selection on each call, so the result follows the current tag; returns null
	 * for a tag other than "0" or "1".
	 */
	public BindList getNowBindlist() {
		if(tag.equals("0")){
			nowBindlist = amBindlist;
		}else if(tag.equals("1")){
			nowBindlist = pmBindlist;
	    }else{
		nowBindlist = null;
	    }
		return nowBindlist;
	}

	@Override
	public Object getItem(int position) {
		// Returns the BindItem at position from the list the tag selects, or null for other tags.
		if(tag.equals("0")){
			return amBindlist.get(position);
		}else if(tag.equals("1")){
			return pmBindlist.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// A recycled row keeps its Holder in its view tag, so findViewById runs only when a row is
		// first inflated.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_lessonitem, null);
			holder.ivCourseimg = (ImageView) convertView.findViewById(R.id.ivCourseimg);
			holder.tvCoursename = (TextView) convertView.findViewById(R.id.tvCoursename);
			holder.tvCoursetime = (TextView) convertView.findViewById(R.id.tvCoursetime);
			holder.btnDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			holder.tvNote = (TextView) convertView.findViewById(R.id.tvNote);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BindItem bindItem = (BindItem) getItem(position);
		// toString is called on "name", "orderno" and "note", so each bound item needs all three
		// keys set to non-null values.
		holder.tvCoursename.setText(bindItem.get("name").toString());
		// Example: orderno 3 renders as "授课时间：第3节".
		holder.tvCoursetime.setText("授课时间：第"+bindItem.get("orderno").toString()+"节");
		holder.tvNote.setText(bindItem.get("note").toString());
		// The image URL is the download prefix followed by the item's "img" value; a gainsboro
		// colour fills the view while the image loads.
		Glide.with(activity)
		.load(PssUrlConstants.DOWNLOAD_IMG + bindItem.get("img"))
		.centerCrop()
		.placeholder(R.color.gainsboro)
		.crossFade()
		.into(holder.ivCourseimg);
		// Fresh listeners are attached on every bind, so a recycled row acts on its current
		// position rather than on the row it showed before.
		holder.btnDelete.setOnClickListener(new ListViewButtonOnClickListener(position,convertView));
		holder.tvNote.setOnClickListener(new ListViewButtonOnClickListener(position,convertView));
		return convertView;
	}

	class Holder {
		ImageView ivCourseimg;
		TextView tvCoursename;
		TextView tvCoursetime;
		ImageView btnDelete;
		TextView tvNote;
	}
	
	/** 按钮监听器*/
	class ListViewButtonOnClickListener implements android.view.View.OnClickListener{
		Button btnnewam,btnnewpm;
	    private int position;
		private View currentView;
		private BindItem bindItem;
		/**
		 * The item is looked up once, here, so the note hint shows the name the item had when this
		 * listener was created.
		 */
		public ListViewButtonOnClickListener(int position,View v) {
			super();
			this.position = position;
			this.currentView=v;
			this.bindItem = (BindItem) getItem(position);
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, which lets one class serve the row icons and
			// the activity's send and cancel buttons; the ivNew and tvNew ids share branches with
			// the row ids.
			switch(v .getId()){
			case R.id.ivNewDelete:
			case R.id.ivDelete:
				final View.OnClickListener confclick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// arg1 4 marks a delete request and arg2 carries the row position for the
						// handler.
						Message msg =new Message();
						msg.arg1=4;
						msg.arg2=position;
						mHandler.sendMessage(msg);
						// dialogDel is a static field on MessageDialog; it is dismissed only while
						// it is showing.
						if (MessageDialog.dialogDel.isShowing()){
							MessageDialog.dialogDel.dismiss();
						}
						
					}
				};
				MessageDialog.confirmDialog(activity,"提示","确定删除此课程?",confclick);

				break;
			case R.id.tvNewNote:
			case R.id.tvNote:	
				// toggleSoftInput flips the keyboard, so this shows it when it is hidden.
				InputMethodManager inputEdit = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputEdit.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				activity.findViewById(R.id.rl_input).setVisibility(View.VISIBLE);
			    ((EditText)activity.findViewById(R.id.etComment)).setHint("给"+bindItem.get("name")+"填写描述");
			    activity.findViewById(R.id.etComment).setFocusable(true);
			    activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
			    activity.findViewById(R.id.etComment).requestFocus();
			    activity.findViewById(R.id.etComment).findFocus();
			    // Send and cancel are rebound on each note tap, so they always act on the row
			    // whose note was tapped last.
			    activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
			    activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
				break;
			case R.id.btnSendComment:
				EditText etNewNote =(EditText)activity.findViewById(R.id.etComment);
				activity.findViewById(R.id.rl_input).setVisibility(View.GONE);
				InputMethodManager inputEdit1 = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputEdit1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				BindItem item2 = (BindItem) getItem(position);
				// An empty entry is stored as "", so "note" stays a non-null string for the
				// toString call in getView.
				item2.put("note",StringUtils.isEmpty(etNewNote.getText().toString())?"":etNewNote.getText().toString());
				etNewNote.setText("");
				// The list is redrawn before arg1 2 reaches the handler.
				notifyDataSetChanged();
				Message msg = new Message();
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
				break;
			// Cancel clears the text, hides the panel and toggles the keyboard without touching
			// the item.
			case R.id.btnCancle:
				((EditText)activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.rl_input).setVisibility(View.GONE);
				InputMethodManager inputEdit2 = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputEdit2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:break;
			}
		}		
	}
	
	public BindList getAmBindlist() {
		return amBindlist;
	}
	/**
	 * Replaces the list reference without notifyDataSetChanged, so the caller must refresh the
	 * view.
	 */
	public void setAmBindlist(BindList amBindlist) {
		this.amBindlist = amBindlist;
	}
	public BindList getPmBindlist() {
		return pmBindlist;
	}
	public void setPmBindlist(BindList pmBindlist) {
		this.pmBindlist = pmBindlist;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
