/*
 * Connects to one or more attendance-machine sockets and reads aloud the child names it receives.
 * initViews asks the web service for a setting, and only when the answer is "dp" does it fetch the
 * AttendanceMachineSet address list; startServer then opens each ip/port entry with Apache MINA.
 * Each step reports back through mHandler with an arg1 code (1 connected, 2 incoming text, 3
 * setting loaded, 4 addresses loaded), so all view work runs on the main thread. Names that match
 * the current grade class go into the names queue, which TTSThread drains and speaks until ttsFlag
 * is cleared.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.BindList;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.common.io.WebserviceResponse;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CharsetCodecFactory;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.valritia.productions.gardenworld.maas.utils.TextToSpeechUtil;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class LangueTestActivity extends BaseActivity {
	private TextView     tvName,tvTitle;
	/**
	 * Shared between the main-thread handler, which offers names, and TTSThread, which polls them;
	 * the concurrent queue lets both threads use it without extra locking.
	 */
	private Queue<String> names = new ConcurrentLinkedQueue<String>();
	private TTSThread    ttsThread;
	/**
	 * Loop condition for TTSThread; only killActivity clears it, and the thread then stops within
	 * about one 100 ms sleep.
	 */
	private boolean      ttsFlag = true;
	private String       attmachine;
	private BindList     IpAddressList;
	/**
	 * Each opened connector with its session, kept so onDestroy can close and dispose of them.
	 */
	private Map<IoConnector, IoSession> connectors = new HashMap<IoConnector, IoSession>();

	public LangueTestActivity() {
		super(R.layout.activity_languetest);
	}

	@Override
	protected void initViews() {
		tvName = (TextView) findViewById(R.id.tvName);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("考勤播报");
		ttsThread = new TTSThread();
		TextToSpeechUtil.getInstance();
		// Starts the chain of steps: setting lookup, then address list, then connections.
		getParamkey();
	}

	@Override
	protected void initEvents() {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				CommonTools.showShortToast(LangueTestActivity.this, "连接\t"
						+ msg.obj.toString() + "\t成功");
				// A Thread can be started only once, so later connections skip the start. The
				// catch absorbs the IllegalThreadStateException raised if the thread has already
				// finished.
				if (!ttsThread.isAlive()) {
					try {
						ttsThread.start();
					} catch (Exception e) {
					}
				}
				break;
			case 2:

				String strs = msg.obj.toString();
				// Only text containing "@@" is handled, and its last two characters are dropped
				// before JSON parsing, e.g. {"gc_id":"7","child_name":"Ann"}@@ becomes the bare
				// object.
				if (strs.contains("@@")) {
					JSONObject jsonObject = JSONObject.parseObject(strs
							.substring(0, strs.length() - 2));
					baseApplication.getGradeClassList();
					// Names from other grade classes are ignored. The label is updated even when
					// child_name is absent, but only non-null names are queued for speech.
					if (jsonObject.getString("gc_id").equals(
							baseApplication.getGradeClass().getGcId())) {
						if (jsonObject.getString("child_name") != null) {
							names.offer(jsonObject.getString("child_name"));
						}
						tvName.setText(jsonObject.getString("child_name"));
					}
				}
				break;
			case 3:
				// A failed lookup leaves attmachine without the "dp" value, so it also ends in the
				// not-found toast.
				if ("dp".equals(attmachine)) {
					getIPAndPort();
				} else {
					CommonTools.showShortToast(LangueTestActivity.this, "未找到大屏考勤机！");
				}
				break;
			case 4:
				IpAddressList = (BindList) msg.obj;
				// A null list means the retrieval threw, and nothing is connected.
				if (IpAddressList == null) {
					break;
				}
				for (int i = 0; i < IpAddressList.size(); i++) {
					// The port is stored as a string, so a bad number throws here and shows that
					// address's failure toast; later entries are still tried. Connect failures
					// inside the async task do not reach this catch.
					try {
						startServer((String) IpAddressList.get(i).get("ip"),
								Integer.parseInt((String) IpAddressList.get(i)
										.get("port")));
					} catch (Exception e) {
						CommonTools.showShortToast(LangueTestActivity.this,
								IpAddressList.get(i).get("ip") + "\t开启失败");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public void startServer(final String ip, final int port) {
		AsyncTask<Map<String, Object>, Object, String> paramkeyAsyncTask = new AsyncTask<Map<String, Object>, Object, String>() {

			// Stays "0" unless the connect path completes. onPostExecute reads this field rather
			// than its argument, which holds the same value.
			String resultStr = "0";

			@Override
			protected String doInBackground(Map<String, Object>... params) {
				try {
					IoConnector connector = new NioSocketConnector();
					connector.getFilterChain().addLast(
							"codec",
							new ProtocolCodecFilter(
									new CharsetCodecFactory()));
					// 设置Handler监听内容
					connector.setHandler(new TimeClientHander());
					// 开始连接
					ConnectFuture connectFuture = connector
							.connect(new InetSocketAddress(ip, port));
					// 等待连接创建完成
					connectFuture.awaitUninterruptibly();
					// 将session保存，销毁时关闭
					connectors.put(connector, connectFuture.getSession());
					resultStr = "1";
				} catch (Exception e) {
				}
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				if (resultStr.equals("1")) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = ip;
					mHandler.sendMessage(msg);
				}
			}
		};
		paramkeyAsyncTask.execute();
	}

	private void getParamkey() {
		AsyncTask<Map<String, Object>, Object, String> paramkeyAsyncTask = new AsyncTask<Map<String, Object>, Object, String>() {

			String resultStr = "";

			@Override
			protected String doInBackground(Map<String, Object>... params) {
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();
					WebserviceResponse reponse = Webservice.request("1303",
							paramMap);
					// The cast expects the response payload to be a String; any exception leaves
					// resultStr empty.
					resultStr = (String) reponse.getConcreteDataObject();
				} catch (Exception e) {
				}
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				// Stored for case 3, which reads it when the message is handled on the main
				// thread.
				attmachine = result;
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}
		};
		paramkeyAsyncTask.execute();
	}

	private void getIPAndPort() {
		AsyncTask<Map<String, Object>, Object, BindList> paramkeyAsyncTask = new AsyncTask<Map<String, Object>, Object, BindList>() {

			@Override
			protected BindList doInBackground(Map<String, Object>... params) {
				BindList IpAddressList = null;
				try {
					IpAddressList = Webservice
							.RetrieveBindList("AttendanceMachineSet");
				} catch (Exception e) {
				}
				return IpAddressList;
			}

			@Override
			protected void onPostExecute(BindList result) {
				Message msg = new Message();
				msg.arg1 = 4;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		paramkeyAsyncTask.execute();
	}

	public void onBackBtn(View v) {
		killActivity();
	}

	public void killActivity() {
		ttsFlag = false;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Map.Entry<IoConnector, IoSession> entry : connectors.entrySet()) {
			// close(true) closes the session immediately without flushing pending writes, and
			// dispose then releases the connector's I/O resources.
			entry.getValue().close(true);
			entry.getKey().dispose();
		}
	}

	class TimeClientHander implements IoHandler {

		@Override
		public void exceptionCaught(IoSession session, Throwable cause)
				throws Exception {

		}

		@Override
		public void messageReceived(IoSession session, Object message)
				throws Exception {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.obj = message;
			// Runs on a MINA I/O thread; posting to mHandler moves the text to the main thread for
			// parsing and view updates.
			mHandler.sendMessage(msg);
		}

		@Override
		public void messageSent(IoSession session, Object message)
				throws Exception {

		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			// Any closed session, including one dropped by the server, stops speech and finishes
			// the activity.
			killActivity();
		}

		@Override
		public void sessionCreated(IoSession session) throws Exception {

		}

		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {

		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {

		}

		@Override
		public void inputClosed(IoSession session) throws Exception {

		}

	}

	class TTSThread extends Thread {
		@Override
		public void run() {
			// Polls every 100 ms, and also pauses 100 ms after each spoken name before the next
			// poll.
			while (ttsFlag) {
				if (names.size() > 0) {
					String name_ = names.poll();
					if (!StringUtils.isEmpty(name_)) {
						TextToSpeechUtil.getInstance().play(name_);
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}
}
