/*
 * Controls the sofa's sound on/off function over Bluetooth. On every resume and every tap of the
 * toggle, sendControlMessage shows a progress dialog, builds a message with
 * Tools.getControlMessage and hands it to BluetoothService through the app-wide intent. Replies
 * arrive as "com.bm.sofa.BLUETOOTHINFORECEIVER" broadcasts, which close the dialog and pass the
 * reply to judgeSoundState to set isOpen and the toggle icon. The receiver is registered only
 * between onResume and onPause. Coming back from the system Bluetooth settings screen resends the
 * current code.
 */
package com.bm.sofa.ac;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

public class SoundAc extends BaseFunctionAc {
	private TextView tv_right;
	/**
	 * Tags the trip to the Bluetooth settings screen so onActivityResult knows to resend.
	 */
	private static final int REQUEST_CODE = 11;
	private ImageButton ibtn;
	/**
	 * Starts as on. The toggle flips it before sending, and judgeSoundState overwrites it with the
	 * state the device reports.
	 */
	private boolean isOpen = true;
	/** 0F:发送开或关的控制码 */
	private String controlCode = Field.CONTROL_F;
	private String mControlMessage = null;
	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelPD();
			// The reply string travels as a Bundle extra named "res" that holds a String under the
			// key "res".
			Bundle bundle = intent.getBundleExtra("res");
			String res = bundle.getString("res");
			judgeSoundState(res);
		}
	};
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			// Uses startActivityForResult rather than startActivity so that the return from
			// settings reaches onActivityResult.
			startActivityForResult(intent, REQUEST_CODE);
		}
	};

	private void initView() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		ibtn = (ImageButton) findViewById(R.id.ibtn_sound_onoff);

	}

	private void judgeSoundState(String state) {
		if (Tools.getInstance().isNull(state) == false) {
			// Only replies that start with "AA8" are read. The character at index 3 picks the
			// function location, and indices 6–7 hold the switch state.
			if (state.startsWith("AA8")) {
				String location = state.substring(3, 4);
				if (Field.LOCATION_1.equals(location)) {
					// Any two-character value other than CONTROL_1 is shown as off.
					String switchState = state.substring(6, 8);
					if (switchState.equals(Field.CONTROL_1)) {
						isOpen = true;
						ibtn.setImageResource(R.drawable.btn_sound_on);
					} else {
						isOpen = false;
						ibtn.setImageResource(R.drawable.btn_sound_off);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The resultCode is ignored, so leaving settings by any route resends the current code.
		if (requestCode == REQUEST_CODE) {
			sendControlMessage();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
			case R.id.iv_sound: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// FLAG_GRANT_READ_URI_PERMISSION lets the player app chosen for ACTION_VIEW read
				// the content URI.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// Another app reads the asset through AssetProvider; it cannot open this app's assets by path.
				Uri uri = Uri.parse("content://com.bm.sofa.assets/beep.ogg");
				intent.setDataAndType(uri, "audio/*");
				startActivity(intent);
				break;
			}
			case R.id.ibtn_sound_onoff:
				// Only the code and flag flip here. The icon changes when the device reply reaches
				// judgeSoundState.
				if (!isOpen) {
					controlCode = Field.CONTROL_1;
					isOpen = true;
				} else {
					controlCode = Field.CONTROL_0;
					isOpen = false;
				}
				sendControlMessage();
				break;
			case R.id.ibtn_sound_settings:
				// Only the positive button does anything: it opens Bluetooth settings through
				// onClickListener.
				new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.prompt_msg)
						.setPositiveButton(R.string.confirm, onClickListener).setNegativeButton(R.string.cancel, null).show();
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
	protected void onResume() {
		super.onResume();
		// The receiver is registered before the send so that a fast reply is not lost. It is
		// unregistered in onPause, so replies that arrive while the screen is hidden are dropped.
		registerReceiver(bluetoothInfoReceiver, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
		sendControlMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(bluetoothInfoReceiver);
	}

	private void sendControlMessage() {
		// The dialog stays up until a reply broadcast calls cancelPD.
		showPD();
		// 5、播放控制帧（起始帧 + 校验帧 +主控板ID ID + 功能ID(播放功能ID) + 功能指令(0暂停/1播放) + 结束帧）
		mControlMessage = Tools.getInstance().getControlMessage(Field.FF, Field.LOCATION_1, Field.CHILD_0, controlCode);
		// BLUETOOTH_SERVICE_INTENT is a single static intent shared by all screens, so these
		// extras replace whatever another screen set last. startService delivers them to the
		// service each time.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	@Override
	protected int setChildViewById() {
		// This layout is placed inside BaseFunctionAc's fl_child frame.
		return R.layout.ac_sound;
	}

}
