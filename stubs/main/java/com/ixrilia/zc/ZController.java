package com.ixrilia.zc;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the pad maker's SDK (it can't be had here): opens the pad's stream connector for a
 * "btspp://" + 12-hex-digit MAC uri and decodes the pad's packets.
 *
 * Packet layout of this stand-in, after the connector's length byte (4):
 * byte 1 buttons (bit i = button i, 0..3); byte 2 d-pad (DPAD_UP, DPAD_DOWN, DPAD_LEFT,
 * DPAD_RIGHT); byte 3 stick x, signed, -127 left .. 127 right; byte 4 stick y, signed,
 * -127 up .. 127 down. A shorter packet, or the stream's end (the connector's read throws), ends
 * the link.
 */
public class ZController {

	public static final String DEVICE_PREFIX = AndroidStreamConnector.DEVICE_PREFIX;

	public static final int BUTTON_COUNT = 4;

	public static final int DPAD_UP = 1;
	public static final int DPAD_DOWN = 2;
	public static final int DPAD_LEFT = 4;
	public static final int DPAD_RIGHT = 8;

	public static final int STICK_MAX = 127;

	private static final int PACKET_LENGTH = 4;

	private final IStreamConnector connector;

	private byte[] packet = new byte[PACKET_LENGTH + 1];

	private int buttons = 0;
	private int dpad = 0;
	private int stickX = 0;
	private int stickY = 0;

	public ZController(Context context, String uri) throws IOException {
		AndroidApplicationContext.getInstance().setContext(context.getApplicationContext());
		connector = new AndroidStreamConnector(DEVICE_PREFIX, uri);
	}

	public void connect() throws IOException {
		connector.connect();
	}

	public void disconnect() throws IOException {
		connector.disconnect();
	}

	/**
	 * Blocks for the pad's next packet and decodes it.
	 */
	public void readState() throws IOException {
		if (!connector.isConnected()) {
			throw new IOException("not connected");
		}
		packet = connector.read(packet);
		if ((packet[0] & 0xff) < PACKET_LENGTH) {
			throw new IOException("link ended");
		}
		buttons = packet[1] & 0xff;
		dpad = packet[2] & 0xff;
		stickX = packet[3];
		stickY = packet[4];
	}

	public int getButtons() {
		return buttons;
	}

	public int getDpad() {
		return dpad;
	}

	public int getStickX() {
		return stickX;
	}

	public int getStickY() {
		return stickY;
	}
}
