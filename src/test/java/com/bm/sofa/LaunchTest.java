/*
 * Checks the launch path: the service intent and the app folder are ready before any screen, the
 * splash shows its frames in order and then opens ConnectAc, and back during the splash ends the
 * app for good.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bm.sofa.ac.ConnectAc;
import com.bm.sofa.ac.StartAc;
import com.bm.sofa.base.APP;
import com.bm.sofa.service.BluetoothService;
import com.bm.sofa.util.Field;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends HostedTest {

	@Test
	public void splashPlaysItsFramesThenOpensConnect() {
		assertEquals(new ComponentName(host.app, BluetoothService.class), APP.BLUETOOTH_SERVICE_INTENT.getComponent());
		assertTrue(new File(Field.SDCARD_PATH).isDirectory());

		host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		ImageView iv = view(R.id.iv);
		List<Integer> frames = new ArrayList<Integer>();
		// Polls until ConnectAc is on top and notes each new bitmap the splash shows; a frame seen
		// on several polls is recorded once.
		host.waitFor(() -> {
			if (host.top() instanceof StartAc && iv.getDrawable() instanceof BitmapDrawable) {
				int frame = shadowOf(((BitmapDrawable) iv.getDrawable()).getBitmap()).getCreatedFromResId();
				// Unboxing makes this compare the ids as numbers, not as Integer objects.
				if (frames.isEmpty() || frames.get(frames.size() - 1) != frame) {
					frames.add(frame);
				}
			}
			return host.top() instanceof ConnectAc;
		});
		// the first frames may pass while the screen is still being set up; those seen come in order
		assertEquals(R.drawable.a1017, (int) frames.get(frames.size() - 1));
		for (int i = 1; i < frames.size(); i++) {
			// Each resource id is one above the one before, so none of the frames seen were
			// skipped or shown out of order.
			assertEquals(frames.get(i - 1) + 1, (int) frames.get(i));
		}
	}

	@Test
	public void backDuringTheSplashEndsTheApp() {
		host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.top().onBackPressed();
		host.settle();
		assertNull(host.top());
		// A delayed opening of ConnectAc within four seconds would show up here.
		long end = System.currentTimeMillis() + 4000;
		host.waitFor(() -> System.currentTimeMillis() > end);
		assertNull(host.top());
	}
}
