/*
 * Displays a menu screen with three tappable rows, each of which opens another activity. The
 * layout is passed to the base class in the constructor. initViews looks up the rows and registers
 * this activity as their shared click listener, so onClick branches on the clicked view's id. Two
 * rows open DrawLibraryDetailOtherActivity with a "Library" string extra of "1" or "2", and the
 * third opens MipcaActivityCapture.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;

public class DrawLibraryOtherActivity extends BaseActivity implements View.OnClickListener{

private TextView tvTitle;
private LinearLayout ll,rl,tl;
	
	public DrawLibraryOtherActivity() {
		super(R.layout.activity_drawlibraryboth);
	}

	public void onBackBtn(View v) {
		this.finish();
	}

	@Override
	protected void initViews() {
		ll=(LinearLayout) findViewById(R.id.ll);
		rl=(LinearLayout) findViewById(R.id.rl);
		tl=(LinearLayout) findViewById(R.id.tl);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("绘本馆");
		ll.setOnClickListener(this);
		rl.setOnClickListener(this);
		tl.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if(id==R.id.ll){
			
			Intent intent=new Intent(this,DrawLibraryDetailOtherActivity.class);
			intent.putExtra("Library", "1");
			startActivity(intent);
		}else if(id==R.id.rl){

			Intent intent=new Intent(this,DrawLibraryDetailOtherActivity.class);
			intent.putExtra("Library", "2");
			startActivity(intent);
		}else if(id==R.id.tl){
			Intent intent=new Intent(this,MipcaActivityCapture.class);
			// Unlike the two branches above, this extra is put as an int, so the receiving screen
			// has to read it with an int getter.
			intent.putExtra("Library",2);
			startActivity(intent);
		}
		
	}

}
