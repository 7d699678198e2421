/*
 * Keeps login data, city code, push alias flag, user id and phone number in the application's
 * default SharedPreferences behind a lazily created single instance. Each save writes one key and
 * commits synchronously, and each getter reads that key back with a fixed default. The login map
 * is stored as JSON text through JsonUtils and parsed back into a map on read.
 */
package com.seltevel.cctong.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.base.BaseApplication;

import java.util.Map;

/**
 * Function :全局变量
 */

public class GlobalData {
    private static GlobalData mInstance;
    private final BaseApplication mApplication;

    private GlobalData() {
        // Holds the application instance rather than an activity, so the shared instance can
        // outlive any screen.
        mApplication = BaseApplication.getInstance();
    }

    /**
     * Created on first call and returned unchanged afterwards.
     */
    public static GlobalData getInstance() {
        if (mInstance == null)
            mInstance = new GlobalData();
        return mInstance;
    }

    /**
     * 设置登陆返回用户数据
     */
    public void saveLoginMessage(Map<String, Object> loginMap) {
        String loginMessage = JsonUtils.toJson(loginMap);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        // commit writes to storage before returning, so a read right after this call sees the new
        // value.
        prefs.edit()
                .putString("LoginMessage", loginMessage)
                .commit();
    }

    /**
     * 获取登陆返回用户数据
     */
    public Map<String, Object> getLoginMessage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        String s = prefs.getString("LoginMessage", "");
        // The TypeToken keeps the generic map type that erasure would otherwise lose. Gson reads
        // untyped JSON numbers as Double, so a stored 12 comes back as 12.0. Text that cannot be
        // parsed yields null.
        Map<String, Object> map = JsonUtils.fromJson(s,
                new TypeToken<Map<String, Object>>() {
                }.getType());
        return map;
    }

    /***
     * 设置城市代码
     */
    public void saveCityCode(String cityCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        prefs.edit()
                .putString("cityCode", cityCode)
                .commit();
    }

    /**
     * 获取城市代码
     */
    public String getCityCode() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getString("cityCode", "");
    }

    /**
     * 推送别名设置码
     */
    public void saveIsSettingAlias(boolean flag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        prefs.edit()
                .putBoolean("jpushSettingName", flag)
                .commit();
    }

    public boolean getIsSettingAlias() {
        // False is returned until saveIsSettingAlias has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getBoolean("jpushSettingName", false);
    }

    /***
     * 设置用户ID
     */
    public void saveUserId(String userId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        prefs.edit()
                .putString("userId", userId)
                .commit();
    }

    public String getUserId() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getString("userId", "");
    }

    /***
     * 设置登录手机号码
     */
    public void savePhone(String phone) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApplication);
        prefs.edit()
                .putString("phone", phone)
                .commit();
    }

    public String getPhone() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication).getString("phone", "");
    }

}
