/*
 * Runs one RFCOMM link at a time and reports it through the handler. connect, start and stop first
 * cancel the current LinkThread, then set the state under the object's lock. The thread opens the
 * socket, moves to state 3 only if it is still the current link, then posts every chunk it reads.
 * write sends on the caller's thread through the current socket. When a link ends, linkEnded drops
 * back to state 1 only for the current link, while a toast message is posted either way.
 */
package com.bm.sofa.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bm.sofa.R;
import com.bm.sofa.util.Field;
import com.bm.sofa.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Bluetooth serial (SPP) link to the sofa. States: 0 none, 1 ready, 2 connecting, 3 connected.
 * Every state change, reply, sent frame and failure goes to the handler under the what values of
 * Field; replies and frames travel as upper-case hex text.
 */
public class BluetoothAction {
	private final Context mContext;
	private final Handler mHandler;
	private int mState = 0;
	/**
	 * Non-null from connect until the link is cancelled or ends; whenever mState is 3 under the
	 * lock, this is the link that reached state 3, so write can use its socket.
	 */
	private LinkThread mLinkThread;

	public BluetoothAction(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state) {
		mState = state;
		// arg1 carries the new state; arg2 is unused at -1.
		mHandler.obtainMessage(Field.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized void start() {
		cancelLink();
		setState(1);
	}

	/**
	 * Opens the RFCOMM socket off the main thread and then keeps reading it.
	 */
	public synchronized void connect(BluetoothDevice device) {
		cancelLink();
		setState(2);
		mLinkThread = new LinkThread(device);
		mLinkThread.start();
	}

	/**
	 * Sends a hex frame such as "AAFF010000AB" as its bytes.
	 */
	public synchronized void write(String frame) {
		// Frames given before the link is up are dropped silently, with no message to the handler.
		if (mState != 3) {
			return;
		}
		// Two hex digits per byte: "AAFF010000AB" becomes the six bytes AA FF 01 00 00 AB; because
		// the length is halved down, an odd trailing digit is ignored.
		byte[] bytes = new byte[frame.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
		}
		try {
			OutputStream out = mLinkThread.mSocket.getOutputStream();
			out.write(bytes);
			out.flush();
			// MESSAGE_WRITE is posted only after flush returned; a failed write is only logged and
			// leaves the state as it is.
			mHandler.obtainMessage(Field.MESSAGE_WRITE, frame).sendToTarget();
		} catch (IOException e) {
			Tools.getInstance().Log("write failed: " + e);
		}
	}

	public synchronized void stop() {
		cancelLink();
		setState(0);
	}

	/**
	 * Callers hold the lock; this does not change the state, so each caller sets it right
	 * afterwards.
	 */
	private void cancelLink() {
		if (mLinkThread != null) {
			mLinkThread.cancel();
			mLinkThread = null;
		}
	}

	/**
	 * A link that ended by itself leaves the action ready; one that was cancelled only reports.
	 */
	private synchronized void linkEnded(LinkThread link, int resId) {
		// A cancelled link was already cleared or replaced by whoever cancelled it, and that
		// caller set the state itself.
		if (mLinkThread == link) {
			mLinkThread = null;
			setState(1);
		}
		// Posted even for a cancelled link, because cancel closes the socket and the read loop
		// then also ends here.
		Message msg = mHandler.obtainMessage(Field.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(Field.RES, mContext.getString(resId));
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class LinkThread extends Thread {
		private final BluetoothDevice mDevice;
		/**
		 * Volatile because cancel reads it on the thread that calls stop or connect, while run
		 * assigns it on this thread.
		 */
		private volatile BluetoothSocket mSocket;

		LinkThread(BluetoothDevice device) {
			mDevice = device;
		}

		@Override
		public void run() {
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(Field.SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				// Closes the half-made socket before reporting connect_fail.
				cancel();
				linkEnded(this, R.string.connect_fail);
				return;
			}
			synchronized (BluetoothAction.this) {
				// A stop or a newer connect replaced this link during the blocking connect; its
				// cancel may have run while mSocket was still null, so the socket is closed here.
				if (mLinkThread != this) {
					cancel();
					return;
				}
				setState(3);
			}
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mSocket.getInputStream();
				int count;
				// read blocks until data arrives; -1 at end of stream, or the exception a closed
				// socket throws, ends the loop. Each chunk is posted on its own, so one reply may
				// reach the handler in several pieces.
				while ((count = in.read(buffer)) > 0) {
					StringBuilder hex = new StringBuilder();
					for (int i = 0; i < count; i++) {
						// Masking with 0xFF keeps a negative byte as two digits, so -86 gives AA.
						hex.append(String.format("%02X", buffer[i] & 0xFF));
					}
					mHandler.obtainMessage(Field.MESSAGE_READ, hex.toString()).sendToTarget();
				}
			} catch (IOException e) {
				Tools.getInstance().Log("read failed: " + e);
			}
			linkEnded(this, R.string.connect_lost);
		}

		void cancel() {
			// Interrupting alone does not end a blocking socket read; closing the socket does.
			interrupt();
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				Tools.getInstance().Log("close failed: " + e);
			}
		}
	}
}
