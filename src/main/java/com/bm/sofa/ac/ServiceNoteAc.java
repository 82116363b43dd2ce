/*
 * Shows the static service description screen by inflating its layout; it adds nothing to BaseAc.
 */
package com.bm.sofa.ac;

import android.os.Bundle;

import com.bm.sofa.R;
import com.bm.sofa.base.BaseAc;

/**
 * (服务说明)
 */

public class ServiceNoteAc extends BaseAc {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_service_note);
	}
}
