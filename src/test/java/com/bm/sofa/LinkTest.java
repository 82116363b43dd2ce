/*
 * Drives BluetoothService only through its start intent and watches its broadcasts: action_sign
 * 101 connects to Field.EQUIPMENT_ADDRESS, 102 sends action_message, and 100 ends the link. The
 * receiver collects each broadcast's res value except keep-alives, so tests can wait for the first
 * one and count the rest.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bm.sofa.base.APP;
import com.bm.sofa.host.SofaStandIn;
import com.bm.sofa.service.BluetoothService;
import com.bm.sofa.util.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * BluetoothService and BluetoothAction, driven through the service intent as the screens drive
 * them.
 */
public class LinkTest extends HostedTest {
	private final List<Object> broadcasts = new ArrayList<Object>();

	@Before
	public void listen() {
		// JUnit runs the base class's @Before first, so host already exists here; the service
		// connects to this address.
		Field.EQUIPMENT_ADDRESS = SofaStandIn.ADDRESS;
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The payload sits in the bundle extra "res" under the key "res": a state number
				// or a hex reply.
				Object res = intent.getBundleExtra("res").get("res");
				if (!KEEP_ALIVE.equals(res)) {
					broadcasts.add(res);
				}
			}
		}, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
	}

	private void action(int sign, String message) {
		// The service intent is shared and static, so these extras replace the ones from the
		// previous call.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", sign);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", message);
		host.app.startService(APP.BLUETOOTH_SERVICE_INTENT);
		host.settle();
	}

	private String toast(int id) {
		return host.app.getString(id);
	}

	private void connect() {
		action(101, null);
		// Waits for the first broadcast, because the link comes up on another thread.
		host.waitFor(() -> !broadcasts.isEmpty());
	}

	@Test
	public void connectsSendsAFrameAndBroadcastsTheWholeReply() {
		connect();
		// 3 is BluetoothAction's connected state.
		assertEquals(3, broadcasts.get(0));
		assertEquals(toast(R.string.connected), ShadowToast.getTextOfLatestToast());
		action(102, Field.SYS_VO);
		assertEquals(Field.SYS_VO, since(0).get(0));
		// the sofa sends its reply in two pieces
		assertEquals(2, broadcasts.size());
		assertEquals("AA81000081AB", broadcasts.get(1));
	}

	@Test
	public void sendsKeepAliveEveryTenSecondsWhileConnected() {
		connect();
		action(102, Field.SYS_VO);
		int mark = mark();
		// lastIndexOf at or past the mark means a keep-alive arrived after the reply, which the
		// wait must allow up to ten seconds for.
		host.waitFor(() -> host.sofa.received.lastIndexOf(KEEP_ALIVE) >= mark);
		action(100, null);
		// Ending the link shows connect_lost, as every ended link does.
		host.waitFor(() -> toast(R.string.connect_lost).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aStoppedServiceSendsNoMoreKeepAlives() {
		connect();
		action(102, Field.SYS_VO);
		BluetoothService stopped = host.service();
		host.app.stopService(APP.BLUETOOTH_SERVICE_INTENT);
		host.settle();
		int mark = mark();
		// 10.5 s is just over one keep-alive period, long enough for one to arrive had the timer
		// outlived stopService.
		long end = System.currentTimeMillis() + 10500;
		host.waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(-1, host.sofa.received.subList(mark, host.sofa.received.size()).indexOf(KEEP_ALIVE));
		// the link is still up: close it, as the host does for a running service, before the next test
		stopped.onStartCommand(new Intent().putExtra("action_sign", 100), 0, 0);
		host.settle();
	}

	@Test
	public void aRestartBySystemWithoutAnIntentDoesNothing() {
		ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create();
		// A null intent with start id 1 is what a restart by the system delivers; the service
		// sends nothing for it.
		service.get().onStartCommand(null, 0, 1);
		service.destroy();
		assertTrue(host.sofa.received.isEmpty());
	}

	@Test
	public void sendingWhileNotConnectedShowsNotConnected() {
		action(102, Field.SYS_VO);
		assertEquals(toast(R.string.not_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedConnectShowsConnectFailed() throws Exception {
		// Closing a socket on the sofa's device before the connect sets up the failure that this
		// test expects.
		host.sofaDevice.createRfcommSocketToServiceRecord(Field.SPP_UUID).close();
		action(101, null);
		host.waitFor(() -> toast(R.string.connect_fail).equals(ShadowToast.getTextOfLatestToast()));
		// No broadcast at all reaches the receiver for a failed connect.
		assertTrue(broadcasts.isEmpty());
	}
}
