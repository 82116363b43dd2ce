/*
 * Builds checksummed control frames and offers small helpers for empty checks, toasts, debug
 * logging and dp to px, all through one lazily made instance.
 */
package com.bm.sofa.util;

import android.content.Context;
import android.util.Log;

import com.bm.sofa.BuildConfig;

import java.util.List;

/**
 * Helpers shared by the screens: control frames, empty checks, toasts, debug logging and dp.
 */
public class Tools {
	private static Tools instance;

	private Tools() {
	}

	public static synchronized Tools getInstance() {
		if (instance == null) {
			instance = new Tools();
		}
		return instance;
	}

	/**
	 * 控制帧: AA + type + seat + child + control + check byte + AB. The check byte is the low byte of
	 * the sum of the three bytes after AA, e.g. ("1", "1", "02", "0B") gives AA11020B1EAB.
	 */
	public String getControlMessage(String type, String seat, String child, String control) {
		// Each argument must already be hex text; the joined body is read two digits at a time.
		String body = type + seat + child + control;
		int checkSum = 0;
		for (int i = 0; i < body.length(); i += 2) {
			// Every body byte is summed, not just three: for the body 11000A80008000 the sum is
			// 0x11 + 0x0A + 0x80 + 0x80 = 0x11B, and the mask below keeps 1B.
			checkSum += Integer.parseInt(body.substring(i, i + 2), 16);
		}
		return Field.AAH + body + String.format("%02X", checkSum & 0xFF) + Field.ABH;
	}

	public boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public boolean isEmptyList(List<?> list) {
		return list == null || list.isEmpty();
	}

	public void Toast(Context context, String content) {
		android.widget.Toast.makeText(context, content, android.widget.Toast.LENGTH_SHORT).show();
	}

	public void Log(String msg) {
		// Only debug builds log; release builds drop the message.
		if (BuildConfig.DEBUG) {
			Log.d("sofa", msg);
		}
	}

	public int dip2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
