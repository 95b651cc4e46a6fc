package com.lantano.chat.ui.widget.zxing.camera;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {

  /** Always on. */
  ON,
  /** On only when ambient light is low. */
  AUTO,
  /** Always off. */
  OFF;

  /**
   * Stored values must be exact constant names, or valueOf throws IllegalArgumentException; a
   * missing key falls back to OFF.
   */
  private static FrontLightMode parse(String modeString) {
    return modeString == null ? OFF : valueOf(modeString);
  }

  public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
    return parse(sharedPrefs.getString("preferences_front_light_mode", OFF.toString()));
  }

}
