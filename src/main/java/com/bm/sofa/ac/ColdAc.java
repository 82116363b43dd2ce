/*
 * Switches one on/off function for a chosen seat over Bluetooth and shows the device's reported
 * state in a toggle and an icon. Every command goes through sendControlMessage, which builds a
 * frame from locationCode, childCode and controlCode and hands it to the shared Bluetooth service
 * intent. Choosing a seat, or coming back to the front, sends controlCode CONTROL_F to read that
 * seat's state. The service answers by broadcast. The receiver reads a reply only while
 * controlCode is still CONTROL_F, so replies after an on or off command leave the screen as the
 * user set it.
 */
package com.bm.sofa.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

public class ColdAc extends BaseFunctionAc {

	private ToggleButton tbtn;
	private ImageView iv_cold;

	private TextView tv_right;
	private View in_left;
	private View in_center;
	private View in_right;
	private LinearLayout ll_type;
	private LinearLayout ll_right;

	/**
	 * "1", "2" or "3" for left, center and right; setChooseSeat shows the marker of the chosen seat
	 * only.
	 */
	private String locationCode = Field.LOCATION_1;
	/**
	 * Never reassigned, so every frame from this screen carries CHILD_0.
	 */
	private String childCode = Field.CHILD_0;
	/**
	 * CONTROL_F is sent when reading the seat's state, and CONTROL_1 or CONTROL_0 when switching
	 * it. The value also decides whether bluetoothInfoReceiver reads a reply.
	 */
	private String controlCode = Field.CONTROL_F;
	private String mControlMessage = null;

	private void initView() {

		tv_right = (TextView) findViewById(R.id.tv_right);
		in_left = findViewById(R.id.in_left);
		in_center = findViewById(R.id.in_center);
		in_right = findViewById(R.id.in_right);

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);

		setViewByColdNum();

		iv_cold = (ImageView) findViewById(R.id.iv_cold);

		tbtn = (ToggleButton) findViewById(R.id.tbtn);
		// A ToggleButton has already flipped its checked state when onClick runs, so isChecked
		// gives the new state to send.
		tbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tbtn.isChecked()) {
					iv_cold.setImageResource(R.drawable.icon_cold_open);
					controlCode = Field.CONTROL_1;
				} else {
					iv_cold.setImageResource(R.drawable.icon_cold_close);
					controlCode = Field.CONTROL_0;
				}
				sendControlMessage();
			}
		});

	}

	private void judgeColdState(String receiverMessage) {
		// A reply is used only if it starts with AA6 and its fourth character equals the selected
		// seat. Characters 6 to 8 carry the state, and anything but CONTROL_1 is shown as off.
		if (!Tools.getInstance().isNull(receiverMessage)
				&& receiverMessage.startsWith("AA6")
				&& locationCode.equals(receiverMessage.substring(3, 4))) {
			if (receiverMessage.substring(6, 8).equals(Field.CONTROL_1)) {
				tbtn.setChecked(true);
				iv_cold.setImageResource(R.drawable.icon_cold_open);
			} else {
				tbtn.setChecked(false);
				iv_cold.setImageResource(R.drawable.icon_cold_close);
			}
		}
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			locationCode = Field.LOCATION_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_center:
			locationCode = Field.LOCATION_2;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_right:
			locationCode = Field.LOCATION_3;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.iv_cold:
			// Tapping the icon flips the toggle by hand, so icon, toggle and controlCode stay in
			// step, just as on the tbtn path.
			if (!tbtn.isChecked()) {
				iv_cold.setImageResource(R.drawable.icon_cold_open);
				tbtn.setChecked(true);

				controlCode = Field.CONTROL_1;
			} else {
				iv_cold.setImageResource(R.drawable.icon_cold_close);
				tbtn.setChecked(false);

				controlCode = Field.CONTROL_0;
			}
			sendControlMessage();
			break;

		default:
			super.onBtnClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume, so the receiver is live only while this screen is
		// in front.
		unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 服务器连接返回信息
		registerReceiver(bluetoothInfoReceiver, new IntentFilter(
				"com.bm.sofa.BLUETOOTHINFORECEIVER"));
		// Reads the current seat each time the screen returns, so the toggle shows the device's
		// reported state rather than the last local one.
		controlCode = Field.CONTROL_F;
		sendControlMessage();
	}

	private void sendControlMessage() {
		// The progress dialog stays up until the next broadcast reaches bluetoothInfoReceiver,
		// which calls cancelPD.
		showPD();
		mControlMessage = Tools.getInstance().getControlMessage(Field.DD,
				locationCode, childCode, controlCode);
		// APP.BLUETOOTH_SERVICE_INTENT is one shared intent, and each send overwrites these
		// extras, so both are set here before startService.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	@Override
	protected int setChildViewById() {
		return R.layout.ac_cold;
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
			// cancelPD runs for every reply, but the state is read only after a query. After
			// CONTROL_1 or CONTROL_0, replies are dropped until the next seat change or resume.
			if (controlCode.equals(Field.CONTROL_F)) {
				judgeColdState(receiverMessage);
			}
		}
	};

	private void setViewByColdNum() {
		// With NUM_DD at 1, ll_type is hidden. At 2, only the right seat option ll_right is
		// hidden. Any other value shows all.
		if (Field.NUM_DD == 1) {
			ll_type.setVisibility(View.GONE);
		} else if (Field.NUM_DD == 2) {
			ll_right.setVisibility(View.GONE);
		}
	}
}
