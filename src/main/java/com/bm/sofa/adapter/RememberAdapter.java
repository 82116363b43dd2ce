/*
 * Builds one row per ModeBean: a name button tinted by the mode's colour, and in delete mode an
 * edit icon and a delete label. Rows do not call the activity. They post Messages to the Handler
 * given to the constructor, with the row position in arg1. The list and the delete-mode flag are
 * only read in getView, so changes made through setModeBeans or setShowDelBtn appear on the next
 * redraw. Every getView call inflates a fresh row and attaches new listeners bound to that
 * position.
 */
package com.bm.sofa.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.ac.RememberAc;
import com.bm.sofa.bean.ModeBean;
import com.bm.sofa.util.Tools;

import java.util.List;

/**
 * Rows report user actions to the handler as messages, with the row position in arg1: RememberAc's
 * EDIT_CODE, DELETE_CODE, ACITON_DOWN (press) and ACITON_UP (release).
 */
public class RememberAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	private List<ModeBean> mModeBeans;
	/**
	 * When true, rows show the edit and delete controls in place of the corner image.
	 */
	private boolean isShowDelBtn = false;
	private Handler mHandler;

	public RememberAdapter(Activity mActivity, Handler mHandler) {
		this.mActivity = mActivity;
		this.mHandler = mHandler;
		mLayoutInflater = LayoutInflater.from(mActivity);
	}

	public void setShowDelBtn(boolean isShowDelBtn) {
		this.isShowDelBtn = isShowDelBtn;
	}

	@Override
	public int getCount() {
		return !Tools.getInstance().isEmptyList(mModeBeans) ? mModeBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified by position alone, which is passed to the handler in arg1, so
		// getItem and getItemId carry no data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored. A new row is inflated each time, so every row's listeners
		// capture only its own position.
		View view = mLayoutInflater.inflate(R.layout.item_remember, null);
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		Button btn_name = (Button) view.findViewById(R.id.btn_name);
		ImageView iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
		ImageView iv_corner = (ImageView) view.findViewById(R.id.iv_corner);
		TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
		if (isShowDelBtn) {
			// The corner and delete views switch with INVISIBLE so that they keep their space. The
			// edit icon uses GONE, which removes its space.
			iv_corner.setVisibility(View.INVISIBLE);
			tv_del.setVisibility(View.VISIBLE);
			iv_edit.setVisibility(View.VISIBLE);
		} else {
			iv_corner.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.INVISIBLE);
			iv_edit.setVisibility(View.GONE);
		}
		ModeBean modeBean = mModeBeans.get(position);
		if (modeBean != null) {
			btn_name.setText(modeBean.getModeName());
			changeBgColor(ll, iv_corner, tv_del, modeBean);
			// 处理长摁，停止长摁
			btn_name.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true on DOWN claims the gesture, so the matching UP comes back to
					// this listener.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Tools.getInstance().Log("按下");
						// 进入记忆界面的按键，有长按，短按
						if (isHaveControlCode(position)) {
							// arg2 = 1 marks a mode that has control codes. Only such modes send a
							// press, so the handler can time a long press.
							sendMsg(RememberAc.ACITON_DOWN, position, 1);
						}
						return true;
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						Tools.getInstance().Log("抬起");
						// 抬起就会走的
						if (isHaveControlCode(position)) {
							sendMsg(RememberAc.ACITON_UP, position, 1);
						} else {// 0,代表短按没有controlCode
							// A mode without control codes sends only this release with arg2 = 0,
							// which the handler sees as a single short tap.
							sendMsg(RememberAc.ACITON_UP, position, 0);
						}
						return true;
					}
					// Any other action, such as MOVE or CANCEL, returns false and sends nothing.
					return false;
				}
			});
			iv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = RememberAc.EDIT_CODE;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
			tv_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = RememberAc.DELETE_CODE;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
		}
		return view;
	}

	/**
	 * Packs the action code into what, the row position into arg1 and the 1/0 control-code flag
	 * into arg2.
	 */
	private void sendMsg(int actionSign, int position, int isHaveControlCode) {
		Message msg = new Message();
		msg.what = actionSign;
		msg.arg1 = position;
		msg.arg2 = isHaveControlCode;
		mHandler.sendMessage(msg);
	}

	/**
	 * "green" and "orange" get their own colours and corner images. Every other colour string
	 * falls back to gray.
	 */
	private void changeBgColor(LinearLayout ll, ImageView iv_corner, TextView tv_del, ModeBean modeBean) {
		if (modeBean.getModeColor().equals("green")) {
			ll.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
			tv_del.setBackgroundColor(mActivity.getResources().getColor(R.color.green));
			iv_corner.setImageResource(R.drawable.corner_green);
		} else if (modeBean.getModeColor().equals("orange")) {
			ll.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
			tv_del.setBackgroundColor(mActivity.getResources().getColor(R.color.orange));
			iv_corner.setImageResource(R.drawable.corner_orange);
		} else {
			ll.setBackgroundColor(mActivity.getResources().getColor(R.color.gray_remeber));
			tv_del.setBackgroundColor(mActivity.getResources().getColor(R.color.gray_remeber));
			iv_corner.setImageResource(R.drawable.corner_gray);
		}
	}

	// 判断是否有长按
	private boolean isHaveControlCode(int position) {
		// A mode counts as having long-press control only when its list of control codes is not
		// empty.
		return !Tools.getInstance().isEmptyList(mModeBeans.get(position).getModeControlCode());
	}

	public void setModeBeans(List<ModeBean> mModeBeans) {
		// Keeps the caller's list reference. The caller must call notifyDataSetChanged for the
		// rows to redraw.
		this.mModeBeans = mModeBeans;
	}
}
