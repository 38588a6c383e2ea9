package com.elvalio.itelmobiledialer.media;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

/**
 * Keeps Bluetooth SCO in step with the headset: called by the player for each frame it decodes.
 */
public final class BluetoothHelper {
	private static boolean headsetConnected;

	public static void update() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		boolean connected = adapter != null && adapter.getProfileConnectionState(
				BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		if (connected == headsetConnected)
			return;
		headsetConnected = connected;
		// only the running player calls this, so its instance exists
		MediaDataPlayer player = MediaDataPlayer.getInstance(null);
		if (connected)
			player.enableBluetoothSco();
		else
			player.disableBluetoothSco();
	}
}
