/*
 * Shows the disclaimer layout and replaces the image in its center slot with the sofa icon;
 * nothing else happens.
 */
package com.bm.sofa.ac;

import android.os.Bundle;
import android.widget.ImageView;

import com.bm.sofa.R;
import com.bm.sofa.base.BaseAc;

public class DisclaimerAc extends BaseAc {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_disclaimer);
		
		ImageView iv_center = ((ImageView)findViewById(R.id.iv_center));
		iv_center.setImageResource(R.drawable.icon_sofa);
	}

}
