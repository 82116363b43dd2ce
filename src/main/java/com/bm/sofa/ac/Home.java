/*
 * Runs the main menu, which talks to the device through a background service held in APP. On
 * create it shows a progress dialog and sends Field.SYS_ON. The reply comes back as a broadcast,
 * read only between onResume and onPause, and its digits are parsed into the static Field.NUM_*
 * counts. Those counts decide which "absent" overlays show and which function screens a click may
 * open, and the function screens read them too. Back must be pressed twice within three seconds to
 * send Field.SYS_OFF and leave, and destroying the screen asks the service to disconnect and then
 * stops it.
 */
package com.bm.sofa.ac;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

/**
 * Home screen. On create it asks the device which functions it has, and it greys out the ones the
 * device reports as absent.
 */
public class Home extends BaseAc {
	/** 意图 */
	private Intent intent = new Intent();
	/** 退出标志 */
	private boolean isExit = false;

	private TextView tv_right;
	// 功能
	private ImageView iv_no_heating, iv_no_cold, iv_no_lamp, iv_no_music, iv_no_massage;

	// 初始化控件
	private void initLayout() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_no_heating = (ImageView) findViewById(R.id.iv_no_heating);
		iv_no_cold = (ImageView) findViewById(R.id.iv_no_cold);
		iv_no_lamp = (ImageView) findViewById(R.id.iv_no_lamp);
		iv_no_music = (ImageView) findViewById(R.id.iv_no_music);
		iv_no_massage = (ImageView) findViewById(R.id.iv_no_massage);
	}

	/** 用于延时退出 */
	private Handler mHandler = new Handler() {
		// Runs 3000 ms after the first back press, when the delayed runnable sends an empty
		// message here, and re-arms the exit check so a later back press only warns again.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		// Finishing Home here means onDestroy will send the disconnect and stop the service.
		case R.id.ibtn_left:// 连接蓝牙
			intent.setClass(this, ConnectAc.class);
			APP.showToast = false;
			startAc(intent);
			finish();
			break;
		case R.id.rl_smart_sofa:// 电动推杆
			intent.setClass(this, PushrodAc.class);
			startAc(intent);
			break;
		case R.id.rl_heating:// 加热台
			// Each function screen opens only when the last parsed reply gave it a nonzero count.
			// Before any reply, the counts keep whatever value Field already holds.
			if (Field.NUM_CC != 0) {
				intent.setClass(this, HeatingAc.class);
				startAc(intent);
			}
			break;
		case R.id.rl_cold:// 制冷台
			if (Field.NUM_DD != 0) {
				intent.setClass(this, ColdAc.class);
				startAc(intent);
			}
			break;
		case R.id.rl_lamp:// 台灯
			if (Field.NUM_EE != 0) {
				intent.setClass(this, LampAc.class);
				startAc(intent);
			}
			break;
		case R.id.rl_music:// 音乐台
			if (Field.NUM_FF != 0) {
				intent.setClass(this, SoundAc.class);
				startAc(intent);
			}
			break;
		case R.id.rl_massage:// 按摩
			if (Field.NUM_BB != 0) {
				intent.setClass(this, MassageAc.class);
				startAc(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home);
		initLayout();
		// The dialog stays up until bluetoothInfoReceiver gets the reply to this command.
		showPD();
		sendControlMessage(Field.SYS_ON);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 通知后台service
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_DISCONNECT);
		// The service intent is shared through APP, so this overwrites the action extra from the
		// last send. The disconnect is queued with startService before stopService ends the
		// service.
		Home.this.startService(APP.BLUETOOTH_SERVICE_INTENT);
		// 检查系统的蓝牙开关
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter.isEnabled()) {
			btAdapter.enable();
		}
		stopService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Returning true for back keeps the default handling from closing the screen. Only a
		// second press while isExit is still set sends SYS_OFF and finishes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// 如果没有退出的情况下
			if (!isExit) {
				showToast(getString(R.string.hint_exit));
				isExit = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(0);
					}
				}, 3000);
			} else {
				sendControlMessage(Field.SYS_OFF);
				finishCurrentAc();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Replies are broadcast under this action, and registering only while resumed means
		// replies that arrive while another screen is on top are not seen here.
		Home.this.registerReceiver(bluetoothInfoReceiver, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Home.this.unregisterReceiver(bluetoothInfoReceiver);
	}

	/**
	 * 发送查询方案编号的指令的返回结果
	 */
	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消进度条
			cancelPD();
			Bundle bundle = intent.getBundleExtra("res");
			String res = bundle.getString("res");
			getEquipmentFuntion(res);
		}
	};

	// -----------------根据设备返回状态，判断设备的功能------------------
	private void getEquipmentFuntion(String res) {
		// Drops the first 8 and last 4 characters, and the middle part must then hold at least 12
		// characters. For a middle part "24x1x0x1x2x0", where x is any digit, the values are:
		// seats 2; 4 / 2 == 2, so NUM_AA is 2; then BB 1, CC 0, DD 1, EE 2 and FF 0, read from
		// indices 3, 5, 7, 9 and 11. Integer division also maps 5 / 2 to 2.
		String funtion = res.substring(8, res.length() - 4);
		if (!Tools.getInstance().isNull(funtion)) {
			Field.NUM_SEAT = Integer.parseInt(funtion.substring(0, 1));
			if (Integer.parseInt(funtion.substring(1, 2)) / Field.NUM_SEAT == 2) {
				Field.NUM_AA = 2;
			} else {
				Field.NUM_AA = 1;
			}
			Field.NUM_BB = Integer.parseInt(funtion.substring(3, 4));
			Field.NUM_CC = Integer.parseInt(funtion.substring(5, 6));
			Field.NUM_DD = Integer.parseInt(funtion.substring(7, 8));
			Field.NUM_EE = Integer.parseInt(funtion.substring(9, 10));
			Field.NUM_FF = Integer.parseInt(funtion.substring(11, 12));
		}
		// Runs even when the middle part is empty, and the overlays then reflect the counts left
		// from before.
		judgeHavaOrNo();
	}

	/** 判断功能是否有 */
	private void judgeHavaOrNo() {
		// Shows an overlay for each count of 0, matching the gate in onBtnClick.
		iv_no_massage.setVisibility(Field.NUM_BB == 0 ? View.VISIBLE : View.GONE);
		iv_no_heating.setVisibility(Field.NUM_CC == 0 ? View.VISIBLE : View.GONE);
		iv_no_cold.setVisibility(Field.NUM_DD == 0 ? View.VISIBLE : View.GONE);
		iv_no_lamp.setVisibility(Field.NUM_EE == 0 ? View.VISIBLE : View.GONE);
		iv_no_music.setVisibility(Field.NUM_FF == 0 ? View.VISIBLE : View.GONE);
	}

	// -----------------发送数据包------------------
	/**
	 * 告诉service发送控制命令
	 * 
	 * @param mControlMessage
	 *            发送的命令
	 * 
	 */
	private void sendControlMessage(String mControlMessage) {
		// Both extras go into the single intent held by APP, so each call replaces the previous
		// message before the service is started.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}
}
