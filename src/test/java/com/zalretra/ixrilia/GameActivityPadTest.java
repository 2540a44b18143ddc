package com.zalretra.ixrilia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.zalretra.deadlychambers.GameActivity;
import com.zalretra.deadlychambers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The pad through GameActivity: with "use pad" on, the game connects to the paired pad (Robolectric's
 * bonded device and socket), offers the Controller menu item, and its menu disconnects.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityPadTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void padSettingConnectsAndTheControllerMenuDisconnects() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice pad = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
		shadowOf(pad).setName("Ixrilia Pad");
		shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(pad));
		BluetoothSocket socket = pad.createRfcommSocketToServiceRecord(UUID.fromString("8E1F0CF7-508F-4875-B62C-FBB67FD34812"));
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_pref_use_ixrilia), true).commit();

		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
				new Intent(app, GameActivity.class).putExtra(GameActivity.INTENT_EXTRA_KEY_MODE, GameActivity.MODE_QUICK_PLAY)
						.putExtra(GameActivity.INTENT_EXTRA_KEY_LEVEL, 1)).setup();
		await(() -> socket.isConnected());
		assertTrue(IxriliaManager.getController().isConnected());

		RoboMenu menu = new RoboMenu(game.get());
		game.get().onPrepareOptionsMenu(menu);
		MenuItem controllerItem = menu.getItem(menu.size() - 1);
		assertEquals("Controller", controllerItem.getTitle().toString());
		game.get().onOptionsItemSelected(controllerItem);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		assertFalse(socket.isConnected());
		shadowOf(socket).getInputStreamFeeder().close();
		game.pause().stop().destroy();
	}
}
