/*
 * Checks the memory slots reached from the pushrod screen. Pressing an empty slot sends one query
 * per seat and pushrod and stores the answers as a new mode. Holding a slot sends one frame per
 * seat that moves its pushrods to the stored positions; releasing, moving off or cancelling sends
 * one stop per pushrod. Modes are saved per device name and can be renamed, recorded again or
 * deleted in edit mode.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.sofa.ac.PushrodAc;
import com.bm.sofa.bean.ModeBean;
import com.bm.sofa.dialog.ChangeModeDialog;
import com.bm.sofa.host.SofaStandIn;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MemoryTest extends HostedTest {
	/**
	 * One frame for each of 11 and 12 with 01 and 02, the four the default two seats and two
	 * pushrods need; e.g. 0x11 + 0x01 + 0x0B = 0x1D.
	 */
	private static final List<String> QUERIES = Arrays.asList("AA11010B1DAB", "AA11020B1EAB", "AA12010B1EAB", "AA12020B1FAB");
	/**
	 * Same keys with 00, e.g. 0x11 + 0x01 + 0x00 = 0x12.
	 */
	private static final List<String> STOPS = Arrays.asList("AA11010012AB", "AA11020013AB", "AA12010013AB", "AA12020014AB");
	/** What a mode recorded with every pushrod at its start sends. */
	private static final List<String> AT_START = Arrays.asList("AA11000A800080001BAB", "AA12000A800080001CAB");

	private TextView memory() {
		// Home, then the pushrod screen, then its side bar, which holds the mode slots.
		home();
		tap(R.id.rl_smart_sofa);
		tap(R.id.ibtn_side_bar);
		return view(R.id.tv_mode_0);
	}

	private void press(View view) {
		// Each touch settles, so the app and the sofa finish handling the down before the up.
		touch(view, MotionEvent.ACTION_DOWN, 1);
		touch(view, MotionEvent.ACTION_UP, 1);
	}

	private void name(ChangeModeDialog dialog, String name, int button) {
		((EditText) dialog.findViewById(R.id.et_new_name)).setText(name);
		// The button decides what confirming does: btn_confirm only renames, while btn_change in
		// the edit test also records the positions again.
		dialog.findViewById(button).performClick();
		host.settle();
	}

	@Test
	public void anEmptySlotRecordsThePositionsAndHoldingItMovesThere() {
		TextView slot = memory();
		int mark = mark();
		press(slot);
		assertEquals(host.app.getString(R.string.mode_define), slot.getText().toString());
		assertEquals(QUERIES, since(mark));

		// Moved after recording, so the frames sent on hold must carry the recorded 0x8000 values,
		// not these.
		host.sofa.positions.put("11", 0x2000);
		host.sofa.positions.put("22", 0xF000);
		mark = mark();
		touch(slot, MotionEvent.ACTION_DOWN, 1);
		// Every pushrod goes to 0x8000; the 11 frame sums 0x11 + 0x0A + 0x80 + 0x80 = 0x11B, so
		// its check is 1B, and the 12 frame gets 1C.
		assertEquals(AT_START, since(mark));
		// The sofa has moved back to the recorded positions.
		assertEquals(0x8000, host.sofa.position(1, 1));
		assertEquals(0x8000, host.sofa.position(2, 2));
		mark = mark();
		touch(slot, MotionEvent.ACTION_UP, 1);
		assertEquals(STOPS, since(mark));
	}

	@Test
	public void leavingOrCancellingAHeldModeStopsItAndFreesTheSlots() {
		TextView slot = memory();
		press(slot);
		int mark = mark();
		touch(slot, MotionEvent.ACTION_DOWN, 1);
		// Moving to x -50 ends the hold with the stops; the second move sends nothing more.
		touch(slot, MotionEvent.ACTION_MOVE, -50);
		touch(slot, MotionEvent.ACTION_MOVE, -60);
		// A new down starts the mode again, and cancel stops it just as an up does.
		touch(slot, MotionEvent.ACTION_DOWN, 1);
		touch(slot, MotionEvent.ACTION_CANCEL, 1);
		List<String> expected = new ArrayList<String>(AT_START);
		expected.addAll(STOPS);
		// addAll on the list itself copies its six frames first, so expected holds the sequence
		// twice, once per hold.
		expected.addAll(expected);
		assertEquals(expected, since(mark));
		// After all that, the next slot still records a new mode.
		press(view(R.id.tv_mode_1));
		assertEquals(host.app.getString(R.string.mode_define), ((TextView) view(R.id.tv_mode_1)).getText().toString());
	}

	@Test
	public void aNamedModeWithoutPositionsRecordsThemIntoItself() {
		ArrayList<String> reading = new ArrayList<String>(Arrays.asList("AA11000A800080001BAB"));
		// Saved under the name HostedTest clears, so the screen loads these two modes: Reading
		// with one stored frame and Film with no positions.
		FileUtil.getInstance().saveObject(new ArrayList<ModeBean>(Arrays.asList(new ModeBean("Reading", "green", reading),
				new ModeBean("Film", "orange", null))), "mode_" + SofaStandIn.NAME);
		memory();
		host.sofa.positions.put("11", 0x9000);
		// Pressing Film, which has no positions, records them into it.
		press(view(R.id.tv_mode_1));
		int mark = mark();
		touch(view(R.id.tv_mode_1), MotionEvent.ACTION_DOWN, 1);
		// 0x9000 shows in the 11 frame, and 0x11 + 0x0A + 0x90 + 0x80 = 0x12B gives check 2B; the
		// 12 frame keeps 0x8000.
		assertEquals(Arrays.asList("AA11000A900080002BAB", "AA12000A800080001CAB"), since(mark));
		touch(view(R.id.tv_mode_1), MotionEvent.ACTION_UP, 1);
		mark = mark();
		touch(view(R.id.tv_mode_0), MotionEvent.ACTION_DOWN, 1);
		// Reading sends its one stored frame unchanged.
		assertEquals(reading, since(mark));
	}

	@Test
	public void aModeAddedWhileStopsAreSendingSendsEachFrameOnce() {
		TextView slot = memory();
		press(slot);
		touch(slot, MotionEvent.ACTION_DOWN, 1);
		int mark = mark();
		touchOnly(slot, MotionEvent.ACTION_UP, 1);
		// the first stop goes out, and a new mode is added before the sofa answers it
		shadowOf(Looper.getMainLooper()).idle();
		TextView next = view(R.id.tv_mode_1);
		touchOnly(next, MotionEvent.ACTION_DOWN, 1);
		touchOnly(next, MotionEvent.ACTION_UP, 1);
		host.settle();
		List<String> expected = new ArrayList<String>(STOPS);
		expected.addAll(QUERIES);
		// Each stop and each query appears exactly once, stops first.
		assertEquals(expected, since(mark));
		mark = mark();
		touch(next, MotionEvent.ACTION_DOWN, 1);
		// The mode added midway was recorded in full.
		assertEquals(AT_START, since(mark));
	}

	@Test
	public void withOnePushrodASeatRecordsOnePosition() {
		host.sofa.seats = 1;
		host.sofa.pushrods = 1;
		TextView slot = memory();
		// the check byte of the recorded frame is 0B
		host.sofa.positions.put("11", 0x8070);
		// Recorded at 0x8070, then moved away to 0x3000.
		press(slot);
		host.sofa.positions.put("11", 0x3000);
		int mark = mark();
		touch(slot, MotionEvent.ACTION_DOWN, 1);
		touch(slot, MotionEvent.ACTION_UP, 1);
		// One frame and one stop; 0x11 + 0x0A + 0x80 + 0x70 = 0x10B, masked to one byte.
		assertEquals(Arrays.asList("AA11000A80700BAB", "AA11010012AB"), since(mark));
		assertEquals(0x8070, host.sofa.position(1, 1));
	}

	@Test
	public void editRenamesRecordsAgainAndDeletes() {
		TextView slot = memory();
		press(slot);
		tap(R.id.btn_edit);
		// Edit mode shows the slot's delete button.
		assertEquals(View.VISIBLE, view(R.id.ibtn_mode_0).getVisibility());
		press(slot);
		ChangeModeDialog dialog = (ChangeModeDialog) ShadowDialog.getLatestDialog();
		// An empty name is refused with a toast, and the dialog stays open.
		name(dialog, "", R.id.btn_confirm);
		assertEquals(host.app.getString(R.string.error_edittext_is_null), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		name(dialog, "Reading", R.id.btn_confirm);
		assertEquals("Reading", slot.getText().toString());

		host.sofa.positions.put("11", 0x9000);
		press(slot);
		// btn_change renames and records the current positions, which puts 0x9000 into the 11
		// frame.
		name(dialog, "Film", R.id.btn_change);
		assertEquals("Film", slot.getText().toString());
		// Leaves edit mode, so the next press holds the mode instead of opening the dialog.
		tap(R.id.btn_confirm);
		int mark = mark();
		press(slot);
		// Only the first two frames are checked; the stops from the release follow them.
		assertEquals(Arrays.asList("AA11000A900080002BAB", "AA12000A800080001CAB"), since(mark).subList(0, 2));

		tap(R.id.btn_edit);
		// Deleting empties the slot's text.
		tap(R.id.ibtn_mode_0);
		assertEquals("", slot.getText().toString());
	}

	@Test
	public void modesAreSavedPerDeviceAndComeBack() {
		press(memory());
		// Back returns to the pushrod screen, and the recorded mode is still there after coming
		// back.
		back();
		assertTrue(host.top() instanceof PushrodAc);
		tap(R.id.ibtn_side_bar);
		assertEquals(host.app.getString(R.string.mode_define), ((TextView) view(R.id.tv_mode_0)).getText().toString());

		back();
		// A different device name loads a different, empty set of modes.
		Field.EQUIPMENT_NAME = "Another sofa";
		tap(R.id.ibtn_side_bar);
		assertEquals("", ((TextView) view(R.id.tv_mode_0)).getText().toString());
	}
}
