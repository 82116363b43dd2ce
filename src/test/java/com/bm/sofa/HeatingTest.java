/*
 * Checks the heating screen: opening it or coming back polls parts 01 to 03 of the current seat, a
 * part's popup pre-checks the level the sofa holds, and choosing another seat polls that seat.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class HeatingTest extends HostedTest {

	@Test
	public void pollsEachPartAndSetsTheChosenLevel() {
		// Key 5102 at level 2 must pre-check rb_middle in the loin popup.
		host.sofa.levels.put("5102", 2);
		home();
		int mark = mark();
		tap(R.id.rl_heating);
		assertEquals(Arrays.asList("AA51010F61AB", "AA51020F62AB", "AA51030F63AB"), since(mark));

		tap(R.id.ibtn_loin);
		assertTrue(popup().isShowing());
		assertTrue(checked(R.id.rb_middle));
		mark = mark();
		choose(R.id.rb_strong);
		// Level 03 for part 02: 0x51 + 0x02 + 0x03 = 0x56.
		assertEquals(Arrays.asList("AA51020356AB"), since(mark));
		assertEquals(3, (int) host.sofa.levels.get("5102"));

		// coming back polls every part again
		tap(R.id.ibtn_side_bar);
		mark = mark();
		back();
		assertEquals(Arrays.asList("AA51010F61AB", "AA51020F62AB", "AA51030F63AB"), since(mark));
		assertFalse(consumesVolumeKey(host.top()));
	}

	@Test
	public void choosingASeatRestartsThePoll() {
		home();
		tap(R.id.rl_heating);
		// two seats: left and center
		assertEquals(View.VISIBLE, view(R.id.ll_type).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_right).getVisibility());
		int mark = mark();
		tap(R.id.ll_center);
		assertEquals(View.VISIBLE, view(R.id.in_center).getVisibility());
		// The center seat uses 52 in place of 51, so each check byte is one higher.
		assertEquals(Arrays.asList("AA52010F62AB", "AA52020F63AB", "AA52030F64AB"), since(mark));
	}
}
