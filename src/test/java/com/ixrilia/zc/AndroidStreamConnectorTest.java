/*
 * Exercises AndroidStreamConnector against Robolectric's shadow Bluetooth. Each test pairs a
 * device through IxriliaManagerTest.pairPad and builds a connector for the same address. It then
 * drives the socket's input through the shadow's feeder stream. The cases are a connect that fails
 * on a closed socket, a packet read back whole across two writes, a read that fails when the feed
 * closes, and an interrupt that aborts a connect waiting for pairing and takes its receiver away.
 */
package com.ixrilia.zc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.zalretra.ixrilia.IxriliaManagerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The connector on Robolectric's Bluetooth: IxriliaManagerTest's paired pad, whose socket's input
 * the test feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStreamConnectorTest {

	private static final String URI = "btspp://001122AABBCC";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aFailedConnectLeavesItUnconnected() throws Exception {
		// With the paired socket closed before connect, connect must throw, and afterwards the
		// connector must not report itself connected.
		BluetoothSocket socket = IxriliaManagerTest.pairPad("Ixrilia Pad");
		socket.close();
		AndroidStreamConnector connector = new AndroidStreamConnector(AndroidStreamConnector.DEVICE_PREFIX, URI);
		try {
			connector.connect();
			fail("connected");
		} catch (IOException expected) {
		}
		assertFalse(connector.isConnected());
	}

	@Test
	public void aPacketInTwoChunksIsReadWhole() throws Exception {
		final BluetoothSocket socket = IxriliaManagerTest.pairPad("Ixrilia Pad");
		AndroidStreamConnector connector = new AndroidStreamConnector(AndroidStreamConnector.DEVICE_PREFIX, URI);
		connector.connect();
		// Bytes written to the feeder show up on the socket's input stream, which is what the
		// connector reads.
		final OutputStream pad = shadowOf(socket).getInputStreamFeeder();
		pad.write(new byte[] {4, 1, 8});
		// the second chunk is sent once the first is taken
		FutureTask<Void> send = new FutureTask<>(() -> {
			// Waits up to 500 × 10 ms for the first three bytes to be consumed, so the read sees
			// them as a chunk of their own before the last two arrive.
			for (int i = 0; i < 500 && socket.getInputStream().available() > 0; i++) {
				Thread.sleep(10);
			}
			pad.write(new byte[] {127, -64});
			return null;
		});
		new Thread(send).start();
		// read must join both chunks into the five-byte packet; send.get then surfaces any
		// exception from the writer thread.
		assertArrayEquals(new byte[] {4, 1, 8, 127, -64}, connector.read(null));
		send.get(5, TimeUnit.SECONDS);
	}

	@Test
	public void aClosedStreamFailsTheRead() throws Exception {
		BluetoothSocket socket = IxriliaManagerTest.pairPad("Ixrilia Pad");
		AndroidStreamConnector connector = new AndroidStreamConnector(AndroidStreamConnector.DEVICE_PREFIX, URI);
		connector.connect();
		// Closing the feeder ends the socket's input, which must make read throw rather than
		// return a partial packet.
		shadowOf(socket).getInputStreamFeeder().close();
		try {
			connector.read(null);
			fail("read a packet");
		} catch (IOException expected) {
		}
	}

	@Test
	public void anInterruptEndsTheWaitForPairing() throws Exception {
		IxriliaManagerTest.pairPad("Ixrilia Pad");
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC");
		// With the bond undone, connect has to wait for pairing, and it registers a receiver for
		// the pairing-request broadcast while it waits.
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
		AndroidApplicationContext.getInstance().setContext(app);
		final AndroidStreamConnector connector = new AndroidStreamConnector(AndroidStreamConnector.DEVICE_PREFIX, URI);
		FutureTask<Void> connect = new FutureTask<>(() -> {
			connector.connect();
			return null;
		});
		Thread pairing = new Thread(connect);
		// The thread is a daemon, so a connect that never returns cannot keep the test JVM alive.
		pairing.setDaemon(true);
		pairing.start();
		Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// The interrupt goes out only once that receiver is registered, or after 5 s, so it lands
		// during the wait for pairing.
		for (int i = 0; i < 500 && shadowOf(app).getReceiversForIntent(request).isEmpty(); i++) {
			Thread.sleep(10);
		}
		pairing.interrupt();
		try {
			connect.get(5, TimeUnit.SECONDS);
			fail("connected");
		} catch (ExecutionException e) {
			// The interrupt must come out of connect as InterruptedIOException, and the receiver
			// must be unregistered afterwards.
			assertTrue(e.getCause() instanceof InterruptedIOException);
		}
		assertTrue(shadowOf(app).getReceiversForIntent(request).isEmpty());
	}
}
