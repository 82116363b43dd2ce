package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bm.sofa.host.SofaStandIn;

import org.junit.Test;

import java.util.Arrays;

public class PushrodTest extends HostedTest {

	@Test
	public void holdingMovesTheChosenSeatAndReleasingStopsIt() {
		home();
		tap(R.id.rl_smart_sofa);
		assertEquals(View.GONE, view(R.id.ll_center).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_double).getVisibility());
		tap(R.id.ll_right);
		assertEquals(View.VISIBLE, view(R.id.in_right).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.in_left).getVisibility());

		int mark = mark();
		touch(view(R.id.rl_pushrod_sit), MotionEvent.ACTION_DOWN, 1);
		touch(view(R.id.rl_pushrod_sit), MotionEvent.ACTION_UP, 1);
		// In AA 12 00 01 13 AB, 12 is type 1 and seat 2 (the right seat chosen above), child 00
		// means all pushrods and 01 is the control. The check byte is 0x12 + 0x00 + 0x01 = 0x13.
		// The stop frame differs only in control 00.
		assertEquals(Arrays.asList("AA12000113AB", "AA12000012AB"), since(mark));
		assertEquals(SofaStandIn.START + SofaStandIn.STEP, host.sofa.position(2, 1));
		assertEquals(SofaStandIn.START + SofaStandIn.STEP, host.sofa.position(2, 2));
	}

	@Test
	public void leavingTheButtonStopsAndOtherButtonsWaitForTheRelease() {
		home();
		tap(R.id.rl_smart_sofa);
		int mark = mark();
		touch(view(R.id.rl_backrest_2_backwards), MotionEvent.ACTION_DOWN, 1);
		touch(view(R.id.rl_pushrod_foot_2_up), MotionEvent.ACTION_DOWN, 1);
		touch(view(R.id.rl_backrest_2_backwards), MotionEvent.ACTION_MOVE, -50);
		touch(view(R.id.rl_backrest_2_backwards), MotionEvent.ACTION_MOVE, -60);
		touch(view(R.id.rl_backrest_2_backwards), MotionEvent.ACTION_UP, -60);
		// Only seat 1's backrest frames appear. The foot press while the backrest is held sends
		// nothing, and the first move off the button sends the stop. The second move and the
		// release add nothing.
		assertEquals(Arrays.asList("AA11010113AB", "AA11010012AB"), since(mark));
	}

	@Test
	public void aCancelledHoldStopsAndFreesTheButtons() {
		home();
		tap(R.id.rl_smart_sofa);
		int mark = mark();
		touch(view(R.id.rl_pushrod_sit), MotionEvent.ACTION_DOWN, 1);
		touch(view(R.id.rl_pushrod_sit), MotionEvent.ACTION_CANCEL, 1);
		touch(view(R.id.rl_pushrod_lie), MotionEvent.ACTION_DOWN, 1);
		assertEquals(Arrays.asList("AA11000112AB", "AA11000011AB", "AA11000213AB"), since(mark));
	}

	@Test
	public void aSendStillWaitingWhenTheScreenPausesHoldsUpNothingAfterIt() {
		home();
		tap(R.id.rl_smart_sofa);
		View sit = view(R.id.rl_pushrod_sit);
		touch(sit, MotionEvent.ACTION_DOWN, 1);
		touchOnly(sit, MotionEvent.ACTION_UP, 1);
		// the stop goes out, and Memory opens before the sofa's answer comes
		shadowOf(Looper.getMainLooper()).idle();
		tap(R.id.ibtn_side_bar);
		back();
		int mark = mark();
		touch(view(R.id.rl_pushrod_lie), MotionEvent.ACTION_DOWN, 1);
		assertEquals(Arrays.asList("AA11000213AB"), since(mark));
	}

	@Test
	public void oneSeatWithOnePushrodShowsTheSingleButtonsOnly() {
		host.sofa.seats = 1;
		host.sofa.pushrods = 1;
		home();
		tap(R.id.rl_smart_sofa);
		assertEquals(View.GONE, view(R.id.ll_type).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_single).getVisibility());
		assertEquals(View.GONE, view(R.id.ll_double).getVisibility());
	}
}
