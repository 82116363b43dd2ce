/*
 * Sets a heat level for three zones of a chosen seat and keeps a zone's marker blinking while its
 * level is not zero. A level is picked in ChooseHeatingPop, stored per zone by judgeChild and sent
 * by sendControlMessage as a frame built from locationCode, childCode and controlCode. Reading
 * state works as a chain: a query with CONTROL_F goes out for one zone, and each broadcast reply
 * records that zone's level and then queries the next zone. The chain runs neck, loin, leg, and
 * starts on resume and on every seat change.
 */
package com.bm.sofa.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.popupwindow.ChooseHeatingPop;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

public class HeatingAc extends BaseFunctionAc {

	private ImageButton ibtn_neck;
	private ImageButton ibtn_loin;
	private ImageButton ibtn_leg;

	private TextView tv_right;
	private View in_left;
	private View in_center;
	private View in_right;
	private LinearLayout ll_type;
	private LinearLayout ll_right;

	private ChooseHeatingPop strongOrWeakPop;

	/**
	 * Each marker fades from full to 40% opacity over 1500 ms. 10000 repeats give about 15,000 s,
	 * just over four hours, of blinking.
	 */
	private AlphaAnimation mNeckAnimation = new AlphaAnimation(1, 0.4f);
	private AlphaAnimation mLoinAnimation = new AlphaAnimation(1, 0.4f);
	private AlphaAnimation mLegAnimation = new AlphaAnimation(1, 0.4f);

	private void init() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		mNeckAnimation.setDuration(1500);
		mNeckAnimation.setRepeatCount(10000);
		mLoinAnimation.setDuration(1500);
		mLoinAnimation.setRepeatCount(10000);
		mLegAnimation.setDuration(1500);
		mLegAnimation.setRepeatCount(10000);

		ibtn_neck = (ImageButton) findViewById(R.id.ibtn_neck);
		// setAnimation only attaches the animation; judgeChild starts or cancels it as levels
		// arrive.
		ibtn_neck.setAnimation(mNeckAnimation);
		ibtn_loin = (ImageButton) findViewById(R.id.ibtn_loin);
		ibtn_loin.setAnimation(mLoinAnimation);
		ibtn_leg = (ImageButton) findViewById(R.id.ibtn_leg);
		ibtn_leg.setAnimation(mLegAnimation);

		in_left = findViewById(R.id.in_left);
		in_center = findViewById(R.id.in_center);
		in_right = findViewById(R.id.in_right);

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

		setViewByHeatingNum();

		strongOrWeakPop = new ChooseHeatingPop(this, popBtnClickListener);
		// However the popup closes, all three markers go back to point_red_1.
		strongOrWeakPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBtnBg();
			}
		});
	}

	private View.OnClickListener popBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_close:
				// The radio ids map to levels 0 to 3. Any other id leaves controlCode as it was,
				// and the message is still sent.
				controlCode = Field.CONTROL_0;
				break;
			case R.id.rb_weak:
				controlCode = Field.CONTROL_1;
				break;
			case R.id.rb_middle:
				controlCode = Field.CONTROL_2;
				break;
			case R.id.rb_strong:
				controlCode = Field.CONTROL_3;
				break;
			default:
				break;
			}
			// Must run before sending, so the level is stored under the zone whose button opened
			// the popup, which is held in childCode.
			judgeChild();

			// controlCode is no longer CONTROL_F after this, so the reply is not read and the poll
			// chain does not move on.
			sendControlMessage();
		}
	};

	private String locationCode = Field.LOCATION_1;
	/**
	 * Zone being addressed: CHILD_1 neck, CHILD_2 loin, CHILD_3 leg, matching the three buttons.
	 * It also marks the position in the poll chain.
	 */
	private String childCode = Field.CHILD_1;
	private String controlCode = Field.CONTROL_F;
	private String mControlMessage = null;

	/**
	 * Last known level per zone. judgeChild updates it from popup picks and from query replies,
	 * and the popup gets it when opened.
	 */
	private String control_code_neck = Field.CONTROL_0;
	private String control_code_loin = Field.CONTROL_0;
	private String control_code_leg = Field.CONTROL_0;

	private void judgeHeatingState(String receiverMessage) {
		// A reply counts only if it starts with AA5 and both its seat character and its
		// two-character zone code match the current query. Characters 6 to 8 give the level.
		if (!Tools.getInstance().isNull(receiverMessage)
				&& receiverMessage.startsWith("AA5")
				&& locationCode.equals(receiverMessage.substring(3, 4))
				&& childCode.equals(receiverMessage.substring(4, 6))) {
			controlCode = receiverMessage.substring(6, 8);
			judgeChild();
		}

		// The chain moves on even when the reply did not match. Example: a reply for CHILD_1 sets
		// the neck level and queries CHILD_2. The CHILD_2 reply queries CHILD_3. After the CHILD_3
		// reply, childCode returns to CHILD_1 and nothing more is sent.
		if (childCode.equals(Field.CHILD_1)) {
			childCode = Field.CHILD_2;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
		} else if (childCode.equals(Field.CHILD_2)) {
			childCode = Field.CHILD_3;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
		} else {
			// controlCode stays CONTROL_F after the round, so a later broadcast is still read and
			// moves the chain on again.
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
		}
	}

	private void judgeChild() {

		// Any childCode other than CHILD_1 and CHILD_2 lands in the leg branch. CONTROL_0 cancels
		// that zone's blinking; any other level starts it.
		switch (childCode) {
		case Field.CHILD_1:
			control_code_neck = controlCode;
			if (control_code_neck.equals(Field.CONTROL_0)) {
				mNeckAnimation.cancel();
			} else {
				mNeckAnimation.start();
			}
			break;
		case Field.CHILD_2:
			control_code_loin = controlCode;
			if (control_code_loin.equals(Field.CONTROL_0)) {
				mLoinAnimation.cancel();
			} else {
				mLoinAnimation.start();
			}
			break;
		default:
			control_code_leg = controlCode;
			if (control_code_leg.equals(Field.CONTROL_0)) {
				mLegAnimation.cancel();
			} else {
				mLegAnimation.start();
			}
			break;
		}
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			locationCode = Field.LOCATION_1;
			// A seat change starts a fresh poll at the neck for that seat. The stored zone levels
			// stay until replies overwrite them.
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_center:
			locationCode = Field.LOCATION_2;
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_right:
			locationCode = Field.LOCATION_3;
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ibtn_neck:
			childCode = Field.CHILD_1;
			// All markers are reset before the tapped one is set to point_red_0, so only one is
			// highlighted while the popup is open.
			setBtnBg();
			strongOrWeakPop.show(ibtn_neck, control_code_neck);
			ibtn_neck.setImageResource(R.drawable.point_red_0);
			break;
		case R.id.ibtn_loin:
			childCode = Field.CHILD_2;
			setBtnBg();
			strongOrWeakPop.show(ibtn_loin, control_code_loin);
			ibtn_loin.setImageResource(R.drawable.point_red_0);
			break;
		case R.id.ibtn_leg:
			childCode = Field.CHILD_3;
			setBtnBg();
			strongOrWeakPop.show(ibtn_leg, control_code_leg);
			ibtn_leg.setImageResource(R.drawable.point_red_0);
			break;
		default:
			super.onBtnClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 服务器连接返回信息
		registerReceiver(bluetoothInfoReceiver, new IntentFilter(
				"com.bm.sofa.BLUETOOTHINFORECEIVER"));

		// Starts a new poll round at neck each time the screen comes to the front.
		childCode = Field.CHILD_1;
		controlCode = Field.CONTROL_F;
		sendControlMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the register in onResume, so replies are handled only while this screen is
		// in front.
		unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the popup; other keys go on to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (strongOrWeakPop.isShowing()) {
				strongOrWeakPop.dismiss();
			}else{
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setBtnBg() {
		ibtn_neck.setImageResource(R.drawable.point_red_1);
		ibtn_loin.setImageResource(R.drawable.point_red_1);
		ibtn_leg.setImageResource(R.drawable.point_red_1);
	}

	private void sendControlMessage() {
		showPD();
		// Frames here use Field.CC; the cold screen uses Field.DD with the same argument order.
		mControlMessage = Tools.getInstance().getControlMessage(Field.CC,
				locationCode, childCode, controlCode);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	@Override
	protected int setChildViewById() {
		return R.layout.ac_heating;
	}

	private void setChooseSeat() {
		in_left.setVisibility(locationCode.equals(Field.LOCATION_1) ? View.VISIBLE
				: View.INVISIBLE);
		in_center.setVisibility(locationCode.equals(Field.LOCATION_2) ? View.VISIBLE
				: View.INVISIBLE);
		in_right.setVisibility(locationCode.equals(Field.LOCATION_3) ? View.VISIBLE
				: View.INVISIBLE);
	}

	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelPD();
			String receiverMessage = intent.getBundleExtra("res").getString(
					"res");

			// Replies are read only while a query is pending; after a level is sent, they only
			// dismiss the progress dialog.
			if (controlCode.equals(Field.CONTROL_F)) {
				judgeHeatingState(receiverMessage);
			}
		}
	};

	private void setViewByHeatingNum() {
		// NUM_CC at 1 hides ll_type, and at 2 hides the right seat option; other values show
		// everything.
		if (Field.NUM_CC == 1) {
			ll_type.setVisibility(View.GONE);
		} else if (Field.NUM_CC == 2) {
			ll_right.setVisibility(View.GONE);
		}
	}
}
