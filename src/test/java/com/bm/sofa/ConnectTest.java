/*
 * Drives ConnectAc with Robolectric's Bluetooth shadows. Paired devices fill one list in the
 * bonded set's order, devices announced later fill the other, and clicking the sofa opens Home. A
 * disabled adapter leads to an enable request, and refusing it closes the screen.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.bm.sofa.ac.ConnectAc;
import com.bm.sofa.ac.Home;
import com.bm.sofa.host.SofaStandIn;
import com.bm.sofa.view.ExtraListView;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class ConnectTest extends HostedTest {

	private BluetoothDevice device(String address, String name) {
		// getRemoteDevice returns a device for the address, and the shadow then gives it the name
		// that the rows show.
		BluetoothDevice device = host.adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	private String row(int list, int position) {
		ExtraListView listView = view(list);
		// Builds the row anew from the list's adapter with no recycled view, so it reflects the
		// adapter's current data.
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.tv_equipment_name)).getText().toString();
	}

	@Test
	public void listsPairedAndFoundDevicesAndConnectsToTheTappedOne() {
		BluetoothDevice lamp = device("00:11:22:33:44:66", "Desk lamp");
		// A LinkedHashSet keeps the lamp before the sofa, so the row order checked below is the
		// bonded order.
		shadowOf(host.adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(lamp, host.sofaDevice)));
		host.start(new Intent(host.app, ConnectAc.class));
		assertEquals("Desk lamp", row(R.id.elv_recent_connect_equipment, 0));
		assertEquals(SofaStandIn.NAME, row(R.id.elv_recent_connect_equipment, 1));

		host.announce(device("00:11:22:33:44:77", "Speaker"));
		assertEquals("Speaker", row(R.id.elv_new_equipment, 0));

		((ExtraListView) view(R.id.elv_recent_connect_equipment)).performItemClick(null, 1, 1);
		// Position 1, the second paired row, is the sofa; the link comes up off the main thread,
		// so the wait polls until Home is on top.
		host.waitFor(() -> host.top() instanceof Home);
		host.settle();
		// The first frame the sofa gets on a connect: 0xFF + 0x01 + 0x00 = 0x100, masked to check
		// byte 00.
		assertEquals("AAFF010000AB", since(0).get(0));
	}

	@Test
	public void asksToTurnBluetoothOnAndClosesWhenDeclined() {
		shadowOf(host.adapter).setEnabled(false);
		host.start(new Intent(host.app, ConnectAc.class));
		host.settle();
		Activity connect = host.top();
		// The first intent the host caught leaving the app is the enable request.
		Intent request = host.external.get(0);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// RESULT_CANCELED is the answer a user gives by declining.
		shadowOf(connect).receiveResult(request, Activity.RESULT_CANCELED, null);
		host.settle();
		assertNull(host.top());
	}
}
