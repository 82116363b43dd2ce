/*
 * onCreate records the screen size, sets up both lists and starts Bluetooth. When the adapter is
 * off, the system enable dialog runs first and listing waits for onActivityResult. Bonded devices
 * are read once into aroundOldBTs, while discovery appends to aroundNewBTs one broadcast at a
 * time. A row pick stores the device in the Field statics before the connect request goes out.
 * Both receivers stay registered from onCreate to onDestroy, so replies are heard even while the
 * enable dialog covers the screen.
 */
package com.bm.sofa.ac;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import com.bm.sofa.R;
import com.bm.sofa.adapter.EquipmentsAdapter;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.view.ExtraListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Connect screen: lists paired and discovered Bluetooth devices, hands the chosen address to the
 * Bluetooth service, and opens Home once the service reports 3.
 */
public class ConnectAc extends BaseAc {

	private EquipmentsAdapter oldEquipmentsAdapter;
	private EquipmentsAdapter newEquipmentsAdapter;

	private BluetoothAdapter btAdapter = null;// 承载 android本地蓝牙设备
	private BluetoothDevice btDevice = null;// 代表一个远端的蓝牙设备,可以创建一个BluetoothSocket（蓝牙插座）,或者query相关蓝牙的信息

	private ArrayList<HashMap<String, String>> aroundOldBTs;// 最近连接
	private ArrayList<HashMap<String, String>> aroundNewBTs;// 附近设备
	private ExtraListView elv_recent_connect_equipment;
	private ExtraListView elv_new_equipment;
	/**
	 * Matched in onActivityResult to tell the enable-Bluetooth result from any other.
	 */
	private final int START_BT_REQUEST_CODE = 1;

	private void cancelDiscovery() {
		if (btAdapter != null) {
			btAdapter.cancelDiscovery();
		}
	}

	private void connect() {
		// No address goes into the intent here; the pick listeners leave it in
		// Field.EQUIPMENT_ADDRESS before calling this. The progress dialog stays until
		// bluetoothInfoReceiver gets a reply.
		showPD();

		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_CONNECT);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	private void getScreenSize() {
		// Stores the display size in pixels in APP statics, which outlive this screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		APP.SCREEN_HEIGHT = dm.heightPixels;
		APP.SCREEN_WIDHT = dm.widthPixels;
	}

	private void init() {
		findViewById(R.id.ibtn_left).setVisibility(View.GONE);

		elv_recent_connect_equipment = (ExtraListView) findViewById(R.id.elv_recent_connect_equipment);
		oldEquipmentsAdapter = new EquipmentsAdapter(this);
		elv_recent_connect_equipment.setAdapter(oldEquipmentsAdapter);
		elv_recent_connect_equipment.setOnItemClickListener(oldClickListener);
		aroundOldBTs = new ArrayList<HashMap<String, String>>();
		aroundOldBTs.clear();

		elv_new_equipment = (ExtraListView) findViewById(R.id.elv_new_equipment);
		newEquipmentsAdapter = new EquipmentsAdapter(this);
		elv_new_equipment.setAdapter(newEquipmentsAdapter);
		elv_new_equipment.setOnItemClickListener(newClickListener);
		aroundNewBTs = new ArrayList<HashMap<String, String>>();
		aroundNewBTs.clear();
	}

	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK closes the screen, whatever the request code. Only an OK
		// for START_BT_REQUEST_CODE starts the listing.
		if (resultCode == this.RESULT_OK) {
			if (requestCode == START_BT_REQUEST_CODE) {
				pairedBTDevice();
				startDiscovery();
			}
		} else {
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_connect);

		getScreenSize();

		init();
		startBT();

		registerReceiver(foundReceiver, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));
		// 连接返回信息
		registerReceiver(bluetoothInfoReceiver, new IntentFilter(
				"com.bm.sofa.BLUETOOTHINFORECEIVER"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receivers are unregistered only here, matching their registration in onCreate.
		unregisterReceiver(foundReceiver);
		unregisterReceiver(bluetoothInfoReceiver);
	}

	private void pairedBTDevice() {
		// Runs only once Bluetooth is enabled. An empty bonded set leaves the first list and its
		// adapter untouched.
		Set<BluetoothDevice> pairedBTDevices = btAdapter.getBondedDevices();
		if (pairedBTDevices != null && pairedBTDevices.size() > 0) {
			for (BluetoothDevice device : pairedBTDevices) {
				HashMap<String, String> pairedBTDevice = new HashMap<String, String>();
				pairedBTDevice.put("name", device.getName());
				pairedBTDevice.put("address", device.getAddress());
				aroundOldBTs.add(pairedBTDevice);
			}
			oldEquipmentsAdapter.setAroundBTs(aroundOldBTs);
			oldEquipmentsAdapter.notifyDataSetChanged();
		}

	}

	private void startBT() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is off, listing is deferred to onActivityResult; otherwise it starts at
		// once.
		if (!btAdapter.isEnabled()) {
			Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(mIntent, START_BT_REQUEST_CODE);
		} else {
			pairedBTDevice();
			startDiscovery();
		}
	}

	private void startDiscovery() {
		if (btAdapter != null) {
			btAdapter.startDiscovery();
		}
	}

	private void stopBT() {
		if (btAdapter.isEnabled()) {
			btAdapter.disable();
		}
	}

	private AdapterView.OnItemClickListener oldClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Discovery is stopped before connecting, since an ongoing scan slows a new
			// connection.
			cancelDiscovery();
			// position indexes the same list that was handed to the adapter, so the tapped row and
			// its entry line up.
			Field.EQUIPMENT_NAME = aroundOldBTs.get(position).get("name").toString();
			Field.EQUIPMENT_ADDRESS = aroundOldBTs.get(position).get("address")
					.toString();
			btDevice = btAdapter.getRemoteDevice(Field.EQUIPMENT_ADDRESS);

			connect();
		}
	};

	private AdapterView.OnItemClickListener newClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Same steps as oldClickListener, reading from the discovered list instead.
			cancelDiscovery();
			Field.EQUIPMENT_NAME = aroundNewBTs.get(position).get("name").toString();
			Field.EQUIPMENT_ADDRESS = aroundNewBTs.get(position).get("address")
					.toString();
			btDevice = btAdapter.getRemoteDevice(Field.EQUIPMENT_ADDRESS);

			connect();
		}
	};
	// 搜索

	private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each ACTION_FOUND broadcast appends one entry and refreshes the list. Entries are
			// not merged by address, and the name may be null if the device reported none.
			btDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 发现了一个设备
				HashMap<String, String> aroundBT = new HashMap<String, String>();
				aroundBT.put("name", btDevice.getName());
				aroundBT.put("address", btDevice.getAddress());
				aroundNewBTs.add(aroundBT);
				newEquipmentsAdapter.setAroundBTs(aroundNewBTs);
				newEquipmentsAdapter.notifyDataSetChanged();

			}
		}
	};

	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 服务器返回信息
			cancelPD();
			// Reads an int result. Any value other than 3 only dismisses the progress dialog and
			// leaves the lists for another pick.
			int receiverMessage = intent.getBundleExtra("res").getInt("res");

			if (receiverMessage == 3) {
				// 握手成功
				startAc(new Intent(ConnectAc.this, Home.class));
				finish();
			}
		}
	};
}
