/*
 * Dialog that asks for a new name and reports it to the owner's Handler. Confirm and change send
 * the same kind of message and differ only in what they carry. Cancel just closes. The text field
 * is cleared whenever the dialog closes.
 */
package com.bm.sofa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.bm.sofa.R;
import com.bm.sofa.util.Tools;

public class ChangeModeDialog extends Dialog implements View.OnClickListener,
		DialogInterface.OnDismissListener {

	/**
	 * These are the values sent as Message.what, so the owner's Handler can tell which button was
	 * pressed; the entered text travels in Message.obj.
	 */
	public static final int DIALOG_CONFIRM = 20;
	public static final int DIALOG_CHANGE = 21;

	private Handler mHandler;
	private Context mContext;

	private EditText et_new_name;

	public ChangeModeDialog(Context context, Handler handler) {
		super(context, R.style.dialog_base);
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_change_mode);

		et_new_name = (EditText) findViewById(R.id.et_new_name);
		findViewById(R.id.btn_change).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		// Touching outside does not close the dialog, so it closes only through the buttons or
		// back.
		setCanceledOnTouchOutside(false);
		setOnDismissListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			sendMsg(DIALOG_CONFIRM);
			break;
		case R.id.btn_change:
			sendMsg(DIALOG_CHANGE);
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}

	}

	/**
	 * Text that Tools.isNull rejects is not sent. A toast is shown instead and the dialog stays
	 * open so the user can type. Otherwise the text is read into obj before the field is cleared,
	 * then sent, then the dialog closes.
	 */
	private void sendMsg(int control) {
		Message msg = new Message();
		msg.what = control;
		if (!Tools.getInstance().isNull(et_new_name.getText().toString())) {
			msg.obj = et_new_name.getText().toString();
			et_new_name.setText("");
			mHandler.sendMessage(msg);
			dismiss();
		} else {
			Tools.getInstance().Toast(mContext,
					mContext.getString(R.string.error_edittext_is_null));
		}
	}

	/**
	 * Clearing here as well covers cancel and back, so the next showing always starts with an
	 * empty field.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		et_new_name.setText("");
	}

}
