/*
 * Base activity with shared helpers: a progress dialog created lazily and reused, toasts, showing
 * and hiding the soft keyboard, and starting or finishing screens with slide and fade animations.
 * Both the back key and the ibtn_left button end in finishCurrentAc, so every subclass leaves with
 * the same exit animation. Subclasses change this by overriding onKeyDown or onBtnClick.
 */
package com.bm.sofa.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bm.sofa.R;
import com.bm.sofa.util.Tools;

public class BaseAc extends Activity {
	/**
	 * One dialog per activity, created by the first showPD call and reused afterwards. cancelPD
	 * does nothing before that.
	 */
	private ProgressDialog pd;

	protected void cancelPD() {
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	protected void finishCurrentAc() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
	}

	protected void hideSoftInputMethod(Context context, View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void onBtnClick(View v) {
		if (v.getId() == R.id.ibtn_left) {
			finishCurrentAc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishCurrentAc();
			// Returning true consumes the back key, so the default finish without this animation
			// does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void showEditTextEmptyToast() {
		showToast(getString(R.string.error_edittext_is_null));
	}

	protected void showPD() {
		showPD(getString(R.string.request_data));
	}

	protected void showPD(String content) {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
		}
		// A null message keeps the text from the previous call.
		if (content != null) {
			pd.setMessage(content);
		}
		// Calling showPD again while the dialog is visible only updates its text.
		if (!pd.isShowing()) {
			pd.show();
		}
	}

	protected void showSoftInputMethod(Context context, View v) {
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, 0);
		}
	}

	protected void showToast(String content) {
		Tools.getInstance().Toast(this, content);
	}

	protected void startAc(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.alpha_out);
	}
}
