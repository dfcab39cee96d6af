/*
 * Application subclass that stores itself and a single Account in static fields during onCreate,
 * so static helpers can show toasts and any code can reach the account.
 */
package com.cynezo.yuekan;

import android.app.Application;
import android.widget.Toast;

import com.cynezo.yuekan.user.Account;

/**
 * 应用
 */
public class YueKan extends Application {

    private static YueKan instance;
    private static Account account;

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        account = new Account(this);
    }

    /**
     * 提示，type: 1成功 2提示 3失败
     */
    public static void showToast(int type, String msg) {
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }

    public static Account getAccount() {
        return account;
    }
}
