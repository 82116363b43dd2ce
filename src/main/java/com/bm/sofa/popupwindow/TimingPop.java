/*
 * Popup offering three timer lengths as radio buttons wired to the caller's listener. show places
 * it beside an anchor view and checks the button for the current control code.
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
import com.bm.sofa.util.Tools;

public class TimingPop extends PopupWindow {
	private RadioButton rb_10, rb_20, rb_30;

	private OnClickListener mPopBtnClickListener;
	private View popView;
	private Context mContext;

	public TimingPop(Context context, OnClickListener popBtnClickListener) {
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
		popView = LayoutInflater.from(context).inflate(R.layout.pop_timing,
				null);
		setContentView(popView);
		initLayout();
	}

	private void initLayout() {
		rb_10 = (RadioButton) popView.findViewById(R.id.rb_10);
		rb_10.setOnClickListener(mPopBtnClickListener);
		rb_20 = (RadioButton) popView.findViewById(R.id.rb_20);
		rb_20.setOnClickListener(mPopBtnClickListener);
		rb_30 = (RadioButton) popView.findViewById(R.id.rb_30);
		rb_30.setOnClickListener(mPopBtnClickListener);
	}

	/**
	 * Codes CONTROL_1 to CONTROL_3 select rb_10, rb_20 and rb_30. CONTROL_0 and unknown codes
	 * change nothing.
	 */
	public void show(View v, String control_code) {
		if (isShowing())
			dismiss();
		// showAsDropDown measures from the anchor's bottom-left corner. Shifting x by the anchor's
		// width puts the popup's left edge at the anchor's right edge. The y shift of minus the
		// height plus dip2px(10) lifts it up. For example, a 48 px anchor with dip2px giving 20
		// yields −28, so the popup's top lands 20 px below the anchor's top.
		showAsDropDown(v, v.getWidth(),
				-v.getHeight()+Tools.getInstance().dip2px(mContext, 10));
		if (control_code.equals(Field.CONTROL_1)) {
			rb_10.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_2)) {
			rb_20.setChecked(true);
		} else if (control_code.equals(Field.CONTROL_3)) {
			rb_30.setChecked(true);
		}
	}

}
