/*
 * Screen of further options whose clicks open the about-us, service-note and disclaimer screens.
 * One Intent is reused and retargeted with setClass before each startAc call, and ids not matched
 * here go to BaseAc's click handler.
 */
package com.bm.sofa.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.BaseAc;

public class MoreAC extends BaseAc {

	private TextView tv_right;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_more);
		tv_right = (TextView) findViewById(R.id.tv_right);
		intent = new Intent();
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		// These two rows are consumed here and start nothing, so a click on them never reaches
		// BaseAc.
		case R.id.ll_service_tel:
		case R.id.ll_soft_info:
			break;
		case R.id.tv_about_us:
			intent.setClass(this, AboutUsAc.class);
			startAc(intent);
			break;
		case R.id.tv_service_note:
			intent.setClass(this, ServiceNoteAc.class);
			startAc(intent);
			break;
		case R.id.tv_disclaimer:
			intent.setClass(this, DisclaimerAc.class);
			startAc(intent);
			break;

		default:
			super.onBtnClick(v);
			break;
		}
	}
}
