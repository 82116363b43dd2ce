/*
 * Full-width menu popup anchored to the bottom centre of the window that holds the given parent
 * view. It only inflates the menu layout; nothing in it is wired to a listener.
 */
package com.bm.sofa.popupwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bm.sofa.R;

public class MenuPop extends PopupWindow {

	private View popView;
	private Context context;
	private View parentView;


	public MenuPop(Context context, View parentView) {
		super();
		this.context = context;
		this.parentView = parentView;
		setOutsideTouchable(true);
		setAnimationStyle(R.style.anim_popwindow_push);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);

		popView = LayoutInflater.from(context).inflate(R.layout.pop_all_menu,
				null);
		setContentView(popView);
		initLayout();
	}

	private void initLayout() {
	}

	/**
	 * If it is already showing, it is closed and shown again. parentView is used only to find the
	 * window, so where it sits on screen does not move the popup.
	 */
	public void show() {
		if (isShowing())
			dismiss();
		showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
