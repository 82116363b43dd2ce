/*
 * Checks the cold and lamp screens against the sofa: opening one sends a single frame, the sofa's
 * stored level sets the toggle and the picture, and tapping either one sends the new level and
 * flips the other to match.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;

import java.util.Arrays;

public class ColdLampTest extends HostedTest {

	@Test
	public void coldShowsTheSeatsStateAndSwitches() {
		// The sofa answers the opening frame from levels under key 6100, so 1 here must show as
		// switched on.
		host.sofa.levels.put("6100", 1);
		home();
		int mark = mark();
		tap(R.id.rl_cold);
		// Check byte 0x61 + 0x00 + 0x0F = 0x70.
		assertEquals(Arrays.asList("AA61000F70AB"), since(mark));
		// two seats: left and center
		assertEquals(View.VISIBLE, view(R.id.ll_type).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_right).getVisibility());
		assertTrue(((ToggleButton) view(R.id.tbtn)).isChecked());
		assertEquals(R.drawable.icon_cold_open, picture(R.id.iv_cold));

		tap(R.id.tbtn);
		assertFalse(((ToggleButton) view(R.id.tbtn)).isChecked());
		assertEquals(R.drawable.icon_cold_close, picture(R.id.iv_cold));
		tap(R.id.iv_cold);
		// The toggle sends 00 with check 61, then the picture sends 01 with check 62, and the sofa
		// keeps the last level.
		assertEquals(Arrays.asList("AA61000F70AB", "AA61000061AB", "AA61000162AB"), since(mark));
		assertEquals(1, (int) host.sofa.levels.get("6100"));

		// coming back asks again
		tap(R.id.ibtn_side_bar);
		// Changed while another screen is on top, so only a fresh frame on return can show 0.
		host.sofa.levels.put("6100", 0);
		mark = mark();
		back();
		assertEquals(Arrays.asList("AA61000F70AB"), since(mark));
		assertFalse(((ToggleButton) view(R.id.tbtn)).isChecked());
	}

	@Test
	public void lampShowsTheSeatsStateAndSwitches() {
		home();
		int mark = mark();
		tap(R.id.rl_lamp);
		assertEquals(View.VISIBLE, view(R.id.ll_type).getVisibility());
		assertFalse(((ToggleButton) view(R.id.tbtn)).isChecked());
		tap(R.id.iv_lamp);
		assertTrue(((ToggleButton) view(R.id.tbtn)).isChecked());
		assertEquals(R.drawable.icon_lamp_open, picture(R.id.iv_lamp));
		tap(R.id.tbtn);
		assertEquals(R.drawable.icon_lamp_close, picture(R.id.iv_lamp));
		// Lamp frames: 0x71 + 0x0F = 0x80, then 01 gives check 72 and 00 gives 71.
		assertEquals(Arrays.asList("AA71000F80AB", "AA71000172AB", "AA71000071AB"), since(mark));
		assertEquals(0, (int) host.sofa.levels.get("7100"));
	}
}
