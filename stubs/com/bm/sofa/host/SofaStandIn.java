/*
 * answer() logs each frame and replies with one frame. Power-on gets the counts, a position query
 * (control 0B) gets the two position bytes, and a level query (0F) gets the stored level or 0. Any
 * other frame updates the state and is echoed back; for example, AA12000113AB moves both of seat
 * 2's pushrods up one STEP.
 */
package com.bm.sofa.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.bm.sofa.util.Field;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sofa's controller, a device that is not rebuilt here. Under Robolectric it sits
 * at the far end of the Bluetooth socket that the app opens, keeps the sofa's state from the frames
 * it receives and answers each frame with one frame, sent in two pieces as a serial link delivers
 * them. Frames: AA, type and seat, child, control, data, check byte (low byte of the sum of the
 * bytes after AA), AB.
 */
public class SofaStandIn {
	public static final String NAME = "Sofa controller";
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** Settings: seats, pushrods per seat and how many seats have each function. */
	public int seats = 2, pushrods = 2, massage = 2, heating = 2, cold = 2, lamp = 2, sound = 1;
	/** One step of a pushrod for each move frame, and where a pushrod starts. */
	public static final int STEP = 0x1000, START = 0x8000;

	/** Frames received, as hex text, in order. */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** Levels by type, seat and child ("5102" is heating, seat 1, loin), and pushrod positions by seat and child. */
	public final Map<String, Integer> levels = new ConcurrentHashMap<String, Integer>(), positions = new ConcurrentHashMap<String, Integer>();
	private BluetoothSocket socket;
	private Thread thread;
	private volatile boolean busy, linked;

	/** Takes the far end of the socket that the app gets from the device, and starts answering. */
	public void attach(BluetoothDevice device) throws IOException {
		socket = device.createRfcommSocketToServiceRecord(Field.SPP_UUID);
		thread = new Thread(this::serve, "sofa stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		thread.interrupt();
	}

	/**
	 * Once the app has closed a link that was up, takes a fresh socket for the app's next connect, as
	 * the sofa takes a new link; its state stays. Robolectric hands every connect one shared socket,
	 * which cannot connect again once closed.
	 */
	public void relink(BluetoothDevice device) throws IOException {
		if (socket.isConnected()) {
			linked = true;
		} else if (linked) {
			linked = false;
			close();
			ShadowBluetoothDevice.reset();
			attach(device);
		}
	}

	/** Nothing unread from the app, no answer being written and, while linked, none waiting for the app to read. */
	public boolean isIdle() {
		try {
			return !busy && shadowOf(socket).getOutputStreamSink().available() == 0
					&& (!socket.isConnected() || socket.getInputStream().available() == 0);
		} catch (IOException e) {
			return true;
		}
	}

	public synchronized int position(int seat, int child) {
		Integer position = positions.get(seat + "" + child);
		return position == null ? START : position;
	}

	private void serve() {
		BluetoothSocket socket = this.socket;
		InputStream in = shadowOf(socket).getOutputStreamSink();
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		try {
			for (int b; (b = in.read()) >= 0; ) {
				if (frame.size() == 0 && b != 0xAA) {
					continue;
				}
				frame.write(b);
				byte[] bytes = frame.toByteArray();
				if (b == 0xAB && bytes.length >= 6 && checkByte(bytes, 1, bytes.length - 2) == (bytes[bytes.length - 2] & 0xFF)) {
					busy = true;
					frame.reset();
					byte[] reply = answer(bytes);
					out.write(reply, 0, 3);
					out.flush();
					for (int i = 0; i < 200 && socket.isConnected() && socket.getInputStream().available() > 0; i++) {
						Thread.sleep(5);
					}
					out.write(reply, 3, reply.length - 3);
					out.flush();
					busy = false;
				}
			}
		} catch (IOException | InterruptedException e) {
			busy = false;
		}
	}

	private static int checkByte(byte[] bytes, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += bytes[i] & 0xFF;
		}
		return sum & 0xFF;
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02X", b & 0xFF));
		}
		return text.toString();
	}

	/** The frame with these bytes between AA and the check byte. */
	private static byte[] frame(int... body) {
		byte[] bytes = new byte[body.length + 3];
		bytes[0] = (byte) 0xAA;
		for (int i = 0; i < body.length; i++) {
			bytes[i + 1] = (byte) body[i];
		}
		bytes[bytes.length - 2] = (byte) checkByte(bytes, 1, bytes.length - 2);
		bytes[bytes.length - 1] = (byte) 0xAB;
		return bytes;
	}

	private synchronized byte[] answer(byte[] bytes) {
		received.add(hex(bytes));
		int typeSeat = bytes[1] & 0xFF, child = bytes[2] & 0xFF, control = bytes[3] & 0xFF;
		int type = typeSeat >> 4, seat = typeSeat & 0x0F;
		if (typeSeat == 0xFF && child == 0x01) {
			// power on: seats and pushrods, then each function's type and count
			return frame(0xFF, 0x01, 0x00, seats << 4 | seats * pushrods, 0x40 | massage, 0x50 | heating, 0x60 | cold, 0x70 | lamp, 0x80 | sound);
		}
		if (type == 1 && control == 0x0B) {
			int position = position(seat, child);
			return frame(typeSeat, child, 0x0B, position >> 8, position & 0xFF);
		}
		if (type == 1 && control == 0x0A) {
			for (int i = 4, c = 1; i + 1 < bytes.length - 2; i += 2, c++) {
				positions.put(seat + "" + c, (bytes[i] & 0xFF) << 8 | bytes[i + 1] & 0xFF);
			}
		} else if (type == 1 && (control == 0x01 || control == 0x02)) {
			for (int c = 1; c <= pushrods; c++) {
				if (child == 0 || child == c) {
					positions.put(seat + "" + c, Math.max(0, Math.min(0xF000, position(seat, c) + (control == 0x01 ? STEP : -STEP))));
				}
			}
		} else if (type >= 4 && type <= 8) {
			String key = String.format("%X%X%02X", type, seat, child);
			if (control == 0x0F) {
				Integer level = levels.get(key);
				return frame(typeSeat, child, level == null ? 0 : level);
			}
			levels.put(key, control);
		}
		return frame(body(bytes));
	}

	/** The bytes between AA and the check byte. */
	private static int[] body(byte[] bytes) {
		int[] body = new int[bytes.length - 3];
		for (int i = 0; i < body.length; i++) {
			body[i] = bytes[i + 1] & 0xFF;
		}
		return body;
	}
}
