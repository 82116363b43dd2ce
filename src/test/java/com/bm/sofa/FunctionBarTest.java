/*
 * Checks the function bar on the pushrod screen: the menu button shows it with only the functions
 * the sofa has, back first hides it, and choosing a function opens that screen and finishes the
 * current one.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bm.sofa.ac.HeatingAc;
import com.bm.sofa.ac.PushrodAc;
import com.bm.sofa.ac.RememberAc;

import org.junit.Test;

public class FunctionBarTest extends HostedTest {

	@Test
	public void menuShowsTheBarOfPresentFunctionsAndBackHidesIt() {
		// With lamp at 0 the lamp's bar button must be gone.
		host.sofa.lamp = 0;
		home();
		PushrodAc pushrod = tap(R.id.rl_smart_sofa);
		assertEquals(View.GONE, view(R.id.ll_bottem).getVisibility());
		tap(R.id.ibtn_menu);
		assertEquals(View.VISIBLE, view(R.id.ll_bottem).getVisibility());
		assertEquals(View.GONE, view(R.id.ibtn_lamp).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ibtn_heating).getVisibility());
		// This back is used up hiding the bar, and the screen stays.
		back();
		assertEquals(pushrod, host.top());
		assertEquals(View.GONE, view(R.id.ll_bottem).getVisibility());
		// other keys, such as volume, are left to the default handling
		assertFalse(consumesVolumeKey(pushrod));

		tap(R.id.ibtn_menu);
		assertTrue(tap(R.id.ibtn_heating) instanceof HeatingAc);
		// The pushrod screen is finished, not kept under the heating screen.
		assertTrue(pushrod.isDestroyed());
		assertTrue(tap(R.id.ibtn_side_bar) instanceof RememberAc);
	}
}
