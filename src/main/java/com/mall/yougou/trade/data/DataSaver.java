/*
 * Stores login state, account settings, search history and a first-run flag in one private
 * SharedPreferences file whose name comes from a string resource. Each save writes one key through
 * apply(), which writes to disk asynchronously, and the matching getter reads that same key back
 * with its own default. The profile is stored as Gson JSON and the search history as one
 * comma-joined string.
 */
package com.mall.yougou.trade.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mall.yougou.trade.R;
import com.mall.yougou.trade.model.UserInfoBean;
import com.mall.yougou.trade.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSaver {

    private SharedPreferences preferences = null;

    private DataSaver() {
    }

    private DataSaver(Context context) {
        preferences = context.getSharedPreferences(context.getString(R.string.shared_preferences_setting),
            Context.MODE_PRIVATE);
    }

    public static DataSaver sharedPreferencesUtil = null;

    /**
     * Returns a DataSaver over the given context's preferences file; since every read and write
     * goes through that file, any two instances see the same data.
     */
    public static DataSaver getInstance(Context context) {
        if (sharedPreferencesUtil == null) {
            sharedPreferencesUtil = new DataSaver(context);
        }

        return new DataSaver(context);
    }

    public void saveUserToken(String token) {
        preferences.edit().putString("token", token).apply();
    }

    public String getUserToken() {
        return preferences.getString("token", "");
    }

    public void saveUserInfo(UserInfoBean userInfo) {
        if (userInfo == null) {
            // Putting null removes the key, so a later getUserInfo falls back to an empty bean.
            preferences.edit().putString("user_info", null).apply();
            return;
        }
        preferences.edit().putString("user_info", Tools.gson().toJson(userInfo)).apply();
    }

    /**
     * Returns an empty bean when nothing is stored, but null when the stored text fails to parse,
     * so callers must handle both.
     */
    public UserInfoBean getUserInfo() {
        String json = preferences.getString("user_info", null);
        if (TextUtils.isEmpty(json)) {
            return new UserInfoBean();
        }
        Gson gson = new Gson();
        UserInfoBean userInfoBean = null;
        try {
            userInfoBean = gson.fromJson(json, UserInfoBean.class);
        } catch (Exception ignored) {
        }
        return userInfoBean;
    }

    public void saveAccountRemember(boolean remember) {
        preferences.edit().putBoolean("account_remember", remember).apply();
    }

    public boolean getAccountRemember() {
        // Defaults to true, so the account counts as remembered until false is saved.
        return preferences.getBoolean("account_remember", true);
    }

    public void saveLastPhone(String phone) {
        preferences.edit().putString("last_phone", phone).apply();
    }

    public void saveLastPassword(String password) {
        preferences.edit().putString("last_password", password).apply();
    }

    public String getLastPhone() {
        return preferences.getString("last_phone", "");
    }

    public String getLastPassword() {
        return preferences.getString("last_password", "");
    }

    /**
     * Joins entries with commas in list order, so ["a","b"] is stored as "a,b"; a null or empty
     * list stores an empty string.
     */
    public void saveSearchHistory(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(s);
            }
        }
        preferences.edit().putString("search_history", builder.toString()).apply();
    }

    /**
     * Splits on commas into a mutable list, and returns null rather than an empty list when
     * nothing was stored.
     */
    public List<String> getSearchHistory() {
        String searchHistory = preferences.getString("search_history", "");
        if (TextUtils.isEmpty(searchHistory)) {
            return null;
        }

        String[] strings = searchHistory.split(",");
        List<String> list = new ArrayList<>();
        Collections.addAll(list, strings);
        return list;
    }

    public void saveFirst(boolean isFirst) {
        preferences.edit().putBoolean("is_first", isFirst).apply();
    }

    public boolean getFirst() {
        // True until saveFirst(false) is called.
        return preferences.getBoolean("is_first", true);
    }
}
