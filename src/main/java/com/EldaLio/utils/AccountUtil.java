/*
 * Keeps the accounts that logged in on this device as one Gson JSON array under a single
 * SharedPreferences key, opened through the SDK's current activity. getLoginUsers parses the
 * array, and saveLoginUser rewrites it with the given user at the front, after removing any entry
 * with the same user name.
 */
package com.EldaLio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.user.LoginUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The accounts that have logged in on this device, newest first, kept in the game's
 * SharedPreferences.
 */
public class AccountUtil {

    private static final String PREFS = "okgame_accounts";
    private static final String KEY_USERS = "users";

    public static List<LoginUser> getLoginUsers() {
        SharedPreferences prefs = prefs();
        // With no current activity, or a stored value that parses to null, the caller gets a new
        // empty list, so the result is never null.
        List<LoginUser> users = prefs == null ? null : new Gson().<List<LoginUser>>fromJson(
                prefs.getString(KEY_USERS, "[]"), new TypeToken<List<LoginUser>>() {
                }.getType());
        return users == null ? new ArrayList<LoginUser>() : users;
    }

    public static void saveLoginUser(LoginUser user) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        List<LoginUser> users = getLoginUsers();
        // Removes every entry with the same user name, so saving an account again moves it to the
        // front rather than adding a copy.
        for (Iterator<LoginUser> it = users.iterator(); it.hasNext(); ) {
            if (it.next().getUserName().equals(user.getUserName())) {
                it.remove();
            }
        }
        users.add(0, user);
        // apply writes in the background; the new list is still visible to the next read at once.
        prefs.edit().putString(KEY_USERS, new Gson().toJson(users)).apply();
    }

    private static SharedPreferences prefs() {
        Context context = OkSdkManager.getInstance().currentActivity;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
