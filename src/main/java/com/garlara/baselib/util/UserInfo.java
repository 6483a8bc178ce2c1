/*
 * Reads and writes the signed-in user's fields in app preferences through PreferenceUtils and
 * AppGlobals.context. Logged-in state depends only on whether a stored token is non-empty.
 */
package com.garlara.baselib.util;

import android.text.TextUtils;

import com.garlara.baselib.config.AppGlobals;
import com.garlara.baselib.model.FileInfo;

public class UserInfo {
    public static String getClientId() {
        return PreferenceUtils.getString(AppGlobals.context, "client_id", "");
    }

    public static int getVipStatus() {
        return PreferenceUtils.getInt2(AppGlobals.context, "isvip", 0);
    }

    public static String getPhone() {
        return PreferenceUtils.getString(AppGlobals.context, "phone", "");
    }

    public static String getToken() {
        return PreferenceUtils.getString(AppGlobals.context, "token", "");
    }

    public static boolean isLoggedIn() {
        // The "" default for a missing token counts as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    public static void logout() {
        PreferenceUtils.clearPreferences(AppGlobals.context);
    }

    public static void saveClientId() {
        // The client id is copied from AppGlobals.cachePath.
        PreferenceUtils.setString(AppGlobals.context, "client_id", AppGlobals.cachePath);
    }

    public static void saveLogin(FileInfo fileInfo, String phone) {
        // The token is taken from fileInfo.filePath and the VIP status from fileInfo.fileSize; the
        // phone is stored as given.
        PreferenceUtils.setString(AppGlobals.context, "token", fileInfo.filePath);
        PreferenceUtils.setInt(AppGlobals.context, "isvip", fileInfo.fileSize);
        PreferenceUtils.setString(AppGlobals.context, "phone", phone);
    }
}
