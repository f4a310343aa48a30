/*
 * Shows the comments of one friend-circle post as tappable rows and lets the logged-in user reply
 * to a comment. getView builds each row's colored text and attaches a
 * ListViewButtonOnClickListener. Tapping a row opens the activity's shared input box and rebinds
 * its send and cancel buttons to a listener for that row. Sending inserts the reply into the list
 * at once, with no id, and then posts it through requestComment. On failure, that unsent entry is
 * found again and removed. The comment list is the caller's own list, so inserts and removals here
 * change it as well.
 */
package com.valritia.productions.gardenworld.maas.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maas.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UnlsFriendCircleCommentAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied. getCount reads its current size, so entries added or removed
	 * by the listener are counted after notifyDataSetChanged.
	 */
	private List<FriendCircleCommentEntity> commontes;
	private LayoutInflater layoutInflater;
	private int resource = R.layout.list_item_friendcircle_comment;
	private Context context;

	private BaseActivity activity;
	/**
	 * Sent as the s_id parameter with every reply request.
	 */
	private String sessionId;
	/** 帖子基础信息 用来获取exchangeid **/
	private FriendCircleEntity friendCircleEntity;
	/** 当前登录用户的姓名 **/
	private String userNickname;
	/** 当前登录用户的姓名id标识 **/
	private String accid;

	/**
	 * 
	 * @param context
	 * @param activity
	 * @param commontes
	 * @param friendCircleEntity
	 *            帖子基础信息 用来获取exchangeid
	 * @param userNickname
	 *            当前登录用户的 姓名
	 * @param accid
	 *            当前登录用户的 姓名id标识
	 */
	public UnlsFriendCircleCommentAdapter(Context context,
			BaseActivity activity,
			List<FriendCircleCommentEntity> commontes,
			FriendCircleEntity friendCircleEntity, String userNickname,
			String sessionId,String accid) {
		this.commontes = commontes;
		this.context = context;
		this.activity = activity;
		this.friendCircleEntity = friendCircleEntity;
		this.userNickname = userNickname;
		this.sessionId = sessionId;
		this.accid = accid;
	}

	@Override
	public int getCount() {
		return this.commontes.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call, but it is replaced by the tagged one when a
		// recycled row arrives. So btnComment is looked up only for newly inflated rows.
		ViewHolder holder = new ViewHolder();
		layoutInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, null);
			holder.btnComment = (Button) convertView
					.findViewById(R.id.btnComment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Type "2" is a reply and reads sender, "回复", receiver, colon, content. The marker string
		// splits the parts so spans can be placed and is removed afterwards. For sender "A",
		// receiver "B" and content "hi", the built text is "A回复" + marker + "B:" + marker + "hi",
		// with the first marker at index 3.
		if (commontes.get(position).getType().equals("2")) { // 回复别人的话的判断
			String commentText = commontes.get(position).getSendername()
					+ "回复" + ":cl1.87*&%"
					+ commontes.get(position).getReceivername() + ":"
					+ ":cl1.87*&%" + commontes.get(position).getContext();
			SpannableStringBuilder ss = new SpannableStringBuilder(commentText);
			// The span ends 2 before the first marker, which leaves out the two characters "回复".
			// In the example it colors [0,1), that is "A".
			ss.setSpan(new ForegroundColorSpan(0xFF104E8B), 0,
					commentText.indexOf(":cl1.87*&%") - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// This covers the first marker plus "B:", which is [3,15) in the example, since the
			// marker is 10 characters long.
			ss.setSpan(
					new ForegroundColorSpan(0xFF104E8B),
					commentText.indexOf(":cl1.87*&%"),
					commentText.lastIndexOf(":cl1.87*&%"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Deleting the first marker shrinks the second span to [3,5), which is "B:". Deleting
			// the second marker then gives "A回复B:hi" with "A" and "B:" colored.
			ss = ss.replace(
					ss.toString().indexOf(":cl1.87*&%"),
					ss.toString().indexOf(":cl1.87*&%")
							+ ":cl1.87*&%".length(), "");
			ss = ss.replace(
					ss.toString().indexOf(":cl1.87*&%"),
					ss.toString().indexOf(":cl1.87*&%")
							+ ":cl1.87*&%".length(), "");
			holder.btnComment.setText(ss);
		} else {
			// A plain comment reads sender, colon, content. For "A" and "hi", the span [0,2)
			// colors "A:", and removing the marker leaves "A:hi".
			String commentText = commontes.get(position).getSendername()
					+ ":" + ":cl1.87*&%" + commontes.get(position).getContext();
			SpannableStringBuilder ss = new SpannableStringBuilder(commentText);
			ss.setSpan(
					new ForegroundColorSpan(0xFF104E8B),
					0,
					commentText.indexOf(":cl1.87*&%"),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 0-（冒号前）设置颜色
			ss = ss.replace(
					ss.toString().indexOf(":cl1.87*&%"),
					ss.toString().indexOf(":cl1.87*&%")
							+ ":cl1.87*&%".length(), "");// 去掉标记
			holder.btnComment.setText(ss);
		}

		// Rows are recycled, so both branches set both backgrounds. Otherwise a reused row would
		// keep the previous row's color.
		if (commontes.get(position).getIndex() == 1) {
			holder.btnComment.setBackgroundColor(context.getResources()
					.getColor(R.color.gainsboro));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.gainsboro));
		} else {
			holder.btnComment.setBackgroundColor(context.getResources()
					.getColor(R.color.white));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.white));
		}
		// A new listener is attached on every bind, so the listener always matches the position
		// and entity now shown in this row.
		holder.btnComment
				.setOnClickListener(new ListViewButtonOnClickListener(position,
						convertView));
		return convertView;
	}

	public static class ViewHolder {
		Button btnComment;
	}

	/**
	 * One class serves the row button, the send button and the cancel button. onClick tells them
	 * apart by view id.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private final int position;
		private View currentView;
		private FriendCircleCommentEntity item;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
			// The entity is read once, here. Sender checks and receiver fields use this snapshot.
			item = commontes.get(position);
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			if (viewId == R.id.btnComment) {
				// A comment whose sender is the logged-in user cannot be replied to.
				if(item.getSender().equals(accid)){
					//不能回复自己的评论
					CommonTools.showShortToast(context, "不能回复自己的评论！");
				}else {
					// Entries inserted by the send branch below are never given an id here. They
					// cannot be replied to until the list is reloaded, and the toast asks the user
					// to refresh.
					if (StringUtils.isEmpty(item.getId())) {
						CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
					} else {
						InputMethodManager imm = (InputMethodManager) view
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						// This toggles the keyboard state. The send branch makes the same call
						// again to close it.
						imm.toggleSoftInput(0, 2); // 显示输入法
						String nikename = item.getSendername();
	
						((EditText) activity.findViewById(R.id.etComment))
								.setHint("回复" + nikename);
	
						// The input area and its send and cancel buttons are shared by all rows.
						// Rebinding them to a listener for this position makes the next send reply
						// to this comment rather than to one tapped earlier.
						activity.findViewById(R.id.layInput).setVisibility(
								View.VISIBLE);
						activity.findViewById(R.id.etComment).setFocusable(true);
						activity.findViewById(R.id.etComment).setFocusableInTouchMode(
								true);
						activity.findViewById(R.id.etComment).requestFocus();
						activity.findViewById(R.id.etComment).findFocus();
	
						/**
						 * 设置评论框中的发送评论响应
						 */
						activity.findViewById(R.id.btnSendComment)
								.setOnClickListener(
										new ListViewButtonOnClickListener(position,
												currentView));
	
						/**
						 * 取消回复事件响应
						 */
						activity.findViewById(R.id.btnCancle).setOnClickListener(
								new ListViewButtonOnClickListener(position,
										currentView));
					}
				}			
			} else if (viewId == R.id.btnSendComment) {
				String commentString = ((EditText) activity
						.findViewById(R.id.etComment)).getEditableText()
						.toString();
				if (StringUtils.isEmpty(commentString.trim())) {
					CommonTools.showShortToast(context, "请输入内容");
				} else {
					// The new entry copies the tapped comment's sender as its receiver and is
					// marked type "2". This makes it render as a reply.
					FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
					comment.setContext(commentString);
					comment.setExchangeid(friendCircleEntity.getExchangeId());
					comment.setSendertype(1);
					comment.setSender(accid);
					comment.setSendername(userNickname);
					// The parent id is read from the list at this position at send time, not from
					// the snapshot.
					comment.setParentid(commontes.get(position).getId());
					comment.setType("2");
					comment.setReceiver(item.getSender());
					comment.setReceivername(item.getSendername());
					// The reply is placed right under its parent before the server answers. Its
					// empty id is what the failure handler matches on to undo it.
					commontes.add(position + 1, comment);
					notifyDataSetChanged();
		
					((EditText) activity.findViewById(R.id.etComment)).setText("");
					activity.findViewById(R.id.layInput).setVisibility(View.GONE);
		
					InputMethodManager imm = (InputMethodManager) view
							.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 2);

					// The request is sent after the list and input are updated. The UI does not
					// wait for the result.
					requestComment(commentString, friendCircleEntity.getExchangeId(), comment.getReceivername(), comment.getReceiver(), comment.getParentid());

				}
			} else if (viewId == R.id.btnCancle) {
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
	
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Cancel hides the keyboard by window token instead of toggling it.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 隐藏输入法
			}
		}
	}

	// 进行评论
	public void requestComment(final String askContent, final String exchangeId,String receivername,String receiver,final String parentId) {
		RequestParams params = new RequestParams();
		params.add("s_id",sessionId);
		params.add("content", askContent);
		params.add("exchangeId", exchangeId);
		params.add("receivername",receivername );
		params.add("receiver", receiver);
		params.add("parentId", parentId);
		params.add("gc_id", "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

			}

			@Override
			public void onFailure(String error, String message) {
				// The scan runs from the end, so the most recently added unsent entry with the
				// same content and parent is removed. Only that one is removed. Removing by index
				// while walking backwards keeps the earlier indices valid, and the break stops
				// after the first match.
				for (int i = commontes.size() - 1; i >= 0; i--) {
					FriendCircleCommentEntity c = commontes.get(i);
					if (StringUtils.isEmpty(c.getId()) && TextUtils.equals(askContent, c.getContext())
							&& TextUtils.equals(parentId, c.getParentid())) {
						commontes.remove(i);
						notifyDataSetChanged();
						break;
					}
				}
				// The toast is shown even when no matching entry was found.
				CommonTools.showShortToast(context, "评论失败，请重试");
			}

		}, false);
		HttpClientUtil.asyncPost(PssUrlConstants.ADD_CIRCLEFRIEDNASK,params, responseHandler);

	}

}
