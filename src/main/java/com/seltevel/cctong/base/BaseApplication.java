/*
 * Keeps a static reference to the running Application, set in onCreate, so code without a Context
 * can reach it through getInstance.
 */
package com.seltevel.cctong.base;

import android.app.Application;

/**
 * 应用入口, 保存全局的 Application 实例
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /**
     * Returns null if called before onCreate has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
