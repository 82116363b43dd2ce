/*
 * Sets the massage level per seat and body part (neck, loin, leg), plus a timer, through the
 * background service. Commands are built from Field.BB with locationCode, childCode and
 * controlCode, and CONTROL_F makes a query. On resume and on each seat change the screen polls
 * child codes 1, 2 and 3 in turn: each query reply goes through judgeMassageState, which stores
 * that part's level, sets its animation and sends the next query, stopping after the leg. Popup
 * choices send commands whose replies are dropped, because only replies that arrive while
 * controlCode is CONTROL_F are read. The timer's start is saved in preferences so onResume can
 * restore the selection.
 */
package com.bm.sofa.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseFunctionAc;
import com.bm.sofa.popupwindow.ChooseMassagePop;
import com.bm.sofa.popupwindow.TimingPop;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

/**
 * 按摩
 */
public class MassageAc extends BaseFunctionAc {

	private TextView tv_right;

	private ImageButton ibtn_time, ibtn_neck, ibtn_loin, ibtn_leg;// 定时、颈部、腰部、腿部
	// 动画
	private AlphaAnimation mNeckAnimation = new AlphaAnimation(1f, 0.4f);
	private AlphaAnimation mLoinAnimation = new AlphaAnimation(1f, 0.4f);
	private AlphaAnimation mLegAnimation = new AlphaAnimation(1f, 0.4f);
	// 选择座位
	private View in_left, in_center, in_right;

	// 选择类型
	private LinearLayout ll_type, ll_right;

	/** 位置码 */
	private String locationCode = Field.LOCATION_1;
	/** 子码 */
	private String childCode = Field.CHILD_1;
	/** 控制码 */
	private String controlCode = Field.CONTROL_F;
	/** 发送控制命令的变量 */
	private String mControlMessage = null;

	/** 初始化一些变量 */
	private void init() {
		mNeckAnimation.setDuration(1500);
		// Each animation runs 1500 ms and repeats 10000 times, which is 10001 runs of 1.5 s, about
		// 4.2 hours of blinking, unless judgeChild cancels it.
		mNeckAnimation.setRepeatCount(10000);
		mLoinAnimation.setDuration(1500);
		mLoinAnimation.setRepeatCount(10000);
		mLegAnimation.setDuration(1500);
		mLegAnimation.setRepeatCount(10000);

		tv_right = (TextView) findViewById(R.id.tv_right);
		ibtn_time = (ImageButton) findViewById(R.id.ibtn_time);
		ibtn_neck = (ImageButton) findViewById(R.id.ibtn_neck);
		// Attached here but not started. judgeChild starts or cancels each animation by the level
		// the device reports or the user picks.
		ibtn_neck.setAnimation(mNeckAnimation);
		ibtn_loin = (ImageButton) findViewById(R.id.ibtn_loin);
		ibtn_loin.setAnimation(mLoinAnimation);
		ibtn_leg = (ImageButton) findViewById(R.id.ibtn_leg);
		ibtn_leg.setAnimation(mLegAnimation);
		// 选择座位
		in_left = findViewById(R.id.in_left);
		in_center = findViewById(R.id.in_center);
		in_right = findViewById(R.id.in_right);
		// 选择类型
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		// Needs ll_type and ll_right to be found first. It reads Field.NUM_BB, which Home sets
		// from the device's function reply.
		setViewByMassageNum();

		timingPop = new TimingPop(this, popTimingBtnClickListener);
		strongOrWeakPop = new ChooseMassagePop(this, popBtnClickListener);
		// However the level popup closes, all three part buttons go back to the unselected image.
		strongOrWeakPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBtnBg();
			}
		});
	}

	private ChooseMassagePop strongOrWeakPop;
	/**
	 * Holds the last known level of each part, from a popup choice or a poll reply. It presets the
	 * popup and decides whether that part's animation runs.
	 */
	private String control_code_neck = Field.CONTROL_0, control_code_loin = Field.CONTROL_0, control_code_leg = Field.CONTROL_0;

	private View.OnClickListener popBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The level applies to the part tapped last, which is held in childCode. judgeChild
			// records the level and sets the animation before the command is sent, without waiting
			// for the device to confirm.
			switch (v.getId()) {
			case R.id.rb_close:// 关闭
				controlCode = Field.CONTROL_0;
				break;
			case R.id.rb_weak:// 弱
				controlCode = Field.CONTROL_1;
				break;
			case R.id.rb_middle:// 中
				controlCode = Field.CONTROL_2;
				break;
			case R.id.rb_strong:// 强
				controlCode = Field.CONTROL_3;
				break;
			case R.id.rb_circulation:// 循环
				controlCode = Field.CONTROL_4;
				break;
			default:
				break;
			}
			judgeChild();
			sendControlMessage();
		}
	};
	private TimingPop timingPop = null;
	/**
	 * The timer code preset in the timer popup, restored in onResume from the saved minutes.
	 */
	private String time_control_code = Field.CONTROL_0;// 定时的控制码

	private View.OnClickListener popTimingBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The command uses childCode CHILD_0, which the timer button set before opening this
			// popup. The minutes and the start time are saved so that onResume can tell whether
			// the timer is still running.
			switch (v.getId()) {
			case R.id.rb_10:// 10分钟
				controlCode = Field.CONTROL_1;
				saveTime(10);
				break;
			case R.id.rb_20:// 20分钟
				controlCode = Field.CONTROL_2;
				saveTime(20);
				break;
			case R.id.rb_30:// 30分钟
				controlCode = Field.CONTROL_3;
				saveTime(30);
				break;
			default:
				break;
			}
			time_control_code = controlCode;
			sendControlMessage();
		}
	};

	// 判断哪个部位在按摩，执行相应的动画
	private void judgeChild() {
		// Any child code other than CHILD_1 and CHILD_2 is treated as the leg. A level of
		// CONTROL_0 stops that part's blinking, and any other level starts it.
		if (childCode.equals(Field.CHILD_1)) {
			control_code_neck = controlCode;
			if (control_code_neck.equals(Field.CONTROL_0)) {
				mNeckAnimation.cancel();
			} else {
				mNeckAnimation.start();
			}
		} else if (childCode.equals(Field.CHILD_2)) {
			control_code_loin = controlCode;
			if (control_code_loin.equals(Field.CONTROL_0)) {
				mLoinAnimation.cancel();
			} else {
				mLoinAnimation.start();
			}
		} else {
			control_code_leg = controlCode;
			if (control_code_leg.equals(Field.CONTROL_0)) {
				mLegAnimation.cancel();
			} else {
				mLegAnimation.start();
			}
		}
	}

	// 按摩圈循环执行状态
	private void judgeMassageState(String state) {
		if (!Tools.getInstance().isNull(state)) {
			// Only replies starting with "AA4" are read. Character 3 is the seat, characters 4 to
			// 6 the part and characters 6 to 8 its level. A reply for another seat or part changes
			// nothing, but the poll below still advances.
			if (state.startsWith("AA4")) {
				// 哪个座位
				String location = state.substring(3, 4);
				if (locationCode.equals(location)) {
					// 哪个部位
					String control_child = state.substring(4, 6);
					if (childCode.equals(control_child)) {
						// 执行什么状态
						controlCode = state.substring(6, 8);
						judgeChild();
					}
				}
			}
		}
		// Advances the poll whatever the reply held: after the neck it queries the loin, after the
		// loin it queries the leg, and after the leg it resets to the neck without sending, which
		// ends the round.
		if (childCode.equals(Field.CHILD_1)) {
			childCode = Field.CHILD_2;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
		} else if (childCode.equals(Field.CHILD_2)) {
			childCode = Field.CHILD_3;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
		} else {
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
		}
	}

	// 点击事件
	@Override
	public void onBtnClick(View v) {
		switch (v.getId()) {
		// A new seat restarts the poll at the neck, so all three parts of that seat are read
		// again.
		case R.id.ll_left:
			locationCode = Field.LOCATION_1;
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_center:
			locationCode = Field.LOCATION_2;
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ll_right:
			locationCode = Field.LOCATION_3;
			childCode = Field.CHILD_1;
			controlCode = Field.CONTROL_F;
			sendControlMessage();
			setChooseSeat();
			break;
		case R.id.ibtn_neck: // 颈部
			// While the level popup is open, tapping a part button only closes it, and another tap
			// is needed to open it for any part.
			if (strongOrWeakPop.isShowing()) {
				strongOrWeakPop.dismiss();
			} else {
				childCode = Field.CHILD_1;
				// Clears every highlight before marking this button, and the popup opens preset to
				// this part's last known level.
				setBtnBg();
				strongOrWeakPop.show(ibtn_neck, control_code_neck);
				ibtn_neck.setImageResource(R.drawable.point_blue);
			}
			break;
		case R.id.ibtn_loin:// 腰部
			if (strongOrWeakPop.isShowing()) {
				strongOrWeakPop.dismiss();
			} else {
				childCode = Field.CHILD_2;
				setBtnBg();
				strongOrWeakPop.show(ibtn_loin, control_code_loin);
				ibtn_loin.setImageResource(R.drawable.point_blue);
			}
			break;
		case R.id.ibtn_leg:// 腿部
			if (strongOrWeakPop.isShowing()) {
				strongOrWeakPop.dismiss();
			} else {
				childCode = Field.CHILD_3;
				setBtnBg();
				strongOrWeakPop.show(ibtn_leg, control_code_leg);
				ibtn_leg.setImageResource(R.drawable.point_blue);
			}
			break;
		case R.id.ibtn_time:// 定时
			if (timingPop.isShowing()) {
				timingPop.dismiss();
			} else {
				// Timer commands carry child code CHILD_0, not a body part.
				childCode = Field.CHILD_0;
				timingPop.show(ibtn_time, time_control_code);
			}
			break;
		default:
			super.onBtnClick(v);
			break;
		}
	}

	/** 颈部、腰部、腿部背景设置 */
	private void setBtnBg() {
		ibtn_neck.setImageResource(R.drawable.point_blue_0);
		ibtn_loin.setImageResource(R.drawable.point_blue_0);
		ibtn_leg.setImageResource(R.drawable.point_blue_0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// time_0 holds the chosen minutes and time_1 the millisecond time they were saved. For
		// example, 20 minutes saved at T and checked at T + 5 min gives T + 5 min < T + 20 min, so
		// CONTROL_2 is preset. With nothing saved both values are 0 and the timer reads as ended.
		// An unexpired saved value other than 10, 20 or 30 leaves the code unchanged.
		SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
		long time_0 = preferences.getLong("time_0", 0);
		long time_1 = preferences.getLong("time_1", 0);
		if (System.currentTimeMillis() > (time_1 + time_0 * 60 * 1000)) {// 时间到了
			time_control_code = Field.CONTROL_0;
		} else {
			if (time_0 == 10) {
				time_control_code = Field.CONTROL_1;
			} else if (time_0 == 20) {
				time_control_code = Field.CONTROL_2;
			} else if (time_0 == 30) {
				time_control_code = Field.CONTROL_3;
			}
		}
		// Registered before the poll query below is sent, so the query's reply can be received.
		MassageAc.this.registerReceiver(bluetoothInfoReceiver, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
		// Starts a new poll round at neck, also after a level or timer command.
		childCode = Field.CHILD_1;
		controlCode = Field.CONTROL_F;
		sendControlMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MassageAc.this.unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// An open popup is closed before back reaches the activity. Other keys go on to the
		// default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (timingPop.isShowing()) {
				timingPop.dismiss();
			} else if (strongOrWeakPop.isShowing()) {
				strongOrWeakPop.dismiss();
			} else {
				super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the minutes and the start time in the "time" preferences file, and commit writes them
	 * before returning.
	 */
	private void saveTime(int time) {
		SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("time_0", time);// 定时的分钟数
		editor.putLong("time_1", System.currentTimeMillis());// 用毫秒数保存
		editor.commit();
	}

	/**
	 * 发送查询控制码的指令的返回结果
	 */
	private BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 取消进度条
			cancelPD();
			Bundle bundle = intent.getBundleExtra("res");
			String res = bundle.getString("res");
			// Only replies to queries are parsed, so popup commands neither change the stored
			// levels nor advance the poll.
			if (controlCode.equals(Field.CONTROL_F)) {
				judgeMassageState(res);
			}
		}
	};

	// 发送控制命令
	private void sendControlMessage() {
		showPD();
		// Built from the current three codes, so callers set them before each call.
		mControlMessage = Tools.getInstance().getControlMessage(Field.BB, locationCode, childCode, controlCode);
		// Shares the APP intent with every screen, replacing its last extras.
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mControlMessage);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	// ----------------------选择座位&&类型------------------
	@Override
	protected int setChildViewById() {
		return R.layout.ac_massage;
	}

	/** 设置选中座位 */
	private void setChooseSeat() {
		// Shows the marker that matches locationCode and makes the others INVISIBLE, which keeps
		// their space in the row.
		in_left.setVisibility(locationCode.equals(Field.LOCATION_1) ? View.VISIBLE : View.INVISIBLE);
		in_center.setVisibility(locationCode.equals(Field.LOCATION_2) ? View.VISIBLE : View.INVISIBLE);
		in_right.setVisibility(locationCode.equals(Field.LOCATION_3) ? View.VISIBLE : View.INVISIBLE);
	}

	/** 根据按摩的数量进行设置 */
	private void setViewByMassageNum() {
		// 1 hides the type row. 2 hides only the right seat. Any other value leaves all seats
		// visible.
		if (Field.NUM_BB == 1) {
			ll_type.setVisibility(View.GONE);
		} else if (Field.NUM_BB == 2) {
			ll_right.setVisibility(View.GONE);
		}
	}
}
