/*
 * Started service that drives one Bluetooth link through BluetoothAction. Callers start it with an
 * action_sign extra to connect, disconnect or send a command string. Replies arrive on mHandler in
 * chunks and are joined into frames ending in "AB". Each frame, and each successful connect, is
 * broadcast as a "res" bundle. A 10 s timer resends a fixed command, gated by isContinueSend. A
 * reply or a connect sets that flag; a write, a toast message or any start command clears it.
 */
package com.bm.sofa.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothService extends Service {
	private BluetoothAdapter btAdapter;
	private BluetoothAction btAction;
	/**
	 * One Intent is reused for every broadcast, and each send replaces its "res" extra.
	 */
	private Intent bluetoothInfoReceiverIntent = new Intent(
			"com.bm.sofa.BLUETOOTHINFORECEIVER");// 接收动作常量：手机蓝牙返回结果
	/**
	 * Persists across starts, so it holds the last action requested.
	 */
	private int action_sign = 0;// 动作标示
	private String action_message = null;// 动作指令
	/**
	 * Set only by link-state messages; state 3 makes it true, states 0 to 2 make it false.
	 */
	private boolean isConnected = false;
	private boolean isContinueSend = false;

	private Timer mTimer = new Timer();
	/**
	 * Every 10s it sends a fixed command, but only while connected and only after a reply has come
	 * in since the last write. It holds the service's lock, as onStartCommand does, so the two never
	 * mix up action_message.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			synchronized (BluetoothService.this) {
				if (isContinueSend && isConnected) {
					action_message = "AA00800080AB";
					sendMessage();
				}
			}
		}
	};

	/**
	 * Chunks gather here until the text ends in "AB". For example, chunks "AA12" and "34AB" give
	 * one broadcast of "AA1234AB", and the buffer is then emptied.
	 */
	private StringBuilder readMessage = new StringBuilder();
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 连接状态变化
			case Field.MESSAGE_STATE_CHANGE: {
				judgeLinkState(msg);
				break;
			}
			// 接收到的数据
			case Field.MESSAGE_READ: {
				readMessage.append(msg.obj.toString());
				if (readMessage.toString().endsWith("AB")) {
					Bundle bundle = new Bundle();
					bundle.putString("res", readMessage.toString());
					sendBroadcast(bundle);
					readMessage.delete(0, readMessage.length());
				}
				// Set on every chunk, even one that does not finish a frame, so the timer may
				// write again before a frame completes.
				isContinueSend = true;
				break;
			}
			// 已发送的数据
			case Field.MESSAGE_WRITE:
				isContinueSend = false;
				Tools.getInstance().Log("write message == " + msg.obj.toString());
				break;
			// 提示信息
			case Field.MESSAGE_TOAST:
				// APP.showToast acts as a one-shot mute: when it is false, this message is skipped
				// and toasts are turned back on for later.
				isContinueSend = false;
				if (APP.showToast) {
					Tools.getInstance().Toast(getApplicationContext(),
							msg.getData().getString("res"));
				} else {
					APP.showToast = true;
				}
				break;
			}
		}

	};

	/**
	 * arg1 is read as a link state. 0 to 2 mean not connected, and 2 also shows a bonding toast by
	 * falling into that branch. 3 means connected. Other values change nothing.
	 */
	private void judgeLinkState(Message msg) {
		switch (msg.arg1) {
		// 配对中，提示后按未连接处理
		case 2:
			Tools.getInstance().Toast(getApplicationContext(),
					getString(R.string.bonding));
		case 0:
		case 1:
			isContinueSend = false;
			isConnected = false;
			break;
		// 已连接
		case 3:
			isContinueSend = true;
			isConnected = true;
			Tools.getInstance().Toast(getApplicationContext(),
					getString(R.string.connected));
			 /*发送一个动作返回场景的连接成功广播*/
			Bundle bundle = new Bundle();
			// Frame broadcasts put a String under "res" in this bundle, so receivers tell a
			// connect event from a frame by the value's type.
			bundle.putInt("res", 3);
			sendBroadcast(bundle);
			break;
		}
	}

	public BluetoothService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		btAction = new BluetoothAction(this, mHandler);
		mTimer = new Timer();
		// The first run is immediate and later runs come every 10000 ms. Each run does nothing
		// until the link is up and a reply has come in.
		mTimer.schedule(mTimerTask, 0, 10000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer cannot be scheduled again; only a fresh onCreate builds a new one.
		mTimer.cancel();
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {

		// Without the extra, action_sign keeps its last value, so a start with no extras repeats
		// the last action. A restart by the system after the service was killed has no intent.
		if (intent != null && intent.hasExtra("action_sign")) {
			action_sign = intent.getIntExtra("action_sign", 0);
		}

		// Every start command pauses the timer's resends until the next reply or connect.
		isContinueSend = false;

		switch (action_sign) {
		// 断开蓝牙
		case Field.ACTION_DISCONNECT:
			btAction.stop();
			break;
		// 连接设备
		case Field.ACTION_CONNECT:
			// The reader side is started only when the link is in state 0. The device is always
			// the one at Field.EQUIPMENT_ADDRESS.
			if (btAction != null
					&& btAction.getState() == 0)
				btAction.start();
			BluetoothDevice device = btAdapter
					.getRemoteDevice(Field.EQUIPMENT_ADDRESS);
			btAction.connect(device);
			break;
		// 发送指令
		case Field.ACTION_SEND:
			// Without the extra, the previous command is sent again.
			if (intent.hasExtra("action_message")) {
				action_message = intent.getStringExtra("action_message");
			}
			sendMessage();
			break;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The bundle is nested under the "res" extra of the shared intent, so receivers unwrap it with
	 * getBundleExtra.
	 */
	private void sendBroadcast(Bundle bundle) {
		bluetoothInfoReceiverIntent.putExtra("res", bundle);
		sendBroadcast(bluetoothInfoReceiverIntent);
	}

	/**
	 * Writes only in link state 3; otherwise it shows a "not connected" toast and writes nothing.
	 * An empty command is skipped as well. The timer thread also calls this, under the service
	 * lock.
	 */
	private void sendMessage() {
		if (btAction.getState() != 3) {
			Tools.getInstance().Toast(this, getString(R.string.not_connected));
			return;
		}
		if (action_message.length() > 0) {
			btAction.write(action_message);
		}
	}

}
