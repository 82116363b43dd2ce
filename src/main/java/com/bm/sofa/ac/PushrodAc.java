/*
 * Screen that moves the pushrods of a sofa seat while a button is held, for one of up to three
 * seats. Each touch goes through setBtnStatus, which lets a single button own a gesture at a time.
 * judgeSeat then turns that button's child and control codes, plus the chosen seat, into a message
 * from Tools and appends it to a queue. The handler sends queued messages one at a time by
 * starting the bluetooth service, and every broadcast the receiver gets releases the next one. The
 * queue is created in onResume, and which panels show depends on Field.NUM_SEAT and Field.NUM_AA,
 * read once in onCreate.
 */
package com.bm.sofa.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

import java.util.ArrayList;

public class PushrodAc extends BaseFunctionAc {
	/**
	 * Seat indexes stored in mNowControllingSofaIndex. judgeSeat maps LEFT to LOCATION_1, CENTER
	 * to LOCATION_2, and RIGHT to the seat count as text, so with NUM_SEAT 3 the right seat is
	 * sent as "3".
	 */
	public static final int SOFA_LEFT = 0;
	public static final int SOFA_CENTER = 1;
	public static final int SOFA_RIGHT = 2;
	private TextView tv_right;
	private ImageView iv_single_pushrod_sit;
	private ImageView iv_single_pushrod_lie;
	private ImageView iv_backrest_2_backwards;
	private ImageView iv_backrest_2_forwards;
	private ImageView iv_pushrod_foot_2_down;
	private ImageView iv_pushrod_foot_2_up;
	private ImageView iv_pushrod_lie;
	private ImageView iv_pushrod_sit;
	private RelativeLayout rl_single_pushrod_sit;
	private RelativeLayout rl_single_pushrod_lie;
	private RelativeLayout rl_backrest_2_backwards;
	private RelativeLayout rl_backrest_2_forwards;
	private RelativeLayout rl_pushrod_foot_2_down;
	private RelativeLayout rl_pushrod_foot_2_up;
	private RelativeLayout rl_pushrod_lie;
	private RelativeLayout rl_pushrod_sit;
	private LinearLayout ll_type;
	private LinearLayout ll_center;
	private LinearLayout ll_single;
	private LinearLayout ll_double;
	private View in_left;
	private View in_center;
	private View in_right;
	private int mNowControllingSofaIndex = SOFA_LEFT;
	/**
	 * hashCode of the RelativeLayout that holds the current press, or 0 while no button is held.
	 */
	private int controllingBtnHashcode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Must follow initView, because it changes the visibility of the views that initView looks
		// up.
		setViewBySeatNum();
	}

	@Override
	protected int setChildViewById() {
		return R.layout.ac_pushrod;
	}

	/**
	 * Each broadcast counts as the go-ahead for the next queued message. Once nothing is left,
	 * isSendingMsg is cleared, so the next judgeSeat call sends at once instead of waiting for a
	 * broadcast.
	 */
	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (mSendMsgIndex < mSendMsgStrings.size()) {
				mSendMsgHandler.sendEmptyMessage(0);
			} else {
				isSendingMsg = false;
			}
		}
	};

	/**
	 * True from a send until a broadcast finds the queue drained. While it is true, judgeSeat only
	 * appends.
	 */
	private boolean isSendingMsg = false;
	/**
	 * Index of the next entry to send. Entries before it were already sent but stay in the list
	 * until the next onResume replaces it.
	 */
	private int mSendMsgIndex = 0;
	private ArrayList<String> mSendMsgStrings;
	/**
	 * Sends exactly one queued message per call. It writes the extras onto the shared
	 * APP.BLUETOOTH_SERVICE_INTENT, replacing those of the previous send, and starts the service
	 * with it.
	 */
	private Handler mSendMsgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			isSendingMsg = true;
			APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
			APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message",
					mSendMsgStrings.get(mSendMsgIndex));
			startService(APP.BLUETOOTH_SERVICE_INTENT);
			// Advanced after the send, so the receiver's size check compares against the entry
			// that comes next.
			mSendMsgIndex++;
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The queue starts empty on every resume, and messages queued before a pause are dropped,
		// along with a send still waiting for its broadcast. The receiver is registered only between
		// resume and pause, so pacing broadcasts are seen only in that window.
		isSendingMsg = false;
		mSendMsgIndex = 0;
		mSendMsgStrings = new ArrayList<String>();
		registerReceiver(bluetoothInfoReceiver, new IntentFilter(
				"com.bm.sofa.BLUETOOTHINFORECEIVER"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. After this, broadcasts no longer advance the
		// queue.
		unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		// Choosing a seat only moves the indicator. Later presses are addressed to this seat
		// through judgeSeat.
		case R.id.ll_left:
			mNowControllingSofaIndex = SOFA_LEFT;
			setChooseSeat();
			break;
		case R.id.ll_center:
			mNowControllingSofaIndex = SOFA_CENTER;
			setChooseSeat();
			break;
		case R.id.ll_right:
			mNowControllingSofaIndex = SOFA_RIGHT;
			setChooseSeat();
			break;

		default:
			super.onBtnClick(v);
			break;
		}
	}

	private void initView() {
		tv_right = (TextView) findViewById(R.id.tv_right);

		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_center = (LinearLayout) findViewById(R.id.ll_center);
		ll_single = (LinearLayout) findViewById(R.id.ll_single);
		ll_double = (LinearLayout) findViewById(R.id.ll_double);

		in_left = findViewById(R.id.in_left);
		in_center = findViewById(R.id.in_center);
		in_right = findViewById(R.id.in_right);

		iv_single_pushrod_sit = (ImageView) findViewById(R.id.iv_single_pushrod_sit);
		rl_single_pushrod_sit = (RelativeLayout) findViewById(R.id.rl_single_pushrod_sit);
		// Every button pairs a child code with a control code. A press sends the pair, and a
		// release sends the same child with CONTROL_0.
		rl_single_pushrod_sit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The same drawable is passed for pressed and released, so only the background
				// colour marks the press.
				setBtnStatus(event, rl_single_pushrod_sit,
						iv_single_pushrod_sit, R.drawable.btn_pushrod_lie_n,
						R.drawable.btn_pushrod_lie_n, Field.CHILD_1,
						Field.CONTROL_2);
				// Returning true consumes the DOWN, so this layout goes on getting the MOVE, UP
				// and CANCEL events of the gesture.
				return true;
			}
		});

		iv_single_pushrod_lie = (ImageView) findViewById(R.id.iv_single_pushrod_lie);
		rl_single_pushrod_lie = (RelativeLayout) findViewById(R.id.rl_single_pushrod_lie);
		rl_single_pushrod_lie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBtnStatus(event, rl_single_pushrod_lie,
						iv_single_pushrod_lie, R.drawable.btn_pushrod_sit_n,
						R.drawable.btn_pushrod_sit_n, Field.CHILD_1,
						Field.CONTROL_1);
				return true;
			}
		});

		iv_backrest_2_backwards = (ImageView) findViewById(R.id.iv_backrest_2_backwards);
		rl_backrest_2_backwards = (RelativeLayout) findViewById(R.id.rl_backrest_2_backwards);
		rl_backrest_2_backwards.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The backrest pair shares CHILD_1 and differs only in the control code, as the
				// foot pair does with CHILD_2.
				setBtnStatus(event, rl_backrest_2_backwards,
						iv_backrest_2_backwards,
						R.drawable.btn_pushrod_backrest_2_forward_n,
						R.drawable.btn_pushrod_backrest_2_forward_n,
						Field.CHILD_1, Field.CONTROL_1);
				return true;
			}
		});

		iv_backrest_2_forwards = (ImageView) findViewById(R.id.iv_backrest_2_forwards);
		rl_backrest_2_forwards = (RelativeLayout) findViewById(R.id.rl_backrest_2_forwards);
		rl_backrest_2_forwards.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBtnStatus(event, rl_backrest_2_forwards,
						iv_backrest_2_forwards,
						R.drawable.btn_pushrod_backrest_2_back_n,
						R.drawable.btn_pushrod_backrest_2_back_n,
						Field.CHILD_1, Field.CONTROL_2);
				return true;
			}
		});

		iv_pushrod_foot_2_down = (ImageView) findViewById(R.id.iv_pushrod_foot_2_down);
		rl_pushrod_foot_2_down = (RelativeLayout) findViewById(R.id.rl_pushrod_foot_2_down);
		rl_pushrod_foot_2_down.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBtnStatus(event, rl_pushrod_foot_2_down,
						iv_pushrod_foot_2_down,
						R.drawable.btn_pushrod_foot_2_up_n,
						R.drawable.btn_pushrod_foot_2_up_n, Field.CHILD_2,
						Field.CONTROL_1);
				return true;
			}
		});

		iv_pushrod_foot_2_up = (ImageView) findViewById(R.id.iv_pushrod_foot_2_up);
		rl_pushrod_foot_2_up = (RelativeLayout) findViewById(R.id.rl_pushrod_foot_2_up);
		rl_pushrod_foot_2_up.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBtnStatus(event, rl_pushrod_foot_2_up,
						iv_pushrod_foot_2_up,
						R.drawable.btn_pushrod_foot_2_down_n,
						R.drawable.btn_pushrod_foot_2_down_n,
						Field.CHILD_2, Field.CONTROL_2);
				return true;
			}
		});

		iv_pushrod_sit = (ImageView) findViewById(R.id.iv_pushrod_sit);
		rl_pushrod_sit = (RelativeLayout) findViewById(R.id.rl_pushrod_sit);
		rl_pushrod_sit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The double-panel sit and lie buttons use CHILD_0.
				setBtnStatus(event, rl_pushrod_sit, iv_pushrod_sit,
						R.drawable.btn_pushrod_sit_n,
						R.drawable.btn_pushrod_sit_n, Field.CHILD_0,
						Field.CONTROL_1);
				return true;
			}
		});

		iv_pushrod_lie = (ImageView) findViewById(R.id.iv_pushrod_lie);
		rl_pushrod_lie = (RelativeLayout) findViewById(R.id.rl_pushrod_lie);
		rl_pushrod_lie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setBtnStatus(event, rl_pushrod_lie, iv_pushrod_lie,
						R.drawable.btn_pushrod_lie_n,
						R.drawable.btn_pushrod_lie_n, Field.CHILD_0,
						Field.CONTROL_2);
				return true;
			}
		});
	}

	/**
	 * Press-and-hold control. controllingBtnHashcode 0 means no button is held. The first button
	 * pressed claims it, and touches on other buttons are ignored until the claim is released.
	 * DOWN inside the bounds sends control_code. UP or CANCEL inside the bounds, or the first event
	 * outside them, restores the look and sends child_code with "00". Moves inside the bounds send
	 * nothing.
	 */
	private void setBtnStatus(MotionEvent event, RelativeLayout rl,
			ImageView iv, int resource_down, int resource_up,
			String child_code, String control_code) {
		// Only a DOWN can claim. If button A is held, a DOWN on button B fails this test and B's
		// hash does not match, so B is ignored until A is released.
		if (controllingBtnHashcode == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
			controllingBtnHashcode = rl.hashCode();
		}
		if (controllingBtnHashcode == rl.hashCode()) {
			// The coordinates are local to the view. A finger dragged 1 px past the right edge
			// makes getX exceed the width, so the release path below runs once and clears the
			// claim. The following MOVE events on A then fail the hash match and send nothing
			// more.
			if (event.getX() >= 0 && event.getX() <= rl.getMeasuredWidth()
					&& event.getY() >= 0
					&& event.getY() <= rl.getMeasuredHeight()) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rl.setBackgroundColor(getResources().getColor(
							R.color.gray_pushrob));
					iv.setImageResource(resource_down);
					judgeSeat(child_code, control_code);
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					controllingBtnHashcode = 0;
					rl.setBackgroundColor(getResources().getColor(
							R.color.white_pushrob));
					iv.setImageResource(resource_up);
					judgeSeat(child_code, Field.CONTROL_0);
					break;
				}
			} else {
				controllingBtnHashcode = 0;
				rl.setBackgroundColor(getResources().getColor(
						R.color.white_pushrob));
				iv.setImageResource(resource_up);
				judgeSeat(child_code, Field.CONTROL_0);
			}
		}
	}

	/**
	 * The message always goes to the seat selected at this moment. It starts the handler only when
	 * no send is waiting for a broadcast.
	 */
	private void judgeSeat(String child, String control) {
		String mControlMessage = null;
		switch (mNowControllingSofaIndex) {
		case SOFA_LEFT:
			mControlMessage = Tools.getInstance().getControlMessage(
					Field.AA, Field.LOCATION_1, child, control);
			break;
		case SOFA_CENTER:
			mControlMessage = Tools.getInstance().getControlMessage(
					Field.AA, Field.LOCATION_2, child, control);
			break;
		case SOFA_RIGHT:
			mControlMessage = Tools.getInstance().getControlMessage(
					Field.AA, Field.NUM_SEAT + "", child, control);
			break;
		}
		mSendMsgStrings.add(mControlMessage);
		if (!isSendingMsg) {
			mSendMsgHandler.sendEmptyMessage(0);
		}
	}

	private void setChooseSeat() {
		// Exactly one of the three indicators is visible. INVISIBLE keeps the space of the others,
		// so the row does not shift.
		in_left.setVisibility(mNowControllingSofaIndex == SOFA_LEFT ? View.VISIBLE
				: View.INVISIBLE);
		in_center
				.setVisibility(mNowControllingSofaIndex == SOFA_CENTER ? View.VISIBLE
						: View.INVISIBLE);
		in_right.setVisibility(mNowControllingSofaIndex == SOFA_RIGHT ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * NUM_AA 1 shows the single-pushrod panel and 2 shows the double one. Any other value hides
	 * both.
	 */
	private void setViewByPushrodNum() {
		if (Field.NUM_AA == 1) {
			ll_single.setVisibility(View.VISIBLE);
			ll_double.setVisibility(View.GONE);
		} else if (Field.NUM_AA == 2) {
			ll_single.setVisibility(View.GONE);
			ll_double.setVisibility(View.VISIBLE);
		} else {
			ll_single.setVisibility(View.GONE);
			ll_double.setVisibility(View.GONE);
		}
	}

	/**
	 * One seat hides the whole seat picker, two seats hide only the center choice, and three keep
	 * all choices. Any other count hides the picker and both panels without consulting NUM_AA.
	 */
	private void setViewBySeatNum() {
		if (Field.NUM_SEAT == 1) {
			ll_type.setVisibility(View.GONE);
			setViewByPushrodNum();
		} else if (Field.NUM_SEAT == 2) {
			ll_center.setVisibility(View.GONE);
			setViewByPushrodNum();
		} else if (Field.NUM_SEAT == 3) {
			setViewByPushrodNum();
		} else {
			ll_type.setVisibility(View.GONE);
			ll_single.setVisibility(View.GONE);
			ll_double.setVisibility(View.GONE);
		}
	}
}
