/*
 * Tests IxriliaManager against Robolectric's Bluetooth shadows. pairPad sets up an enabled adapter
 * with a single bonded device and returns the RFCOMM socket that device hands out, the same socket
 * the manager connects through. Packets written into that socket's input reach the static
 * PollingController. Either an explicit disconnect or a closed input stream brings both the socket
 * and the controller down and posts a toast. A device named Headset is not taken as a pad, so
 * connecting posts the unable-to-connect toast.
 */
package com.zalretra.ixrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.zalretra.deadlychambers.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The pad is Robolectric's Bluetooth: a bonded device and the RFCOMM socket it hands out, whose
 * input the test feeds with the pad's packets (length 4; buttons; d-pad bits up 1, down 2,
 * left 4, right 8; stick x; stick y).
 */
@RunWith(RobolectricTestRunner.class)
public class IxriliaManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The manager is static, so each test leaves it disconnected for the next.
		IxriliaManager.disconnect();
	}

	/**
	 * A bonded device of this name and the socket it hands out; GameActivityPadTest's and
	 * AndroidStreamConnectorTest's pad too.
	 */
	public static BluetoothSocket pairPad(String name) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The address is arbitrary; only the name and bond state matter to these tests.
		BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(pad).setName(name);
		shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
		// The bonded set holds this one device only, so a device from an earlier call is not kept.
		shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
		// The socket is built for the service record id the manager connects to, so both sides
		// share one socket shadow.
		return pad.createRfcommSocketToServiceRecord(UUID.fromString("8E1F0CF7-508F-4875-B62C-FBB67FD34812"));
	}

	/**
	 * Polls for up to 500 × 10 ms (about five seconds) and never fails on its own; the assertions
	 * that follow report a timeout. The final idle runs whatever was posted just as the condition
	 * came true.
	 */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void padPacketsReachTheControllerUntilDisconnect() throws Exception {
		final BluetoothSocket socket = pairPad("Ixrilia Pad");
		IxriliaManager.connect(app);
		final PollingController controller = IxriliaManager.getController();
		await(() -> controller.isConnected());
		assertTrue(socket.isConnected());

		OutputStream pad = shadowOf(socket).getInputStreamFeeder();
		// Buttons 0x1|0x4 are buttons 0 and 2, the d-pad is up|right, stick x is 127 and stick y
		// is -64.
		pad.write(new byte[] {4, 0x1 | 0x4, 0x1 | 0x8, 127, -64});
		// Button 0 going down marks the moment the whole packet has been read.
		await(() -> controller.getButtonPressed(0));
		assertTrue(controller.getButtonPressed(2));
		assertFalse(controller.getButtonPressed(1));
		assertTrue(controller.getUpPressed() && controller.getRightPressed());
		assertFalse(controller.getDownPressed() || controller.getLeftPressed());
		// A stick x of 127 is reported as the controller's maximum.
		assertEquals(controller.getMaxX(), controller.getX());
		assertEquals(-64, controller.getY());

		// disconnect() acts at once: the socket, the connection and the button state are cleared
		// before it returns.
		IxriliaManager.disconnect();
		assertFalse(socket.isConnected());
		assertFalse(controller.isConnected());
		assertFalse(controller.getButtonPressed(0));
		// The toast is posted through the main looper, so it needs waiting for.
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.ixrilia_disconnected), ShadowToast.getTextOfLatestToast());
		pad.close();
	}

	@Test
	public void noPairedPadShowsUnableToConnect() throws Exception {
		pairPad("Headset");
		IxriliaManager.connect(app);
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.ixrilia_unable_to_connect), ShadowToast.getTextOfLatestToast());
		assertFalse(IxriliaManager.getController().isConnected());
	}

	@Test
	public void droppedLinkDisconnects() throws Exception {
		// A device named IxriliaLink is also taken as a pad.
		BluetoothSocket socket = pairPad("IxriliaLink");
		IxriliaManager.connect(app);
		final PollingController controller = IxriliaManager.getController();
		await(() -> controller.isConnected());

		// Closing the feeder ends the socket's input stream, which the manager treats as a lost
		// link.
		shadowOf(socket).getInputStreamFeeder().close();
		await(() -> ShadowToast.getLatestToast() != null);
		assertFalse(controller.isConnected());
		assertFalse(socket.isConnected());
		assertEquals(app.getString(R.string.ixrilia_disconnected), ShadowToast.getTextOfLatestToast());
	}
}
