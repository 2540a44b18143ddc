package com.zalretra.ixrilia;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ixrilia.zc.ZController;
import com.zalretra.deadlychambers.R;

import java.io.IOException;

/**
 * Connects to a paired pad (a bonded Bluetooth device whose name starts with the pad maker's
 * device prefix) on a thread of its own, which then reads the pad's packets into the
 * PollingController the game thread polls. Messages are shown on the UI thread.
 */
public class IxriliaManager {

	private static final String TAG = "IxriliaManager";

	private static final String BTSPP_URI_PREFIX = "btspp://";

	private static final PollingController controller = new PollingController();

	/** The Context of the last connect, for showMenu and the messages. */
	private static Context context = null;

	/** The thread connecting to or reading the pad; null when there is none. */
	private static Thread padThread = null;

	/** The connected pad; null while connecting and when there is none. */
	private static ZController pad = null;

	/**
	 * Starts connecting to the paired pad, unless a connection is already made or under way.
	 * Returns at once; getController() reports connected once the pad is.
	 */
	public static synchronized void connect(Context context) {
		IxriliaManager.context = context;
		if (padThread == null) {
			padThread = new Thread(new Runnable() {
				@Override
				public void run() {
					runPad();
				}
			}, TAG);
			padThread.start();
		}
	}

	public static PollingController getController() {
		return controller;
	}

	/**
	 * Offers to connect or disconnect the pad.
	 */
	public static void showMenu() {
		final Context menuContext = context;
		CharSequence[] items = {menuContext.getString(R.string.ixrilia_connect), "Disconnect Bluetooth pad"};
		new AlertDialog.Builder(menuContext)
				.setTitle("Controller")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							connect(menuContext);
						} else {
							disconnect();
						}
					}
				})
				.show();
	}

	/**
	 * Closes the pad's socket, which ends the pad thread. Callable from any thread.
	 */
	public static void disconnect() {
		ZController closing;
		synchronized (IxriliaManager.class) {
			closing = pad;
			pad = null;
			padThread = null;
			controller.setConnected(false);
		}
		close(closing);
	}

	private static void runPad() {
		ZController connecting;
		try {
			BluetoothDevice device = findPad();
			if (device == null) {
				throw new IOException("no paired pad");
			}
			connecting = new ZController(context,
					BTSPP_URI_PREFIX + device.getAddress().replace(":", ""));
			connecting.connect();
		} catch (IOException e) {
			Log.w(TAG, "unable to connect", e);
			synchronized (IxriliaManager.class) {
				if (padThread == Thread.currentThread()) {
					padThread = null;
				}
			}
			showMessage(R.string.ixrilia_unable_to_connect);
			return;
		}

		synchronized (IxriliaManager.class) {
			if (padThread != Thread.currentThread()) {
				// disconnect was called while connecting
				close(connecting);
				return;
			}
			pad = connecting;
			controller.setConnected(true);
		}
		Log.d(TAG, "pad connected");

		try {
			while (true) {
				connecting.readState();
				controller.setState(connecting.getButtons(), connecting.getDpad(),
						connecting.getStickX(), connecting.getStickY());
			}
		} catch (IOException e) {
			Log.d(TAG, "pad link ended", e);
		}

		// The link dropped without a disconnect call: close it as disconnect would.
		ZController closing = null;
		synchronized (IxriliaManager.class) {
			if (padThread == Thread.currentThread()) {
				closing = pad;
				pad = null;
				padThread = null;
				controller.setConnected(false);
			}
		}
		close(closing);
	}

	private static void close(ZController closing) {
		if (closing != null) {
			try {
				closing.disconnect();
			} catch (IOException e) {
				Log.w(TAG, "disconnect", e);
			}
			showMessage(R.string.ixrilia_disconnected);
		}
	}

	/**
	 * The first bonded device whose name starts with the pad maker's device prefix, or null.
	 */
	private static BluetoothDevice findPad() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return null;
		}
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			String name = device.getName();
			if (name != null && name.startsWith(ZController.DEVICE_PREFIX)) {
				return device;
			}
		}
		return null;
	}

	private static void showMessage(final int resId) {
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
