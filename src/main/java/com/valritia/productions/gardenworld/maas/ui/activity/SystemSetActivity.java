/*
 * Settings screen that routes taps on its rows to other screens, an update check, a cache wipe or
 * a logout flow. initViews looks up every control and registers the activity as their single click
 * listener, so onClick dispatches on the view id; initEvents does nothing. Logout goes through a
 * bottom popup whose buttons are handled by itemsOnClick. That listener posts a logout request
 * and, whatever the outcome, clears the session state held in BaseApplication and GlobalVariables
 * before opening the login screen.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.AppManager;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maas.common.GlobalVariables;
import com.valritia.productions.gardenworld.maas.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maas.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maas.components.UpdateManager;
import com.valritia.productions.gardenworld.maas.config.PssUrlConstants;
import com.valritia.productions.gardenworld.maas.ui.LoginActivity;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.ExitView;
import com.valritia.productions.gardenworld.maas.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

@SuppressWarnings("unused")
public class SystemSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Row containers, each wired in AddCtrlClick to this activity's onClick.
	 */
	private LinearLayout myinfo, modifypassword, syssetting, feedback,
			checkupdate, aboutus,clearCache,pointintegral,mypoint;
	private TextView tvTitle;
	private Button mExitButton;
	/**
	 * Logout popup, kept in a field so the cancel button in itemsOnClick can dismiss it.
	 */
	private ExitView exit;
	public SystemSetActivity() {
		super(R.layout.fregment_setting);

	}

	@Override
	protected void initViews() {
		// findCtrl must run first, because AddCtrlClick calls setOnClickListener on the fields it
		// fills.
		findCtrl();
		AddCtrlClick();
		
	}

	@Override
	protected void initEvents() {

	}

	/***
	 *查询控件
	 */
	protected void findCtrl() {
		mypoint = (LinearLayout) findViewById(R.id.mypoint);
		pointintegral = (LinearLayout) findViewById(R.id.pointintegral);
		mExitButton = (Button) findViewById(R.id.personal_exit);
		myinfo = (LinearLayout) findViewById(R.id.myinfo);
		modifypassword = (LinearLayout) findViewById(R.id.modifypassword);
		syssetting = (LinearLayout) findViewById(R.id.syssetting);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		checkupdate = (LinearLayout) findViewById(R.id.checkupdate);
		aboutus = (LinearLayout) findViewById(R.id.aboutus);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		clearCache = (LinearLayout) findViewById(R.id.clearCache);
		tvTitle.setText("设置");
		tvTitle.getPaint().setFakeBoldText(true);// 设置字体为粗体
	}

	/***
	 *给控件添加事件
	 */
	protected void AddCtrlClick() {
		mypoint.setOnClickListener(this);
		pointintegral.setOnClickListener(this);
		mExitButton.setOnClickListener(this);
		myinfo.setOnClickListener(this);
		modifypassword.setOnClickListener(this);
		syssetting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		checkupdate.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		clearCache.setOnClickListener(this);
	}

	/**
	 * Any id not matched below is ignored.
	 */
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.myinfo) {
			startActivity(PersonalInfoActivity.class);
		} else if (id == R.id.modifypassword) {
			startActivity(ChangePasswordActivity.class);
		} else if (id == R.id.syssetting) {
			CommonTools.showShortToast(this, "功能升级，暂未开放");
		} else if (id == R.id.feedback) {
			startActivity(FeedbackActivity.class);
		} else if (id == R.id.checkupdate) {//更新检测
				// Stores "1" under is_warn_update and sets the manager's no-update message flag
				// before the check starts.
				new SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update","1");
				UpdateManager upm = new UpdateManager(this);
				upm.setShowNoUpdateMsg(true);
				upm.checkUpdate();
		} else if (id == R.id.aboutus) {
			startActivity(AboutActivity.class);
		} else if (id == R.id.personal_exit) {
			//退出登录
			if(StringUtils.isEmpty(BaseApplication.getSessionId())){
		      	Intent intent = new Intent(SystemSetActivity.this,LoginActivity.class);
		      	startActivity(intent);
			}else{
				//弹出退出登录窗口
				exit = new ExitView(this, itemsOnClick);
				// Anchored to the laySetting view and shown at the bottom, horizontally centered,
				// with zero offset.
				exit.showAtLocation((View) findViewById(R.id.laySetting),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else if (id == R.id.clearCache) {//清除所有缓存
			// Clears the image loader's memory and disk caches, then walks the app cache directory
			// with deleteFile; the success toast is shown without checking any deletion result.
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
			File  dataFile = getCacheDir();   
			deleteFile(dataFile);
			CommonTools.showShortToast(this, "清理缓存成功");
		} else if (id == R.id.mypoint) {//我的积分
			Intent intent = new Intent(SystemSetActivity.this,IntergralManagerActivity.class);
		    startActivity(intent);
		} else if (id == R.id.pointintegral) {//积分兑换
			Intent intent2 = new Intent(SystemSetActivity.this,IntergralManagerActivity.class);
		    startActivity(intent2);
		}
	}
	/**
	 * Recursively deletes each plain file under the given path; directories are descended into but
	 * not removed themselves, and a path that does not exist is skipped.
	 */
	private void deleteFile(File file) {      
		if (file.exists()) {
			// 判断文件是否存在       
			if (file.isFile()) { 
				// 判断是否是文件      
				file.delete();    
				// 删除文件     
				} else if (file.isDirectory()) {                  
					// 否则如果它是一个目录   
					File[] files = file.listFiles();              
					// 声明目录下所有的文件 files[];    
					for (int i = 0; i < files.length; i++) { 
						// 遍历目录下所有的文件 
						this.deleteFile(files[i]);   
						// 把每个文件用这个方法进行迭代       
					}    
				}    
			}
		}
	 //为弹出窗口实现监听类
	 private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			// Handles the popup's two buttons: btn_exit starts the logout request, and btn_cancel
			// only dismisses the popup.
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.btn_exit) {
					SharedPreferencesUtil sharedPreferencesUtil=new SharedPreferencesUtil(getApplicationContext());
					LoadDatahandler datahandler=new LoadDatahandler() {
						
						@Override
						public void onSuccess(PssGenericResponse data) {
							// Only the success path writes user_islogin=false to preferences;
							// otherwise both callbacks clear the same state.
							sharedPreferencesUtil.setValue("user_islogin",false);
							// Resets the application-wide session: empty session id, logged-out
							// flags, and a cleared grade-class list when one exists.
							baseApplication = (BaseApplication) getApplicationContext();
							baseApplication.setSessionId("");
							baseApplication.setIsLogin(false);
							if (baseApplication.getGradeClassList()!=null) {
								baseApplication.getGradeClassList().clear();
							}
							GlobalVariables.setS_id("");
							GlobalVariables.setLogin(false);
							CommonTools.showShortToast(SystemSetActivity.this, "退出登录成功");
							Intent intent = new Intent(SystemSetActivity.this,
									LoginActivity.class);
							startActivity(intent);
							// Called after startActivity, so the login screen is already requested
							// when AppManager closes its tracked activities.
							AppManager.getInstance().killAllActivity();
							finish();
						}
						
						@Override
						public void onFailure(String error, String msg) {
							// A failed logout request still clears the local session and goes to
							// the login screen, as the success path does.
							baseApplication = (BaseApplication) getApplicationContext();
							baseApplication.setSessionId("");
							baseApplication.setIsLogin(false);
							GlobalVariables.setLogin(false);
							GlobalVariables.setS_id("");
							if (baseApplication.getGradeClassList()!=null) {
								baseApplication.getGradeClassList().clear();
							}
							CommonTools.showShortToast(SystemSetActivity.this, "退出登录成功");
							Intent intent = new Intent(SystemSetActivity.this,
									LoginActivity.class);
							startActivity(intent);
							AppManager.getInstance().killAllActivity();
							finish();
						}
					};
					RequestParams params=new RequestParams();
					// The server logout request carries the current session id and the device
					// token.
					params.add("s_id", BaseApplication.getSessionId());
					params.add("device_token",BaseApplication.getToken());
					GenericResponseHandler responseHandler = new GenericResponseHandler(SystemSetActivity.this,datahandler);
					// Asynchronous; one of the two callbacks above runs when the post completes.
					HttpClientUtil.asyncPost(PssUrlConstants.SESSION_LOGOUT, params, responseHandler);
				} else if (id == R.id.btn_cancel) {
					exit.dismiss();
				}
			}
		};
	public void onBackBtn(final View v) {
		finish();
	}
}
