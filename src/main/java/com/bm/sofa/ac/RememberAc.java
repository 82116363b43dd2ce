/*
 * Lets the user record up to eight memory modes for the connected sofa and replay them by touch.
 * Touching an empty slot creates a ModeBean and queues position-query commands. Each broadcast
 * reply from the Bluetooth service advances a shared send cursor, is turned by judgeCode into a
 * control command stored on the current mode, and triggers the next queued command. Holding a
 * recorded slot queues its control commands, and releasing it queues the stop commands. The mode
 * list is loaded in onResume and saved in onPause under a key built from the equipment name.
 */
package com.bm.sofa.ac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.sofa.R;
import com.bm.sofa.base.APP;
import com.bm.sofa.base.BaseAc;
import com.bm.sofa.bean.ModeBean;
import com.bm.sofa.dialog.ChangeModeDialog;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.FileUtil;
import com.bm.sofa.util.Tools;

import java.util.ArrayList;

/**
 * 记忆页面
 */
public class RememberAc extends BaseAc {

	/**
	 * SOFA_NO_1 and SOFA_NO_2 mark a reply as a position reply; judgeCode swaps whichever it finds
	 * for SOFA_USER_DEFINED to build the stored control command.
	 */
	private final String SOFA_NO_1 = "010B";
	private final String SOFA_NO_2 = "020B";
	private final String SOFA_USER_DEFINED = "000A";

	/**
	 * Index of the mode that replies, renames and deletes act on; set by addNewMode and by the
	 * EDIT_CODE, DELETE_CODE, ACITON_DOWN and ACITON_UP (arg2 0) handler cases.
	 */
	private int mModeIndex = 0;// 当前修改的模式索引

	private Button btn_confirm, btn_edit;// 编辑和确认按钮

	private ArrayList<ModeBean> mModeBeans;// 模式Bean
	private TextView tv_right, tv_mode_0, tv_mode_1, tv_mode_2, tv_mode_3, tv_mode_4, tv_mode_5, tv_mode_6, tv_mode_7;
	private ImageButton ibtn_mode_0, ibtn_mode_1, ibtn_mode_2, ibtn_mode_3, ibtn_mode_4, ibtn_mode_5, ibtn_mode_6, ibtn_mode_7;

	/**
	 * Elements are null until initLayout fills them from tv_mode_ids by index, so the views and
	 * ids must stay in the same order; the array length drives every slot loop.
	 */
	private TextView[] tv_modes = { tv_mode_0, tv_mode_1, tv_mode_2, tv_mode_3, tv_mode_4, tv_mode_5, tv_mode_6, tv_mode_7 };
	private int[] tv_mode_ids = { R.id.tv_mode_0, R.id.tv_mode_1, R.id.tv_mode_2, R.id.tv_mode_3, R.id.tv_mode_4, R.id.tv_mode_5, R.id.tv_mode_6, R.id.tv_mode_7, };
	private ImageView[] ibtn_modes = { ibtn_mode_0, ibtn_mode_1, ibtn_mode_2, ibtn_mode_3, ibtn_mode_4, ibtn_mode_5, ibtn_mode_6, ibtn_mode_7 };
	private int[] ibtn_mode_ids = { R.id.ibtn_mode_0, R.id.ibtn_mode_1, R.id.ibtn_mode_2, R.id.ibtn_mode_3, R.id.ibtn_mode_4, R.id.ibtn_mode_5, R.id.ibtn_mode_6, R.id.ibtn_mode_7, };

	/**
	 * Hash of the slot view whose gesture is in progress, 0 when none; touches on other slots are
	 * ignored until ACTION_UP, a cancel or leaving the view clears it.
	 */
	private int controllingBtnHashcode;// 保存正在控制当前按钮的hashcode
	/**
	 * Set by the rename-and-re-record dialog result, so the first position reply clears the mode's
	 * old commands before new ones are added.
	 */
	private boolean isChangeingMode = false;//正在修改模式
	private ArrayList<String> mQueryCode;//查询值
	private ArrayList<String> mStopCode;//停止值
	/**
	 * While true, a touch opens the rename dialog instead of sending commands.
	 */
	private boolean isChangeStatus = false;// 处理修改模式，控制删除或确认事件标志
	/**
	 * Handler codes; arg1 carries the slot index, and for ACITON_UP arg2 chooses between querying
	 * positions (0) and stopping (1).
	 */
	public static final int EDIT_CODE = 10;//编辑模式
	public static final int DELETE_CODE = 11;//删除模式
	public static final int ACITON_DOWN = 12;//模式按下
	public static final int ACITON_UP = 13;//模式抬起

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remember);
		// Each creation starts with an empty queue, and ChangeModeDialog posts its results to
		// mHandlerBtn.
		mSendMsgStrings = new ArrayList<String>();
		mChangeModeDialog = new ChangeModeDialog(this, mHandlerBtn);
		initLayout();
		// Query and stop lists depend only on Field values, so they are built once per creation.
		prepareQueryCode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Modes are reloaded on every resume, before the receiver starts delivering replies.
		initMode();
		// The receiver is registered only between onResume and onPause, so replies are processed
		// only while the page is in front.
		registerReceiver(bluetoothInfoReceiver, new IntentFilter("com.bm.sofa.BLUETOOTHINFORECEIVER"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the whole list, including names, colours and recorded commands, under the same key
		// initMode reads.
		FileUtil.getInstance().saveObject(mModeBeans, "mode_" + Field.EQUIPMENT_NAME);
		unregisterReceiver(bluetoothInfoReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishAc so it uses the same exit animation as the title-bar back
		// button.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finishAc();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		tv_right = (TextView) findViewById(R.id.tv_right);
		// 编辑或确定模式
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_edit = (Button) findViewById(R.id.btn_edit);

		// Each delete button posts DELETE_CODE with its tag as index; each slot's touch listener
		// returns true so it receives the whole gesture, including MOVE, UP and CANCEL.
		for (int i = 0; i < tv_modes.length; i++) {
			tv_modes[i] = (TextView) findViewById(tv_mode_ids[i]);
			ibtn_modes[i] = (ImageView) findViewById(ibtn_mode_ids[i]);

			ibtn_modes[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = DELETE_CODE;
					// The view tag must parse as an integer; it is used as the index into
					// mModeBeans.
					msg.arg1 = Integer.parseInt(v.getTag().toString());
					mHandlerBtn.sendMessage(msg);
				}
			});

			tv_modes[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					modeControl(v, event);// 模式控制事件
					return true;
				}
			});
		}

	}

	/**
	 * 记忆按钮控制
	 */
	private void modeControl(View v, MotionEvent event) {
		int tag = Integer.parseInt(v.getTag().toString());//按钮tag，代表控制哪个按钮
		// Only a DOWN while no slot is held claims control; later events from the same view are
		// recognised by a matching hash.
		if (controllingBtnHashcode == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
			controllingBtnHashcode = v.hashCode();
		}
		if (controllingBtnHashcode != v.hashCode()) {//不能同时触发两个按钮
			return;
		}

		// 触点超出按钮区域，或手势被取消
		if (event.getX() < 0 || event.getX() > v.getMeasuredWidth() || event.getY() < 0 || event.getY() > v.getMeasuredHeight()
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// 区域外：释放按钮并停止
			controllingBtnHashcode = 0;// 恢复默认
			// In edit mode leaving the slot only releases it; otherwise a recorded mode gets its
			// stop commands and its colour back, since DOWN turned it grey.
			if (!isChangeStatus) {// 正常情况才走下面
				if (isHaveControlCode(tag)) {
					sendMsg(ACITON_UP, tag, 1);
					changeTextBg(v, tag);// 修改背景
				}
			}
			return;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isChangeStatus) {//修改模式下
				// Only existing modes can be renamed; a touch on an empty slot in edit mode does
				// nothing.
				if (tag < mModeBeans.size()) {//修改模式
					Message msg = new Message();
					msg.what = EDIT_CODE;
					msg.arg1 = tag;
					mHandlerBtn.sendMessage(msg);
				}
			} else {
				if (isHaveControlCode(tag)) {//按钮已经有控制信息，则发送控制信息
					sendMsg(ACITON_DOWN, tag, 1);//发送控制信息
					// Grey shows the mode is being driven; changeTextBg restores the mode colour
					// on release.
					v.setBackgroundColor(getResources().getColor(R.color.gray_pushrob));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			controllingBtnHashcode = 0;//释放当前按钮
			if (!isChangeStatus) {//正常状态下
				if (isHaveControlCode(tag)) {//按钮已经有控制信息，则发送停止信息
					sendMsg(ACITON_UP, tag, 1);
					changeTextBg(v, tag);// 修改背景
				} else {//没有控制信息：已有名字则查询位置，否则添加新模式
					// A named mode with no commands is queried again through ACITON_UP with arg2
					// 0; an empty slot creates a new mode.
					if (!Tools.getInstance().isNull(((TextView) v).getText().toString())) {
						sendMsg(ACITON_UP, tag, 0);
					} else {
						addNewMode();//添加新模式
					}

				}
			}
			break;
		}
	}

	/**
	 * 修改按钮文字背景
	 */
	private void changeTextBg(View v, int i) {
		// Same colour mapping as refreshView; any colour other than green or orange falls back to
		// white.
		if (mModeBeans.get(i).getModeColor().equals("green")) {
			v.setBackgroundColor(getResources().getColor(R.color.green));
		} else if (mModeBeans.get(i).getModeColor().equals("orange")) {
			v.setBackgroundColor(getResources().getColor(R.color.orange));
		} else {
			v.setBackgroundColor(getResources().getColor(R.color.white_pushrob));
		}
	}

	/**
	 * 发送消息到Handler
	 */
	private void sendMsg(int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		mHandlerBtn.sendMessage(msg);
	}

	/**
	 * 判断是否已有模式
	 */
	private boolean isHaveControlCode(int tag) {
		// True only when tag indexes an existing, non-null mode with a non-empty command list; a
		// mode just added but not yet answered returns false.
		return tag < mModeBeans.size() && mModeBeans.get(tag) != null && !Tools.getInstance().isEmptyList(mModeBeans.get(tag).getModeControlCode());
	}

	/**
	 * 初始化模式数据
	 */
	private void initMode() {
		// A missing or empty stored list becomes a new empty list, so later code can rely on
		// mModeBeans being non-null.
		mModeBeans = (ArrayList<ModeBean>) FileUtil.getInstance().getObject("mode_" + Field.EQUIPMENT_NAME);
		if (Tools.getInstance().isEmptyList(mModeBeans)) {
			mModeBeans = new ArrayList<ModeBean>();
		}
		refreshView();
	}

	/**
	 * 准备查询指令和停止指令
	 */
	private void prepareQueryCode() {
		mQueryCode = new ArrayList<String>();
		mStopCode = new ArrayList<String>();
		// The product of seat count and child count picks the queried positions; for example 2
		// seats and 2 children give 4, so 1_1, 1_2, 2_1 and 2_2 are queried. A product handled by
		// no branch, such as 1, queries only 1_1.
		int pushrobNumber = Field.NUM_SEAT * Field.NUM_AA;
		// 位置查询语句
		mQueryCode.add(Field.GET_AA_1_1);
		mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_1, Field.CHILD_1, Field.CONTROL_0));

		// Product 2 is split by which factor is 2: two seats with one child each, or one seat with
		// two children.
		if (pushrobNumber == 2 && Field.NUM_SEAT == 2) {
			mQueryCode.add(Field.GET_AA_2_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_1, Field.CONTROL_0));
		} else if (pushrobNumber == 2 && Field.NUM_AA == 2) {
			mQueryCode.add(Field.GET_AA_1_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_1, Field.CHILD_2, Field.CONTROL_0));
		} else if (pushrobNumber == 4) {
			mQueryCode.add(Field.GET_AA_1_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_1, Field.CHILD_2, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_2_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_1, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_2_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_2, Field.CONTROL_0));
		} else if (pushrobNumber == 3) {
			mQueryCode.add(Field.GET_AA_2_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_1, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_3_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_3, Field.CHILD_1, Field.CONTROL_0));
		} else if (pushrobNumber == 6) {
			mQueryCode.add(Field.GET_AA_1_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_1, Field.CHILD_2, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_2_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_1, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_2_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_2, Field.CHILD_2, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_3_1);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_3, Field.CHILD_1, Field.CONTROL_0));

			mQueryCode.add(Field.GET_AA_3_2);
			mStopCode.add(Tools.getInstance().getControlMessage(Field.AA, Field.LOCATION_3, Field.CHILD_2, Field.CONTROL_0));
		}
	}

	/**
	 * 添加新模式并发送查询指令
	 */
	private void addNewMode() {
		ModeBean modeBean = null;
		// The progress dialog stays until the first position reply stores a command or the queue
		// runs out.
		showPD(getString(R.string.get_status));
		if (Tools.getInstance().isEmptyList(mModeBeans)) {//没有模式
			modeBean = new ModeBean(getString(R.string.mode_define), "green", null);//添加新模式
			// The first mode makes the edit button appear.
			btn_edit.setVisibility(View.VISIBLE);
			btn_confirm.setVisibility(View.GONE);
		} else {
			// Colours alternate from the last mode: after [green, orange] the new mode is green,
			// after [green] it is orange.
			ModeBean temp = mModeBeans.get(mModeBeans.size() - 1);//获取上一个模式
			if (temp.getModeColor().equals("green")) {
				modeBean = new ModeBean(getString(R.string.mode_define), "orange", null);
			} else {
				modeBean = new ModeBean(getString(R.string.mode_define), "green", null);
			}
		}
		mModeBeans.add(modeBean);
		refreshView();
		// Set after the add so the coming position replies land on the new mode.
		mModeIndex = mModeBeans.size() - 1;//最新的模式索引
		// Queries are appended behind anything still pending; if a chain is running the receiver
		// reaches them, otherwise the first unsent entry is sent now.
		mSendMsgStrings.addAll(mQueryCode);
		if (isSendingMsg) {
			return;
		}
		if (mSendMsgIndex < mSendMsgStrings.size()) {
			isSendingMsg = true;
			sendControlMessage(mSendMsgStrings.get(mSendMsgIndex));
		} else {
			refreshView();
			isSendingMsg = false;
			cancelPD();
		}
	}

	/**
	 * 解析蓝牙返回的数据
	 */
	private void judgeCode(String res) {
		String replacedString = null;
		// 位置查询：第2到12位中有010B或020B
		if (res.startsWith("AA") && res.endsWith("AB") && res.length() >= 12
				&& (res.substring(2, 12).contains(SOFA_NO_1) || res.substring(2, 12).contains(SOFA_NO_2))) {
			Tools.getInstance().Log("查询位置 === " + res);
			// With two children the first child's reply is only remembered: its characters 8 to 12
			// are merged into the command built from the second reply, and nothing is stored yet.
			if (Field.NUM_AA == 2 && mQueryChildIndex == 1) {//两个子控，第一路
				mOldChildCode = res.substring(8, 12);//获取第一路位置码中关键字
				mQueryChildIndex++;
				return;
			}
			String res1 = res.substring(2, 12);
			if (res1.contains(SOFA_NO_1)) {
				replacedString = SOFA_NO_1;
			} else if (res1.contains(SOFA_NO_2)) {
				replacedString = SOFA_NO_2;
			}
			res1 = res1.replace(replacedString, SOFA_USER_DEFINED);
			if (Field.NUM_AA == 2 && mQueryChildIndex == 2) {//两个子控，第二路
				mQueryChildIndex = 1;
				// res1 has 10 characters; the result is its first 6, the first child's 4 saved
				// characters, then its last 4, giving 14 characters.
				res1 = res1.substring(0, 6) + mOldChildCode + res1.substring(6, 10);//拼接组成新模式码
			}
			// The checksum is the sum of the hex byte pairs, kept to its last two hex digits in
			// lower case: pairs summing to 0x1A3 give "1a3", trimmed to "a3".
			int checkSum = 0;
			for (int i = 0; i <= res1.length() - 2; i += 2) {
				String valueStr = res1.substring(i, i + 2);
				int s = Integer.parseInt(valueStr, 16);
				checkSum += s;
			}
			String crcs = Integer.toHexString(checkSum);
			if (crcs.length() != 2) {
				crcs = crcs.substring(crcs.length() - 2, crcs.length());
			}
			String userDefinedControlCode = "AA" + res1 + crcs + "AB";
			// A mode that already has commands gets one more per reply, so a multi-position query
			// leaves one command per position; on a re-record the first reply clears the old list
			// once.
			if (mModeIndex < mModeBeans.size() && !Tools.getInstance().isEmptyList(mModeBeans.get(mModeIndex).getModeControlCode())) {
				if (isChangeingMode) {//正在编辑模式，需要清空模式控制列表
					mModeBeans.get(mModeIndex).getModeControlCode().clear();
					isChangeingMode = false;
				}
				mModeBeans.get(mModeIndex).getModeControlCode().add(userDefinedControlCode);
			} else {
				// The first reply for a mode gives it a new list and dismisses the progress
				// dialog.
				cancelPD();
				ArrayList<String> controlCode = new ArrayList<String>();
				controlCode.add(userDefinedControlCode);
				mModeBeans.get(mModeIndex).setModeControlCode(controlCode);// 模式控制列表
			}
		} else if (res.startsWith("AA") && res.endsWith("AB") && res.contains(Field.CONTROL_A)) {// 自定义
			Tools.getInstance().Log("自定义位置 === " + res);
		} else if (res.startsWith("AA") && res.endsWith("AB")) {// 停止
			Tools.getInstance().Log("停止 === " + res);
		} else {
			cancelPD();
		}
	}

	@Override
	public void onBtnClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ibtn_left:
			finishAc();
			break;
		case R.id.btn_edit:
		case R.id.btn_confirm:
			// Both buttons toggle the same state; setEditBtnShow decides the direction from which
			// one is visible.
			setEditBtnShow();
			break;
		case R.id.tv_more:
			intent = new Intent(this, MoreAC.class);
			startAc(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 编辑或确定切换逻辑
	 */
	private void setEditBtnShow() {
		// Entering edit mode shows delete buttons for existing modes and hides empty slots so they
		// cannot be touched.
		if (btn_edit.isShown()) {
			isChangeStatus = true;//处于修改模式标志
			btn_edit.setVisibility(View.GONE);
			btn_confirm.setVisibility(View.VISIBLE);
			for (int i = 0; i < ibtn_modes.length; i++) {
				if (mModeBeans.size() > i) {//显示对应模式的清空按钮
					ibtn_modes[i].setVisibility(View.VISIBLE);
				} else {
					tv_modes[i].setVisibility(View.GONE);
				}
			}
		} else {
			// Leaving edit mode hides all delete buttons and shows all eight slots again.
			isChangeStatus = false;//处于正常模式标志
			btn_edit.setVisibility(View.VISIBLE);
			btn_confirm.setVisibility(View.GONE);
			for (int i = 0; i < ibtn_modes.length; i++) {
				ibtn_modes[i].setVisibility(View.GONE);
				tv_modes[i].setVisibility(View.VISIBLE);
			}
		}
	}

	// 修改模式名对话框
	private ChangeModeDialog mChangeModeDialog;

	/**
	 * Touch events and dialog results are funnelled through this handler, which changes the mode
	 * list and starts sends.
	 */
	private final Handler mHandlerBtn = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ChangeModeDialog.DIALOG_CONFIRM:// 保存模式名
				mChangeModeDialog.dismiss();
				// Renames the mode chosen by the last EDIT_CODE.
				mModeBeans.get(mModeIndex).setModeName(msg.obj.toString());
				refreshView();
				break;
			case ChangeModeDialog.DIALOG_CHANGE:// 保存模式名并重新记录位置
				mChangeModeDialog.dismiss();
				mModeBeans.get(mModeIndex).setModeName(msg.obj.toString());
				refreshView();
				// Re-recording reuses the position queries; because of this flag, judgeCode clears
				// the old commands on the first reply.
				isChangeingMode = true;
				mSendMsgStrings.addAll(mQueryCode);
				if (isSendingMsg){
					return;
				}
				if (mSendMsgIndex < mSendMsgStrings.size()) {
					isSendingMsg = true;
					// Same send as sendControlMessage, written out inline.
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mSendMsgStrings.get(mSendMsgIndex));
					startService(APP.BLUETOOTH_SERVICE_INTENT);
				} else {
					cancelPD();
					refreshView();
					isSendingMsg = false;
				}
				break;
			case EDIT_CODE:
				mModeIndex = msg.arg1;
				mChangeModeDialog.show();
				break;
			case DELETE_CODE:
				mModeIndex = msg.arg1;
				// Later modes shift down one slot; refreshView redraws from the list, so names
				// follow.
				mModeBeans.remove(mModeIndex);
				refreshView();
				// With no modes both buttons are hidden; refreshView has already cleared
				// isChangeStatus for the empty list.
				if (Tools.getInstance().isEmptyList(mModeBeans)) {
					btn_edit.setVisibility(View.GONE);
					btn_confirm.setVisibility(View.GONE);
				}
				break;
			case ACITON_DOWN:// action down
				mModeIndex = msg.arg1;
				// Queues every stored command of the mode; with several positions they go out one
				// per reply.
				mSendMsgStrings.addAll(mModeBeans.get(msg.arg1).getModeControlCode());
				if (isSendingMsg){
					return;
				}
				if (mSendMsgIndex < mSendMsgStrings.size()) {
					isSendingMsg = true;
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mSendMsgStrings.get(mSendMsgIndex));
					startService(APP.BLUETOOTH_SERVICE_INTENT);
				} else {
					cancelPD();
					refreshView();
					isSendingMsg = false;
				}
				break;
			case ACITON_UP:// action up
				// arg2 0 queries positions again for mModeIndex; arg2 1 queues the stop command
				// for every position.
				if (msg.arg2 == 0) {
					mModeIndex = msg.arg1;
					showPD(getString(R.string.get_status));
					mSendMsgStrings.addAll(mQueryCode);
				} else if (msg.arg2 == 1) {
					mSendMsgStrings.addAll(mStopCode);
				}
				if (isSendingMsg){
					return;
				}
				if (mSendMsgIndex < mSendMsgStrings.size()) {
					isSendingMsg = true;
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mSendMsgStrings.get(mSendMsgIndex));
					startService(APP.BLUETOOTH_SERVICE_INTENT);
				} else {
					cancelPD();
					refreshView();
					isSendingMsg = false;
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Send state: entries in mSendMsgStrings are only appended, mSendMsgIndex points at the entry
	 * whose reply is awaited, and isSendingMsg tells callers a chain is running so they only
	 * enqueue.
	 */
	private boolean isSendingMsg = false;//正在发送消息
	private int mSendMsgIndex = 0;//当前发送消息索引
	private ArrayList<String> mSendMsgStrings = new ArrayList<String>();//收藏位置发送queue
	private Handler mSendMsgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mSendMsgIndex < mSendMsgStrings.size()) {
				isSendingMsg = true;
				sendControlMessage(mSendMsgStrings.get(mSendMsgIndex));
			} else {
				cancelPD();
				refreshView();
				isSendingMsg = false;
			}
		}
	};

	private final BroadcastReceiver bluetoothInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each reply moves the cursor past the entry just answered; a reply arriving with the
			// cursor already beyond the end is ignored.
			mSendMsgIndex++;
			if (mSendMsgIndex <= mSendMsgStrings.size()){
				// The reply text is the "res" string inside the "res" bundle extra.
				String s = intent.getBundleExtra("res").getString("res");
				judgeCode(s);
				// Sends the next queued entry, or ends the chain: dismisses progress, redraws and
				// clears isSendingMsg so the next caller starts sending itself.
				if (mSendMsgIndex < mSendMsgStrings.size()) {
					isSendingMsg = true;
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
					APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", mSendMsgStrings.get(mSendMsgIndex));
					startService(APP.BLUETOOTH_SERVICE_INTENT);
				} else {
					cancelPD();
					refreshView();
					isSendingMsg = false;
				}
			}
		}
	};
	/**
	 * 1 while waiting for the first child's reply, 2 while waiting for the second; used only when
	 * Field.NUM_AA is 2.
	 */
	private int mQueryChildIndex = 1;
	/**
	 * Four characters from the first child's reply, held until the second reply arrives.
	 */
	private String mOldChildCode;

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// Every slot is first cleared to blank white, then existing modes get their names and
		// colours.
		for (int i = 0, length = tv_modes.length; i < length; i++) {
			tv_modes[i].setText("");
			tv_modes[i].setBackgroundColor(getResources().getColor(R.color.white_pushrob));
			// The first delete button's visibility stands for edit mode here; in edit mode slots
			// beyond the list are hidden.
			if (ibtn_modes[0].isShown()) {
				if (mModeBeans.size() > i) {
					ibtn_modes[i].setVisibility(View.VISIBLE);
				} else {
					ibtn_modes[i].setVisibility(View.GONE);
					tv_modes[i].setVisibility(View.GONE);
				}
			} else {
				ibtn_modes[i].setVisibility(View.GONE);
			}
		}
		int size = mModeBeans.size();
		if (size != 0) {
			for (int i = 0; i < size; i++) {
				tv_modes[i].setText(mModeBeans.get(i).getModeName());
				if (mModeBeans.get(i).getModeColor().equals("green")) {
					tv_modes[i].setBackgroundColor(getResources().getColor(R.color.green));
				} else if (mModeBeans.get(i).getModeColor().equals("orange")) {
					tv_modes[i].setBackgroundColor(getResources().getColor(R.color.orange));
				}
			}
		} else {
			// An empty list also ends edit mode and shows all slots, so one can be touched to add
			// a mode.
			for (int i = 0; i < tv_modes.length; i++) {
				isChangeStatus = false;
				tv_modes[i].setBackgroundColor(getResources().getColor(R.color.white_pushrob));
				tv_modes[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends one command by starting the Bluetooth service with ACTION_SEND; the reply comes back
	 * through bluetoothInfoReceiver.
	 */
	private void sendControlMessage(String msg) {
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_sign", Field.ACTION_SEND);
		APP.BLUETOOTH_SERVICE_INTENT.putExtra("action_message", msg);
		startService(APP.BLUETOOTH_SERVICE_INTENT);
	}

	/**
	 * 关闭当前页面并设置退出动画
	 */
	private void finishAc() {
		finish();
		overridePendingTransition(R.anim.alpha_in, R.anim.push_left_out);
	}

}
