/*
 * Splash screen that plays the sixteen drawables in img_ids as a frame animation, then opens
 * ConnectAc with a fade and finishes. A Timer thread sends an empty message every 200 ms, and the
 * Handler, created on the main thread, changes the ImageView there. Frames show at 0 to 3000 ms.
 * The seventeenth tick, at 3200 ms, stops the timer and moves on.
 */
package com.bm.sofa.ac;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.bm.sofa.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * （启动页）
 */

public class StartAc extends Activity {
	private ImageView iv;
	private Bitmap bitmap;
	private int[] img_ids = { R.drawable.a1002, R.drawable.a1003, R.drawable.a1004, R.drawable.a1005, R.drawable.a1006,
			R.drawable.a1007, R.drawable.a1008, R.drawable.a1009, R.drawable.a1010, R.drawable.a1011, R.drawable.a1012,
			R.drawable.a1013, R.drawable.a1014, R.drawable.a1015, R.drawable.a1016, R.drawable.a1017, };
	private int mImgIndex = 0;
	private Timer mTimer = new Timer();
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mImgIndex 0 to 15 shows a frame. When it reaches 16, the next message ends the
			// animation.
			if (mImgIndex <= (img_ids.length - 1)) {
				changeImg(mImgIndex);
				mImgIndex++;
			} else {
				if (mTimer != null) {
					mTimer.purge();
					mTimer.cancel();
				}
				startActivity(new Intent(StartAc.this, ConnectAc.class));
				overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_start);
		iv = (ImageView) findViewById(R.id.iv);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Left before the animation ended, e.g. with back: no more frames and no ConnectAc.
		mTimer.cancel();
		// Drops ticks already queued, which would otherwise still show frames or start ConnectAc
		// after the screen is gone.
		mHandler.removeMessages(0);
	}

	private void changeImg(int index) {
		// The previous frame's bitmap is recycled before the next one is decoded, so only one
		// decoded frame is held at a time.
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = BitmapFactory.decodeResource(getResources(), img_ids[index]);
		iv.setImageBitmap(bitmap);
	}
}
