/*
 * Writes one value into the private preferences file named by FILE_NAME. It picks the typed setter
 * from the value's runtime class: Integer, Boolean, Float and Long are stored as themselves, and
 * everything else is stored as text.
 */
package com.calrolia.ashuangyunli.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saves one value in the app's shared preferences under the key, stored by the value's type.
 */
public class SharedPreferencesUtils {
    public static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is stored through String.valueOf. A Double is kept
            // as its text, and null becomes the string "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply returns at once and writes to disk in the background without reporting failure,
        // though readers of the same preferences see the value immediately.
        editor.apply();
    }
}
