/*
 * Keeps the recent search words in preferences as one JSON array string, rebuilding and rewriting
 * the whole array on each save.
 */
package com.norvonix.partner.util;

import android.content.Context;
import android.text.TextUtils;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.activity.prefs.PrefKeys;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The search words the user has used, newest first, kept as a JSON array under
 * PrefKeys.SEARCH_HISTORY.
 */
public class SearchHistory {

    /**
     * The history never holds more than this many words.
     */
    private static final int MAX_SIZE = 10;

    /**
     * Puts the word at the front, dropping an earlier copy and the oldest beyond MAX_SIZE.
     */
    public static void saveHistory(Context context, String word) {
        // Blank or whitespace-only words are not stored, and a stored word is always trimmed.
        if (TextUtils.isEmpty(word) || TextUtils.isEmpty(word.trim())) return;
        word = word.trim();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getSharedInstance(context);
        JSONArray saved;
        try {
            // Stored text that can't be parsed starts a fresh list instead of failing the save.
            saved = new JSONArray(prefs.getString(PrefKeys.SEARCH_HISTORY, "[]"));
        } catch (JSONException e) {
            saved = new JSONArray();
        }
        JSONArray history = new JSONArray();
        history.put(word);
        // The new word goes first and the loop stops at MAX_SIZE, so with ten saved words the
        // oldest falls off. An earlier copy of the word is skipped, which moves it to the front:
        // [b, a] plus a gives [a, b].
        for (int i = 0; i < saved.length() && history.length() < MAX_SIZE; i++) {
            String old = saved.optString(i);
            if (!word.equals(old)) history.put(old);
        }
        prefs.putString(PrefKeys.SEARCH_HISTORY, history.toString());
    }
}
