/*
 * Base for the app tests: each test gets a fresh Host with the sofa and no saved modes, and the
 * helpers drive the top screen, let the app and the sofa settle, then read the result back. Frames
 * are checked by calling mark() before an action and since(mark) after it, which lists what the
 * sofa received, in order, with keep-alives removed.
 */
package com.bm.sofa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.bm.sofa.ac.ConnectAc;
import com.bm.sofa.ac.Home;
import com.bm.sofa.base.APP;
import com.bm.sofa.host.Host;
import com.bm.sofa.host.SofaStandIn;
import com.bm.sofa.util.Field;
import com.bm.sofa.view.ExtraListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the app on the host with the sofa stand-in, from the Connect screen on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {
	/** The service sends it every ten seconds while connected, also at the moment a link comes up. */
	protected static final String KEEP_ALIVE = "AA00800080AB";
	protected Host host;

	@Before
	public void setUpHost() throws Exception {
		// Static, so it is reset here rather than carried over from an earlier test.
		APP.showToast = true;
		// Modes are stored per device name, so deleting this file makes every memory slot start
		// empty.
		new File(Field.SDCARD_PATH, "mode_" + SofaStandIn.NAME).delete();
		host = new Host();
	}

	@After
	public void closeHost() {
		// Runs after every test, even a failed one.
		host.close();
	}

	/** Opens Connect, taps the sofa in the paired list and returns Home once the sofa answered. */
	protected Home home() {
		host.start(new Intent(host.app, ConnectAc.class));
		host.settle();
		return tapSofa();
	}

	/** Taps the sofa in Connect's paired list and returns Home once the sofa answered. */
	protected Home tapSofa() {
		((ExtraListView) host.top().findViewById(R.id.elv_recent_connect_equipment)).performItemClick(null, 0, 0);
		// Position 0 assumes the sofa is the first paired row; the connect happens off the main
		// thread, so the wait polls for Home, and settle then lets Home's first exchange finish.
		host.waitFor(() -> host.top() instanceof Home);
		host.settle();
		return (Home) host.top();
	}

	/** Taps the view with this id on the top screen and returns the screen on top afterwards. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T tap(int id) {
		host.top().findViewById(id).performClick();
		host.settle();
		// The cast is unchecked: a wrong T fails with ClassCastException where the caller uses the
		// result.
		return (T) host.top();
	}

	protected void back() {
		// Only a down event is dispatched, with no up.
		host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.settle();
	}

	protected <T extends View> T view(int id) {
		return host.top().findViewById(id);
	}

	/** The popup that the top screen showed last. */
	protected PopupWindow popup() {
		return shadowOf(host.app).getLatestPopupWindow();
	}

	/** Whether the choice with this id is checked in that popup. */
	protected boolean checked(int id) {
		// Looks in the popup's content view, not the screen's, because the choices live in the
		// popup.
		return ((RadioButton) popup().getContentView().findViewById(id)).isChecked();
	}

	/** Taps the choice with this id in that popup. */
	protected void choose(int id) {
		popup().getContentView().findViewById(id).performClick();
		host.settle();
	}

	/** The drawable that the picture with this id shows. */
	protected int picture(int id) {
		// Compares drawables by the resource they were made from, as Robolectric records it.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	protected void touch(View view, int action, float x) {
		touchOnly(view, action, x);
		host.settle();
	}

	/** Touches the view without letting the app or the sofa go on. */
	protected void touchOnly(View view, int action, float x) {
		// Down time and event time are both 0 and y is 1; only the action and x vary between
		// calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 1, 0));
	}

	/** Whether the screen keeps a volume key from the default handling. */
	protected boolean consumesVolumeKey(Activity screen) {
		// Calls onKeyDown directly, so true means the screen's own handler reported the key as
		// handled.
		return screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	protected int mark() {
		// The current count of received frames; pass it to since to see only what comes after.
		return host.sofa.received.size();
	}

	/** The frames the sofa received since the mark, keep-alives left out. */
	protected List<String> since(int mark) {
		List<String> frames;
		synchronized (host.sofa.received) {
			// Copies while holding the list's lock, so the snapshot is not taken halfway through
			// an addition.
			frames = new ArrayList<String>(host.sofa.received.subList(mark, host.sofa.received.size()));
		}
		// removeAll drops every keep-alive, wherever the timer put one between frames.
		frames.removeAll(Collections.singleton(KEEP_ALIVE));
		return frames;
	}
}
