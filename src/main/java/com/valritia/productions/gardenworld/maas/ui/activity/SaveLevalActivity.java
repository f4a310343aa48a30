/*
 * Collects a line of text from the user and returns it to the activity that started this one for a
 * result. initViews sets the title and wires the OK button to onClick, which either sends the text
 * back under the extra key "text" with RESULT_OK or shows a toast and keeps the screen open when
 * the field is empty.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.common.ToastUtil;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

public class SaveLevalActivity  extends BaseActivity implements View.OnClickListener {
	private Button button;
	private EditText neirong;
	private TextView tvTitle;
	
	public SaveLevalActivity() {
		super(R.layout.activity_saveleval);
	}

	@Override
	protected void initViews() {
		button=(Button)findViewById(R.id.btnOk);
		neirong=(EditText)findViewById(R.id.neirong);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("请假事由");
		button.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		
	}
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no "text"
	 * extra.
	 */
	public void onBackBtn(View v) {
		finish();
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// Checks only the length, so whitespace-only input such as "  " (length 2) passes and
			// is returned unchanged.
			if(neirong.getText().toString().length()>0){
				Intent in=new Intent();
				Bundle bu=new Bundle();
				bu.putString("text", neirong.getText().toString());
				in.putExtras(bu);
				// setResult must run before finish so the caller's onActivityResult gets this
				// intent.
				setResult(RESULT_OK,in);
				finish();
			}else{
				ToastUtil.showLongToast(this, "输入内容不能为空");
			}
			break;
		default:
			break;
		}
	}
}
