/*
 * Turns the lamp at one of up to three seats on or off through the background service and mirrors
 * its state on screen. Every command is built from Field.EE plus locationCode, the fixed childCode
 * and controlCode, and the same send path serves queries (CONTROL_F) and switching (CONTROL_1 or
 * CONTROL_0). Replies arrive as broadcasts while the screen is resumed. Only a reply received
 * while controlCode is still CONTROL_F updates the toggle, background and icon. Resuming the
 * screen and choosing a seat each send a query.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

/**
 * 灯光
 */
public class LampAc extends BaseFunctionAc {
	/** 位置码 */
	private String locationCode = Field.LOCATION_1;
	/** 子码 */
	private String childCode = Field.CHILD_0;
	/** 控制码 */
	private String controlCode = Field.CONTROL_F;
	/** 发送控制命令的变量 */
	private String mControlMessage = null;

	/**
	 * Switched between the lit and unlit drawables together with iv_lamp and tbtn, so all three
	 * show the same state.
	 */
	private RelativeLayout rl_bg;
	private ImageView iv_lamp;
	private ToggleButton tbtn;

	private TextView tv_right;
	// 选择座位
	private View in_left, in_center, in_right;

	// 选择类型
	private LinearLayout ll_type, ll_right;

	/** 初始化控件 */
	private void initView() {
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// 选择座位
		in_left = findViewById(R.id.in_left);
		in_center = findViewById(R.id.in_center);
		in_right = findViewById(R.id.in_right);
		// 选择类型
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		// Needs ll_type and ll_right to be found first. It reads Field.NUM_EE, which Home sets
		// from the device's function reply.
		setViewByLampNum();

		iv_lamp = (ImageView) findViewById(R.id.iv_lamp);
		tbtn = (ToggleButton) findViewById(R.id.tbtn);
		// A ToggleButton has already flipped its checked state when this listener runs, so
		// isChecked gives the state the user asked for.
		tbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.getInstance().Log(tbtn.isChecked() + "");
				if (tbtn.isChecked()) {
					rl_bg.setBackgroundResource(R.drawable.deng_l);
					iv_lamp.setImageResource(R.drawable.icon_lamp_open);
					controlCode = Field.CONTROL_1;
				} else {
					rl_bg.setBackgroundResource(R.drawable.deng_n);
					iv_lamp.setImageResource(R.drawable.icon_lamp_close);
					controlCode = Field.CONTROL_0;
				}
				sendControlMessage();
			}
		});
	}

	// 点击事件
	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		// Switching seat sends a query so that its reply can load that seat's lamp state, and the
		// seat marker then moves to the new seat.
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
		// The icon is not the toggle, so tapping it flips the state from tbtn's current value and
		// then sets tbtn to match.
		case R.id.iv_lamp:
			if (!tbtn.isChecked()) {
				rl_bg.setBackgroundResource(R.drawable.deng_l);
				iv_lamp.setImageResource(R.drawable.icon_lamp_open);
				controlCode = Field.CONTROL_1;
				tbtn.setChecked(true);
			} else {
				rl_bg.setBackgroundResource(R.drawable.deng_n);
				iv_lamp.setImageResource(R.drawable.icon_lamp_close);
				controlCode = Field.CONTROL_0;
				tbtn.setChecked(false);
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
		// Pairs with the registration in onResume, so replies sent while the screen is paused are
		// not received.
		LampAc.this.unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LampAc.this.registerReceiver(bluetoothInfoReceiver, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
		// Asks for the current state, also after an on or off, whose reply would be ignored.
		controlCode = Field.CONTROL_F;
		sendControlMessage();
	}

	// 发送控制命令
	private void sendControlMessage() {
		// The progress dialog stays until bluetoothInfoReceiver gets a reply.
		showPD();
		mControlMessage = Tools.getInstance().getControlMessage(Field.EE, locationCode, childCode, controlCode);
		// Writes into the intent shared through APP, replacing the extras of the last send from
		// any screen.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	/**
	 * 发送查询控制码的指令的返回结果
	 */
	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消进度条
			cancelPD();
			Bundle bundle = intent.getBundleExtra("res");
			String res = bundle.getString("res");
			// After an on or off command controlCode is CONTROL_1 or CONTROL_0, so that reply is
			// dropped and the view keeps what the click set.
			if (controlCode.equals(Field.CONTROL_F)) {
				judgeLampState(res);
			}
		}
	};

	/**
	 * 判断开关灯的状态
	 */
	private void judgeLampState(String state) {
		if (!Tools.getInstance().isNull(state)) {
			// Only replies starting with "AA7" are read. Character 3 names the seat and characters
			// 6 to 8 hold the control code, so in a reply "AA72xxNN" the seat "2" applies only
			// when locationCode equals "2", and "NN" is then compared with Field.CONTROL_1. A
			// reply for another seat is ignored.
			if (state.startsWith("AA7")) {
				// 开关哪盏灯 1=>左 2=>中 3=>右
				String location = state.substring(3, 4);
				if (locationCode.equals(location)) {
					// Any code other than CONTROL_1 is shown as off.
					if (state.substring(6, 8).equals(Field.CONTROL_1)) {
						rl_bg.setBackgroundResource(R.drawable.deng_l);
						iv_lamp.setImageResource(R.drawable.icon_lamp_open);
						tbtn.setChecked(true);
					} else {
						rl_bg.setBackgroundResource(R.drawable.deng_n);
						iv_lamp.setImageResource(R.drawable.icon_lamp_close);
						tbtn.setChecked(false);
					}
				}
			}
		}
	}

	// ----------------------选择座位&&类型------------------
	@Override
	protected int setChildViewById() {
		return R.layout.ac_lamp;
	}

	/** 设置选中座位 */
	private void setChooseSeat() {
		// Shows the marker that matches locationCode and makes the others INVISIBLE, which keeps
		// their space in the row.
		in_left.setVisibility(locationCode.equals(Field.LOCATION_1) ? View.VISIBLE : View.INVISIBLE);
		in_center.setVisibility(locationCode.equals(Field.LOCATION_2) ? View.VISIBLE : View.INVISIBLE);
		in_right.setVisibility(locationCode.equals(Field.LOCATION_3) ? View.VISIBLE : View.INVISIBLE);
	}

	/** 根据灯的数量进行设置 */
	private void setViewByLampNum() {
		// 1 hides the type row. 2 hides only the right seat. Any other value leaves all seats
		// visible.
		if (Field.NUM_EE == 1) {
			ll_type.setVisibility(View.GONE);
		} else if (Field.NUM_EE == 2) {
			ll_right.setVisibility(View.GONE);
		}
	}
}
