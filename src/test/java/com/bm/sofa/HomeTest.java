/*
 * Checks Home against the sofa. The first frame sent is AAFF010000AB, and the reply sets the seat
 * and pushrod counts and greys absent functions. The left button disconnects and goes back to
 * ConnectAc, and a second back sends AAFF0000FFAB and stops the service.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.bm.sofa.ac.ConnectAc;
import com.bm.sofa.ac.HeatingAc;
import com.bm.sofa.ac.Home;
import com.bm.sofa.base.APP;
import com.bm.sofa.util.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HostedTest {

	@Test
	public void readsTheFunctionsGreysAbsentOnesAndOpensPresentOnes() {
		host.sofa.lamp = 0;
		Home home = home();
		assertEquals("AAFF010000AB", since(0).get(0));
		// These are the sofa's defaults: two seats and two pushrods.
		assertEquals(2, Field.NUM_SEAT);
		assertEquals(2, Field.NUM_AA);
		assertEquals(View.VISIBLE, view(R.id.iv_no_lamp).getVisibility());
		assertEquals(View.GONE, view(R.id.iv_no_heating).getVisibility());
		// An absent function stays on Home when tapped.
		assertEquals(home, tap(R.id.rl_lamp));
		assertTrue(tap(R.id.rl_heating) instanceof HeatingAc);
	}

	@Test
	public void readsOnePushrodPerSeat() {
		host.sofa.seats = 3;
		host.sofa.pushrods = 1;
		home();
		assertEquals(3, Field.NUM_SEAT);
		assertEquals(1, Field.NUM_AA);
	}

	@Test
	public void leftButtonDisconnectsGoesBackToConnectAndConnectsAgain() {
		home();
		assertTrue(tap(R.id.ibtn_left) instanceof ConnectAc);
		// Disconnecting also stops the service, so no instance is running.
		assertNull(host.service());
		// the link's lost toast is the one that is dropped
		host.waitFor(() -> APP.showToast);
		assertFalse(host.app.getString(R.string.connect_lost).equals(ShadowToast.getTextOfLatestToast()));
		int mark = mark();
		tapSofa();
		assertEquals("AAFF010000AB", since(mark).get(0));
	}

	@Test
	public void backTwiceSendsPowerOffAndCloses() {
		Home home = home();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.settle();
		assertEquals(host.app.getString(R.string.hint_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		int mark = mark();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		host.settle();
		// 0xFF + 0x00 + 0x00 gives check byte FF.
		assertEquals("AAFF0000FFAB", since(mark).get(0));
		assertNull(host.top());
		assertNull(host.service());
	}
}
