/*
 * Drives the main looper by hand. Each step relinks the sofa, runs one due task and hands on the
 * services and activities the app started. settle waits for five quiet steps in a row.
 */
package com.bm.sofa.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.bm.sofa.service.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric, which only records what the app starts: Bluetooth is on with
 * the sofa stand-in paired; service intents run through the real BluetoothService (created once,
 * onStartCommand for each, destroyed on stop); activities the app starts are launched on a back
 * stack, paused and stopped beneath the next one and destroyed when they finish. Intents for other
 * apps are kept in {@link #external}.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	public final SofaStandIn sofa = new SofaStandIn();
	public final BluetoothDevice sofaDevice = adapter.getRemoteDevice(SofaStandIn.ADDRESS);
	public final List<Intent> external = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Set<Activity> stopped = new HashSet<Activity>();
	private ServiceController<BluetoothService> service;
	private int startId;

	public Host() throws IOException {
		shadowOf(adapter).setEnabled(true);
		shadowOf(sofaDevice).setName(SofaStandIn.NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(sofaDevice));
		sofa.attach(sofaDevice);
	}

	/** Starts an activity as the launcher or another app would. */
	public void start(Intent intent) {
		open(intent);
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public BluetoothService service() {
		return service == null ? null : service.get();
	}

	/** Announces a device found by discovery. */
	public void announce(BluetoothDevice device) {
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		settle();
	}

	/** Runs the app until it and the sofa are quiet. */
	public void settle() {
		int[] quiet = {0};
		waitFor(() -> {
			quiet[0] = step() || !sofa.isIdle() ? 0 : quiet[0] + 1;
			return quiet[0] >= 5;
		});
	}

	/** Runs the app until done holds, for fifteen seconds at most. */
	public void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			if (!step()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	public void close() {
		if (service != null) {
			service.get().onStartCommand(new Intent().putExtra("action_sign", 100), 0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
		sofa.close();
	}

	/** Renews the sofa's link, runs the next main-thread task that is due, then hands on what the app started. */
	private boolean step() {
		try {
			sofa.relink(sofaDevice);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		boolean worked = handOn();
		if (!looper.isIdle()) {
			looper.runOneTask();
			handOn();
			worked = true;
		}
		return worked;
	}

	private boolean handOn() {
		boolean worked = runServices();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			open(intent);
			worked = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> finished = stack.get(i);
			if (finished.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size()) {
					finished.pause();
					if (stopped.remove(top())) {
						stack.get(i - 1).restart().resume();
					}
				}
				if (!stopped.remove(finished.get())) {
					finished.stop();
				}
				finished.destroy();
				runServices();
				worked = true;
			}
		}
		return worked;
	}

	private boolean runServices() {
		boolean worked = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				// Every started service intent goes to the one BluetoothService, which is created
				// on the first intent. Android would start whichever service the intent names.
				service = Robolectric.buildService(BluetoothService.class, intent).create();
			}
			service.get().onStartCommand(intent, 0, ++startId);
			worked = true;
		}
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
			worked = true;
		}
		return worked;
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		// An intent with no component is only recorded in external, even when the app could handle
		// it. Android would resolve it and might open one of the app's own screens.
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
			external.add(intent);
			return;
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
			runServices();
		}
		stack.add(Robolectric.buildActivity(type, intent));
		stack.get(stack.size() - 1).setup();
		runServices();
		if (below != null && !below.get().isFinishing()) {
			below.stop();
			stopped.add(below.get());
		}
	}
}
