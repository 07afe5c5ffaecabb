/*
 * Provides static getters and setters over one private SharedPreferences file, keyed by
 * caller-chosen strings. Each setter opens an editor, writes one value and commits it before
 * returning. Each getter falls back to the given default when the key is absent. Doubles are kept
 * as strings and parsed on read.
 */
package com.welnolin.deuxddocreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared preferences for the app
 */
public final class Storage {

  /**
   * Every method uses this one file name, so keys from all callers share one namespace.
   */
  private static final String PREFS_NAME = "TwoDDocPrefInfo";

  private Storage() {
  }

  public static void setBoolean(Context pContext, String pKey, boolean pValue) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean(pKey, pValue);
    // commit writes to storage before returning, so a read right after sees the value.
    editor.commit();
  }

  public static boolean getBoolean(Context pContext, String pKey, boolean pDef) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getBoolean(pKey, pDef);
  }

  public static int getInt(Context pContext, String pKey, int pDef) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getInt(pKey, pDef);
  }

  public static void setInt(Context pContext, String pKey, int pValue) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putInt(pKey, pValue);
    editor.commit();
  }

  public static void setString(Context pContext, String pKey, String pValue) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putString(pKey, pValue);
    editor.commit();
  }

  public static String getString(Context pContext, String pKey, String pDef) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return settings.getString(pKey, pDef);
  }

  public static void setDouble(Context pContext, String pKey, Double pValue) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    // A null Double is stored as an empty string, which getDouble reads back as null rather than
    // as its default.
    if (pValue == null) {
      editor.putString(pKey, "");
    } else {
      editor.putString(pKey, String.valueOf(pValue));
    }
    editor.commit();
  }

  public static Double getDouble(Context pContext, String pKey, Double pDef) {
    SharedPreferences settings = pContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    // An absent key with pDef null yields the text "null", hence the check below. With pDef 1.5
    // and no key, the result is "1.5", which is parsed to 1.5.
    String result = settings.getString(pKey, String.valueOf(pDef));
    if (StringUtils.isNotEmpty(result) && !StringUtils.equals("null", result)) {
      return Double.valueOf(result);
    }
    return null;
  }


}
