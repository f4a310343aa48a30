/*
 * Picture book library screen. Its container R.id.frag holds a DrawLibraryFragmentActiity built
 * with a type ("1" or "2") and the current class id from baseApplication. Choosing radio1 or
 * radio2 swaps in a new fragment of that type. The scan button opens MipcaActivityCapture for a
 * result, and a successful scan's "result" string is shown as a toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

/**
 * 绘本馆界面
 */
public class DrawLibraryActivity extends BaseActivity implements View.OnClickListener  {
	
    /**
     * Request code for the scan screen, matched in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

	private TextView tvTitle;
	private RadioGroup radiogroup;	
	private Button btnOk;

	
	public DrawLibraryActivity() {
		super(R.layout.activity_drawlibrary);
	}
	
	
	public void onBackBtn(View v) {
		DrawLibraryActivity.this.finish();
    }
	
	@Override
	protected void initViews() {
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
		
		btnOk.setText("扫码");
		
		tvTitle.setText("绘本馆");

		// The fragment is added only when the container is empty, so when the activity is
		// recreated and the fragment manager restores the old fragment, no second copy is stacked
		// on top.
		if (getFragmentManager().findFragmentById(R.id.frag) == null)
			getFragmentManager().beginTransaction().add(R.id.frag, DrawLibraryFragmentActiity.newInstance("1",baseApplication.getGradeClass().getGcId())).commit();
		
		init();
	}

	@Override
	protected void initEvents() {
		
	}
	
	
	 public void init(){
	        
	        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(RadioGroup group, int checkedId) {

	                //获取变更后的选中项的ID
	                if (checkedId==R.id.radio1){
	                	// replace swaps out the current fragment; with no back stack entry, Back
	                	// leaves the activity rather than returning to the previous type.
	                	getFragmentManager().beginTransaction().replace(R.id.frag, DrawLibraryFragmentActiity.newInstance("1",baseApplication.getGradeClass().getGcId())).commit();
	                }
	                else if (checkedId==R.id.radio2){
	                	getFragmentManager().beginTransaction().replace(R.id.frag, DrawLibraryFragmentActiity.newInstance("2",baseApplication.getGradeClass().getGcId())).commit();
	                }   
	            
	            }
	        }
	        );
	    }
	 
	 
	 /** 
	     * 处理扫描结果 
	     */  
	    @Override  
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    	super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {

	        //识别二维码会返回的code      
	        case SCANNIN_GREQUEST_CODE:  
	            // A cancelled scan is ignored, so data is only read when the result is OK.
	            if(resultCode == RESULT_OK){     
	                Bundle bundle = data.getExtras();  
	                //显示扫描到的内容 
	                  ToastUtil.showShortToast(this, bundle.getString("result")+"");                  
	            }
	            break;    
	        default:
				break;
	        }  
	    }
	         
     @Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.btnOk:
		
		//跳转到扫描页面
		Intent intent = new Intent();
		intent.setClass(DrawLibraryActivity.this, MipcaActivityCapture.class);
		// If a capture screen is already in the task, the activities above it are cleared and that
		// screen is brought to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		break;
     }

	}
}
