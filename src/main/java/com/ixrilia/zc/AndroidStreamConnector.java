package com.ixrilia.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.UUID;

/**
 * Manages bluetooth connection
 * 
 * 
 */

class AndroidStreamConnector implements IStreamConnector {
	private String name = null;
	private BluetoothDevice mDevice = null;
	private BluetoothSocket socket = null;
	private ParcelUuid mParcelUuid = null;
	private String uri = null;

	static {
		// The native library is loaded before any instance exists, so GetSocketObject can be
		// called in connect.
		System.loadLibrary("ZControllerLib_Android");
	}

	public AndroidStreamConnector(String name, String uri) throws IOException {
		super();
		this.name = name;
		this.uri = uri;
		mDevice = null;
	}

	public static final String DEVICE_PREFIX = "Ixrilia";

	static final String LINKMATIK_NAMEPREFIX = "IxriliaLink";

	private static final String BTSPP_PREFIX = "btspp:";

	/**
	 * Bluetooth MAC address length in String format ex: 012345abcdef
	 */
	private static final int BTSPP_MAC_LENGTH = 12;

	/**
	 * Do not check how much data is available on the input stream before
	 * reading from it.
	 */
	private static final boolean CHECK_FOR_AVAILABLE_DATA = false;

	/**
	 * Sleep time between two consecutive checks for available data.
	 */
	private static final int CHECK_FOR_AVAILABLE_DATA_SLEEP_TIME_MS = 10;

	private static final int RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS = 1000;

	private static final int MAX_CONNECTION_ATTEMPTS = 1;

	private static final String TAG = "AndroidStreamConnector";

	private native Object GetSocketObject();

	private BluetoothDevice PairedDevice = null;

	/**
	 * Volatile because the pairing receiver writes it while the thread in initBluetoothDevice
	 * polls it.
	 */
	private volatile boolean pairingDone = false;

	private AndroidApplicationContext appContext = null;

	private BluetoothAdapter BtAdapter = null;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When request to Pair comes in
			if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only answer requests for the device being paired
				if (PairedDevice.getAddress().equals(device.getAddress()))
				{
					// Answers with a fixed PIN and sets pairingDone, which ends the wait loop in
					// initBluetoothDevice.
					String pin = "0000";
					device.setPin(BluetoothDevice.convertPinToBytes(pin));
					pairingDone = true;
				}
			}
		}
	};

	/**
	 * Reads the MAC from a btspp URI, bonds the device if it is not bonded yet, and returns it.
	 * Throws IOException if the adapter is off or there is no btspp URI, and InterruptedIOException
	 * if the thread is interrupted while it waits for pairing.
	 */
	private BluetoothDevice initBluetoothDevice() throws IOException {
		BluetoothDevice device = null;
		String mac = null;
		if (getUri() != null) {
			String uri = getUri();
			if (isBtSppUrl(getUri())) {
				mac = uri.substring(BTSPP_PREFIX.length() + 2, BTSPP_PREFIX
						.length()
						+ 2 + BTSPP_MAC_LENGTH);
			} else {
				throw new IOException();
			}

			final BluetoothAdapter adapter = BluetoothAdapter
					.getDefaultAdapter();
			adapter.getBondedDevices();

			StringBuffer buffer = new StringBuffer();

			// Turns the 12 digits into six pairs joined by colons, such as "01:23:45:67:89:AB".
			// getRemoteDevice needs upper-case hex, so the result is upper-cased below.
			for (int i = 0; i < 6; i++) {
				buffer.append(mac.substring(i * 2, i * 2 + 2));
				if (i < 5) {
					buffer.append(":");
				}
			}

			appContext = AndroidApplicationContext.getInstance();

			BtAdapter = BluetoothAdapter.getDefaultAdapter();
			if (!BtAdapter.isEnabled()) {
				throw new IOException();
			}

			// Check if station is paired with the phone.
			// If device is not paired, pair it and wait for pairing to finish.
			device = BtAdapter.getRemoteDevice(buffer.toString().toUpperCase());
			if (device.getBondState() == BluetoothDevice.BOND_NONE) {
				// The receiver is registered before createBond so the pairing request is not
				// missed. The loop ends when pairingDone is set, or when the thread is interrupted,
				// which unregisters the receiver too.
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
				appContext.getContext().registerReceiver(mReceiver, filter);
				pairingDone = false;
				device.createBond();
				PairedDevice = device;
				// Wait for pairing to finish.
				do {
					try {
						Thread.sleep(250);
					} catch (InterruptedException e) {
						appContext.getContext().unregisterReceiver(mReceiver);
						throw new InterruptedIOException();
					}
				} while (!pairingDone);
				appContext.getContext().unregisterReceiver(mReceiver);
			}
		}

		if (device == null) {
			throw new IOException();
		}

		return device;

	}

	public String getUri() {
		return uri;
	}

	static boolean isBtSppUrl(String uri) {
		return uri != null
				&& uri.length() >= BTSPP_PREFIX.length()
				&& uri
						.substring(0, BTSPP_PREFIX.length())
						.equalsIgnoreCase(
								BTSPP_PREFIX);
	}

	/**
	 * Establish Bluetooth SPP connection with the station.
	 */
	public void connect() throws SecurityException, IOException {
		String uri = getUri();
		if (uri == null) {
			throw new IOException();
		}
		if (mDevice == null) {
			mDevice = initBluetoothDevice();
			if (mDevice == null) {
				throw new IOException();
			}
		}

		// Get a BluetoothSocket for a connection with the
		// given BluetoothDevice
		try {
			int count = 0;
			// With MAX_CONNECTION_ATTEMPTS at 1 there is a single attempt. Before attempt n the
			// wait would be 1000 ms times n, and a failed connect is rethrown instead of retried.
			while (socket == null && count < MAX_CONNECTION_ATTEMPTS) {
				if (count > 0) {
					try {
						Thread.sleep(RETRY_CONNECTION_LOOP_SLEEP_MULTIPLE_MS
								* count);
					} catch (InterruptedException e) {
					}
				}
				try {
					mParcelUuid = new ParcelUuid(UUID
							.fromString("8E1F0CF7-508F-4875-B62C-FBB67FD34812"));

					// A result that is not a BluetoothSocket throws ClassCastException, which the
					// RuntimeException clause below reports as IOException.
					socket = (BluetoothSocket) GetSocketObject();

					// Connect the device through the socket. This will
					// block
					// until it succeeds or throws an exception
					socket.connect();

					count++;

				} catch (IOException e) {
					// The socket that failed to connect is closed and dropped, so isConnected
					// reports false and a later connect tries again.
					disconnect();
					throw new IOException();
				}
			}
			if (socket == null) {
				throw new IOException();
			}
		} catch (IllegalArgumentException e) {
			throw new IOException();
		} catch (SecurityException se) {
			throw se;
		} catch (RuntimeException e) {
			throw new IOException();
		}

	}

	public void disconnect() throws IOException {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	public String getName() {
		return name;
	}

	public boolean supportsAsyncReading() {
		return false;
	}

	public void setAsyncReadListener(IAsyncReadListener listener) {
		// supportsAsyncReading returns false, and this method always throws.
		throw new RuntimeException();
	}

	public byte[] read(byte[] buffer) throws IOException {

		return streamRead(buffer);
	}

	public byte[] streamRead(byte[] buffer) throws IOException {
		// For packets arriving over streams, there is a "length" field as the
		// very first byte. This is critical to know how many bytes to read.
		// readFully waits for every byte of a packet that arrives in chunks, and throws
		// EOFException when the remote side has closed the stream.
		DataInputStream in = null;
		int packetLength;
		in = new DataInputStream(socket.getInputStream());
		byte lengthBuf[] = new byte[1];
		in.readFully(lengthBuf);
		// Masking reads the length byte as unsigned, 0 to 255. For example, 0xC8 gives 200, not
		// -56.
		packetLength = lengthBuf[0] & 0xff;
		if (packetLength < 0) {
			return null;
		}
		// Byte 0 holds the length and the payload follows. A short or null buffer is replaced, so
		// callers must use the returned array.
		if (buffer == null || buffer.length < (packetLength + 1)) {
			buffer = new byte[packetLength + 1];
		}

		if (socket != null) {
			in.readFully(buffer, 1, packetLength);
		}

		// Writes the length back so the returned packet has the same framing as the stream.
		buffer[0] = (byte) packetLength;
		return buffer;
	}

	public void write(byte[] buffer) throws IOException {
		this.streamWrite(buffer);
	}

	/**
	 * Wrapper for the write() function on OutputStream class
	 */
	private void streamWrite(byte[] buffer) throws IOException {
		socket.getOutputStream().write(buffer);
	}

}
