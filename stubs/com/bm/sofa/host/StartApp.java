/*
 * Launches the app through Host and prints the first settled screen. It then waits until StartAc
 * is no longer on top, prints that screen and closes the host.
 */
package com.bm.sofa.host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bm.sofa.ac.StartAc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): runs the app in Robolectric from the
 * launcher activity that the manifest names, with the sofa stand-in paired, and prints each screen
 * it shows as text, since no picture can be drawn here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.start(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.settle();
		print(host.top());
		host.waitFor(() -> !(host.top() instanceof StartAc));
		print(host.top());
		host.close();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "- ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
