/*
 * Holds the current user's info. To refresh it, an empty params object is posted to
 * /index/user/info on an IO thread and the reply is handled on the main thread. A reply whose
 * ServerNo is SN000 replaces userInfo with ResultData. Any other code, or a network error, is
 * shown as a toast through UrlUtils.handleError in the given context.
 */
package com.cynezo.yuekan.user;

import android.content.Context;

import com.cynezo.yuekan.common.util.JsonUtils;
import com.cynezo.yuekan.net.ApiClient;
import com.cynezo.yuekan.net.UrlUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 当前用户
 */
public class Account {

    private final Context appContext;
    private JSONObject userInfo;

    public Account(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * 刷新余额
     */
    public void refreshBalance() {
        // The balance comes with the user info, so this refreshes the whole user info using the
        // application context.
        refreshUserInfo(appContext);
    }

    /**
     * 刷新用户信息（含余额）
     */
    public void refreshUserInfo(final Context context) {
        String path = "/index/user/info";
        ApiClient.getInstance().post(path, ApiClient.buildParams(path,
                ApiClient.encodeParams(JsonUtils.create()))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override public void onSubscribe(Disposable d) {
                    }

                    @Override public void onNext(String response) {
                        JSONObject json = JsonUtils.parse(response);
                        String serverNo = JsonUtils.getString(json, "ServerNo");
                        // The constant is compared first, so the check tolerates null. A body that
                        // cannot be parsed yields an empty ServerNo, and the toast then shows an
                        // empty code.
                        if (!"SN000".equals(serverNo)) {
                            UrlUtils.handleError(context, serverNo);
                            return;
                        }
                        // If ResultData is missing or is not an object, userInfo becomes null.
                        userInfo = JsonUtils.getJSONObject(json, "ResultData");
                    }

                    @Override public void onError(Throwable e) {
                        UrlUtils.handleError(context, e.getMessage());
                    }

                    @Override public void onComplete() {
                    }
                });
    }
}
