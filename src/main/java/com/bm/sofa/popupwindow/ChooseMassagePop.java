/*
 * Drop-down popup with five massage choices: off, three strengths and a circulation mode. Each is
 * a radio button wired to the caller's listener. show places it directly under any anchor view and
 * checks the button for the current control code, so the caller both reads clicks and supplies the
 * state.
 */
package com.bm.sofa.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.bm.sofa.R;
import com.bm.sofa.util.Field;

public class ChooseMassagePop extends PopupWindow {
	/**
	 * Each button is kept so show can mark the current mode.
	 */
	private RadioButton rb_close, rb_weak, rb_middle, rb_strong,
			rb_circulation;

	private OnClickListener mPopBtnClickListener;
	private View popView;
	private Context mContext;

	public ChooseMassagePop(Context context,
			OnClickListener popBtnClickListener) {
		super();
		this.mContext = context;
		this.mPopBtnClickListener = popBtnClickListener;
		setTouchable(true);
		// The empty background lets outside touches and back close the popup on platforms where
		// PopupWindow needs one for this.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setAnimationStyle(R.style.anim_popwindow_size);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		popView = LayoutInflater.from(context).inflate(R.layout.pop_massage,
				null);
		setContentView(popView);
		initLayout();
	}

	private void initLayout() {
		rb_close = (RadioButton) popView.findViewById(R.id.rb_close);
		rb_close.setOnClickListener(mPopBtnClickListener);
		rb_weak = (RadioButton) popView.findViewById(R.id.rb_weak);
		rb_weak.setOnClickListener(mPopBtnClickListener);
		rb_middle = (RadioButton) popView.findViewById(R.id.rb_middle);
		rb_middle.setOnClickListener(mPopBtnClickListener);
		rb_strong = (RadioButton) popView.findViewById(R.id.rb_strong);
		rb_strong.setOnClickListener(mPopBtnClickListener);
		rb_circulation = (RadioButton) popView.findViewById(R.id.rb_circulation);
		rb_circulation.setOnClickListener(mPopBtnClickListener);
	}

	/**
	 * Unlike the heating popup it has no offset, so it sits right below v. Codes CONTROL_0 to
	 * CONTROL_4 map in order to close, weak, middle, strong and circulation. Any other code checks
	 * nothing new. A null code throws.
	 */
	public void show(View v, String control_code) {
		if (isShowing())
			dismiss();
		showAsDropDown(v, 0, 0);
		if (control_code.equals(Field.CONTROL_0)) {
			rb_close.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_1)) {
			rb_weak.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_2)) {
			rb_middle.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_3)) {
			rb_strong.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_4)) {
			rb_circulation.setChecked(true);
		}
	}

}
