/*
 * Receives push-service broadcasts and routes them by the integer "action" extra: 10002 carries a
 * client ID, which is stored in BaseApplication and handed to mHandler, and 10001 carries a JSON
 * payload. Payloads are routed by their optional "msgType" either to dealNotifiMsg or to
 * dealChatMsg. dealNotifiMsg may post a system notification through showMessage and then
 * broadcasts "messagemaas". dealChatMsg rebroadcasts the parsed chat fields as "chatmaas", limited
 * to this package. mHandler keeps re-posting the client ID every 10 seconds until the user is
 * logged in and the ID is non-empty, and then uploads it with SaveMsgPushinfoPost.
 */
package com.valritia.productions.gardenworld.maas.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.SaveMsgPushinfoPost;
import com.valritia.productions.gardenworld.maas.ui.SplashActivity;
import com.valritia.productions.gardenworld.maas.ui.activity.NotificationShowActivity;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;

import java.util.UUID;

public class GetuiPushReceiver extends BroadcastReceiver {

	private static final String TAG = "GetuiPushReceiver";

	/** 当前通知的ID */
	private int notificeShowTimes = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

		// Any action other than 10001 and 10002 is ignored.
		switch (bundle.getInt("action")) {
		case 10002:// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID进行消息推送
			// 获取客户端唯一标识，当获取成功后即表示当前设备正常登入，可以接收规定限制范围内的消息推送。
			String device_model = GlobalVariables.device_model;
			String cid = bundle.getString("clientid");

			Log.d(TAG, cid);
			BaseApplication.setToken(cid);
			
			// The ID goes through mHandler rather than being uploaded here so the upload can wait
			// for login; arg1 of 1 selects the upload-or-retry branch in handleMessage.
			Message msg=new Message();
			msg.arg1=1;
			msg.obj=cid;
			mHandler.sendMessage(msg);

			break;
		case 10001:// 获取透传（payload）数据

			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(context.getApplicationContext());
			String sessionId = BaseApplication.getSessionId();

			byte[] payload = bundle.getByteArray("payload");

			// The payload bytes are decoded with the platform default charset before JSON parsing.
			String resultString = new String(payload);
			JSONObject jsonObject = JSONObject.parseObject(resultString);
			boolean notification = jsonObject.getBoolean("notification");// 是否通知
			String action = jsonObject.getString("action");// 行为*******（待定）

			String messageString = jsonObject.getString("message");// 提示性内容
			String titleString = jsonObject.getString("title");// 通知的标题
			String refmessageString = jsonObject.getString("refmessage");// 主要的信息内容参见接口说明
			long times = jsonObject.getLong("time");// 由后台给出的推送时间

			// A payload without msgType is handled like msgType 0, and any other msgType value is
			// dropped.
			if (jsonObject.containsKey("msgType")) {
				switch (jsonObject.getInteger("msgType")) {
				case 0:
					// 发送广播提醒有消息过来需要去重的地方
					dealNotifiMsg(notification, titleString, times, messageString, refmessageString, context);

					break;
				case 1:
					try {
						// A chat refmessage is read as content,time,accEmpId; if it has fewer than
						// three parts, the index exception is caught and the message is skipped
						// without a broadcast.
						String[] datas = refmessageString.split(",");
						String content = datas[0];
						String time = datas[1];
						String accEmpId = datas[2];
						// 接收融云消息，给相应的拓展拿到消息然后更新
						dealChatMsg(content, time, accEmpId, context);
					} catch (Exception e) {
					}

					break;

				default:
					break;
				}
			} else {
				dealNotifiMsg(notification, titleString, times, messageString, refmessageString, context);
			}
			break;
		default:
			break;
		}
	}

	public void showMessage(String titleString, long when, String contentString, String refmessageString,
			Context context) {

		// refmessage is split on commas: part 1 becomes the "refmessage" extra, part 2 the
		// category code, part 3 is appended to the text and part 4 becomes "notification_id". For
		// example, "a,b,tz,x" has four parts, so it is shown when there is no session but dropped
		// when there is one, because that branch also needs part 4.
		String[] refParts = refmessageString == null ? new String[0] : refmessageString.split(",");
		if (refParts.length < 4) {
			Log.w(TAG, "refmessage has too few fields");
			return;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificeShowTimes = UUID.randomUUID().hashCode();
		Intent intent;
		// Without a session the tap opens SplashActivity with no extras; with a session it opens
		// NotificationShowActivity with flag 2.
		if (StringUtils.isEmpty(BaseApplication.getSessionId())) {
			intent = new Intent(context, SplashActivity.class);
		} else {
			if (refParts.length < 5) {
				Log.w(TAG, "refmessage has too few fields");
				return;
			}
			intent = new Intent(context, NotificationShowActivity.class);
			// 直接跳转到学生的历史消息查看，需要参数
			intent.putExtra("flag", 2);
			intent.putExtra("notification_id", refParts[4]);
			intent.putExtra("refmessage", refParts[1]);
			intent.putExtra("notificationid", notificeShowTimes);
		}
		// NEW_TASK is required because the activity is started from a receiver context rather than
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentItent = PendingIntent.getActivity(context, notificeShowTimes, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		// Each known two-letter code from part 2 selects a fixed category title, and any other
		// code keeps the default title.
		String msgType = refParts[2];
		String notificeTitle = "其他";
		if (msgType.equals("tz")) {
			notificeTitle = "通知";
		} else if (msgType.equals("sr")) {
			notificeTitle = "生日提醒";
		} else if (msgType.equals("zy")) {
			notificeTitle = "作业";
		} else if (msgType.equals("dx")) {
			notificeTitle = "到校";
		} else if (msgType.equals("lx")) {
			notificeTitle = "离校";
		} else if (msgType.equals("fy")) {
			notificeTitle = "缴费";
		} else {
			notificeTitle = "其他";
		}

		builder.setContentText(titleString + "\t\t--" + refParts[3]);

		builder.setContentTitle(notificeTitle);
		builder.setContentIntent(contentItent);
		builder.setTicker("新消息");
		builder.setAutoCancel(true);
		// DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
		// the notification when it is tapped.
		builder.setDefaults(android.app.Notification.DEFAULT_ALL);
		builder.setSmallIcon(R.drawable.push_24);

		nm.notify(notificeShowTimes, builder.getNotification());

	}

	public void dealNotifiMsg(boolean notification, String titleString, long times, String messageString,
			String refmessageString, Context context) {
		if (notification) {
			showMessage(titleString, times, messageString, refmessageString, context);
		}
		// This broadcast is sent whether or not a notification was shown, so listeners can refresh
		// even for silent payloads.
		Intent intent1 = new Intent();
		intent1.setAction("messagemaas");
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent1);
	}

	public void dealChatMsg(String content, String time, String accEmpId, Context context) {
		Intent intent1 = new Intent();
		intent1.putExtra("content", content);
		intent1.putExtra("time", time);
		intent1.putExtra("accEmpId", accEmpId);
		intent1.setAction("chatmaas");
		intent1.setPackage(context.getPackageName());
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.sendBroadcast(intent1);
	}
	// 登录后上传CID，未登录时每10秒重试
	private Handler mHandler = new Handler() {
		// A new Message is built for each retry because the one being handled cannot be sent
		// again; retries repeat every 10,000 ms for as long as the user is logged out or the ID is
		// empty.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (StringUtils.isEmpty((String)msg.obj)||!GlobalVariables.isLogin) {
					Message msg_again=new Message();
					msg_again.arg1=1;
					msg_again.obj=msg.obj;
					mHandler.sendMessageDelayed(msg_again, 10000);
				}else {
					// Once logged in, the ID is uploaded together with the current session ID and
					// no further retry is scheduled.
					SaveMsgPushinfoPost post=new SaveMsgPushinfoPost((String)msg.obj, BaseApplication.getSessionId());
					post.execute();
				}
				break;
			default:
				break;
			}
		};
	};
}
