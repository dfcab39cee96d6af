/*
 * Base for activities whose whole content is one BaseWebView. onCreate runs initView before
 * initData, so webView and context are set by the time a subclass's initData runs; subclasses
 * supply initData and loadPage. One progress dialog, created on first use, is shared by
 * showLoading and dismissLoading. Rx subscriptions registered through addDisposable are all
 * disposed in onDestroy.
 */
package com.cynezo.yuekan.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页页面基类
 */
public abstract class BaseWebViewActivity extends Activity {

    protected Context context;
    protected BaseWebView webView;
    private ProgressDialog loadingDialog;
    private final List<Disposable> disposables = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initData();
    }

    protected void initView() {
        webView = new BaseWebView(this);
        setContentView(webView);
    }

    protected abstract void initData();

    protected abstract void loadPage();

    protected void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * Call only after showLoading, which is what creates the dialog.
     */
    protected void dismissLoading() {
        loadingDialog.dismiss();
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override protected void onDestroy() {
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
