/*
 * Exercises RememberAdapter and MenuPop directly on a set-up AboutUsAc, which only lends them a
 * context and a window. The adapter's rows report touches and clicks as Messages to a main-looper
 * Handler, and the popup's window gravity is read once it shows.
 */
package com.bm.sofa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.bm.sofa.ac.AboutUsAc;
import com.bm.sofa.adapter.RememberAdapter;
import com.bm.sofa.bean.ModeBean;
import com.bm.sofa.popupwindow.MenuPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parts that no screen uses yet, used as a caller would.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
	/**
	 * JUnit makes a new test instance for each test, so every test gets its own freshly set-up
	 * activity.
	 */
	private final Activity activity = Robolectric.buildActivity(AboutUsAc.class).setup().get();

	/**
	 * Sends one single-pointer event at (1, 1), inside the view, with down and event time 0.
	 * dispatchTouchEvent passes it to any touch listener first, as a finger would.
	 */
	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void rememberAdapterRowsReportEditDeletePressAndRelease() {
		List<String> reports = new ArrayList<String>();
		RememberAdapter adapter = new RememberAdapter(activity, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reports.add(msg.what + ":" + msg.arg1 + ":" + msg.arg2);
			}
		});
		adapter.setModeBeans(Arrays.asList(new ModeBean("Reading", "green", new ArrayList<String>(Arrays.asList("AA11000A80009BAB"))),
				new ModeBean("Empty", "orange", null)));
		adapter.setShowDelBtn(true);
		assertEquals(2, adapter.getCount());
		View reading = adapter.getView(0, null, null);
		View empty = adapter.getView(1, null, null);
		assertEquals("Reading", ((Button) reading.findViewById(R.id.btn_name)).getText().toString());
		assertEquals(View.VISIBLE, reading.findViewById(R.id.tv_del).getVisibility());

		touch(reading.findViewById(R.id.btn_name), MotionEvent.ACTION_DOWN);
		touch(reading.findViewById(R.id.btn_name), MotionEvent.ACTION_UP);
		touch(empty.findViewById(R.id.btn_name), MotionEvent.ACTION_DOWN);
		touch(empty.findViewById(R.id.btn_name), MotionEvent.ACTION_UP);
		reading.findViewById(R.id.iv_edit).performClick();
		empty.findViewById(R.id.tv_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Messages wait on the looper, so idle() must run before the list is read. Six actions
		// give five reports in call order. arg1 is the row position. The Empty row, whose list is
		// null, reports one touch fewer and carries arg2 0 where Reading carries 1.
		assertEquals(Arrays.asList("12:0:1", "13:0:1", "13:1:0", "10:0:0", "11:1:0"), reports);
	}

	@Test
	public void menuPopShowsAtTheBottom() {
		MenuPop menu = new MenuPop(activity, activity.getWindow().getDecorView());
		menu.show();
		assertTrue(menu.isShowing());
		// A PopupWindow sits in its own window, so the content's root view holds the
		// WindowManager.LayoutParams with the gravity that show() used.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) menu.getContentView().getRootView().getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
	}
}
