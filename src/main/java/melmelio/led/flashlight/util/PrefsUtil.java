/*
 * Reads and writes app settings in the default shared preferences, where a saved palette index
 * picks a background drawable and a sound flag defaults to off.
 */
package melmelio.led.flashlight.util;

import android.content.Context;
import android.preference.PreferenceManager;

import melmelio.led.flashlight.R;

public class PrefsUtil {
	/*palette resources*/
	public static int[] getPaletteResArray() {
		return new int[]{R.drawable.main_gradient, R.drawable.woodland, R.drawable.carbone, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
				R.drawable.bg4, R.drawable.bg5};
	}

	public static int getPaletteResource(Context context) {
		// With no saved "palette" value, the index is 0, which picks the first drawable.
		int index = PreferenceManager.getDefaultSharedPreferences(context)
		.getInt("palette", 0);
	return getPaletteResArray()[index];
		
	}
	/*sound on off preference*/
	public static boolean getSoundOnOffPref(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("sound_pref", false);
	}

	public static void setSoundOnOffPref(Context context, boolean isPlay) {
		// apply() commits in the background without blocking the caller.
		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean("sound_pref", isPlay)
				.apply();
	}

	public static String[] getPaletteNamesArray() {
		 // Names match getPaletteResArray by position, so index 2 is "Carbon" and carbone.
		 return new String[]{"Default", "Woodland", "Carbon", "Blue", "Green", "Red", "Violet", "Yellow"};
	}
}
