/*
 * Checks the massage screen. Opening it polls parts 01 to 03, each part's popup pre-checks the
 * sofa's level, a second tap closes it, and a choice sends the new level. The timer choice is kept
 * in the "time" preferences until its time has passed.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;

public class MassageTest extends HostedTest {

	/** Opens the massage screen anew through the function bar. */
	private void reopen() {
		tap(R.id.ibtn_menu);
		tap(R.id.ibtn_massage);
	}

	@Test
	public void pollsEachPartAndSetsTheChosenLevel() {
		// Level 4 under key 4103 must show as rb_circulation in the leg popup.
		host.sofa.levels.put("4103", 4);
		home();
		int mark = mark();
		tap(R.id.rl_massage);
		assertEquals(Arrays.asList("AA41010F51AB", "AA41020F52AB", "AA41030F53AB"), since(mark));
		assertEquals(View.VISIBLE, view(R.id.ll_type).getVisibility());
		assertFalse(consumesVolumeKey(host.top()));
		tap(R.id.ibtn_leg);
		assertTrue(checked(R.id.rb_circulation));
		tap(R.id.ibtn_leg);
		assertFalse(popup().isShowing());

		tap(R.id.ibtn_neck);
		mark = mark();
		choose(R.id.rb_weak);
		// Level 01 for part 01: 0x41 + 0x01 + 0x01 = 0x43.
		assertEquals(Arrays.asList("AA41010143AB"), since(mark));
	}

	@Test
	public void theTimerIsRememberedUntilItRunsOut() {
		home();
		tap(R.id.rl_massage);
		tap(R.id.ibtn_time);
		int mark = mark();
		choose(R.id.rb_20);
		// The timer goes out on part 00 with 02 for rb_20: 0x41 + 0x00 + 0x02 = 0x43.
		assertEquals(Arrays.asList("AA41000243AB"), since(mark));
		// coming back polls instead of setting the timer again
		tap(R.id.ibtn_side_bar);
		mark = mark();
		back();
		assertEquals(Arrays.asList("AA41010F51AB", "AA41020F52AB", "AA41030F53AB"), since(mark));

		reopen();
		tap(R.id.ibtn_time);
		assertTrue(checked(R.id.rb_20));

		// Backdating time_1 by 21 minutes runs out the 20-minute choice, so the reopened popup has
		// it unchecked.
		host.app.getSharedPreferences("time", Context.MODE_PRIVATE).edit()
				.putLong("time_1", System.currentTimeMillis() - 21 * 60 * 1000).commit();
		reopen();
		tap(R.id.ibtn_time);
		assertFalse(checked(R.id.rb_20));
	}
}
