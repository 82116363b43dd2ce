/*
 * Shows the fixed about-us layout; the screen keeps no state and handles no input.
 */
package com.bm.sofa.ac;

import android.os.Bundle;

import com.bm.sofa.R;
import com.bm.sofa.base.BaseAc;

public class AboutUsAc extends BaseAc {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about_us);

	}
}
