/*
 * Opens the music screen with sound stored as on and switches it off. It then opens the beep in an
 * outside viewer through a content URI, and checks that coming back from Bluetooth settings sends
 * the switch frame again.
 */
package com.bm.sofa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.util.Arrays;

public class SoundTest extends HostedTest {

	@Test
	public void switchesPlaysTheBeepAndResendsAfterTheSettings() throws Exception {
		host.sofa.levels.put("8100", 1);
		home();
		int mark = mark();
		Activity sound = tap(R.id.rl_music);
		assertEquals(R.drawable.btn_sound_on, picture(R.id.ibtn_sound_onoff));
		tap(R.id.ibtn_sound_onoff);
		assertEquals(R.drawable.btn_sound_off, picture(R.id.ibtn_sound_onoff));
		// First the query (control 0F), then the off frame (control 00). The off frame's check
		// byte is 0x81 + 0x00 + 0x00 = 0x81.
		assertEquals(Arrays.asList("AA81000F90AB", "AA81000081AB"), since(mark));

		// the viewer, another app, reads the beep through the app's content URI
		tap(R.id.iv_sound);
		Intent viewer = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		InputStream beep = host.app.getContentResolver().openInputStream(viewer.getData());
		InputStream asset = host.app.getAssets().open("beep.ogg");
		assertArrayEquals(asset.readAllBytes(), beep.readAllBytes());
		beep.close();
		asset.close();

		tap(R.id.ibtn_sound_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		Intent settings = host.external.get(1);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
		// Hands the settings intent back to the sound activity as a RESULT_OK result, as if the
		// user had returned from settings.
		shadowOf(sound).receiveResult(settings, Activity.RESULT_OK, null);
		host.settle();
		// The third frame since the mark is the same off frame, sent again after the result.
		assertEquals("AA81000081AB", since(mark).get(2));
	}
}
