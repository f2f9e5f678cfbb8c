/*
 * Adapts an RxJava Subscriber to the two-method ResponseListener: each emitted item goes to
 * onSuccess, an error goes to onFailure with its message. The dialog is built in the constructor,
 * shown in onStart and dismissed on error or completion. With no live Activity, nothing is shown.
 */
package com.EldaLio.data.net.callback;

import android.app.Activity;
import android.content.Context;

import com.EldaLio.utils.ResourceUtils;
import com.EldaLio.wight.Loading.LoadingDialog;

import rx.Subscriber;

/**
 * Hands one request's data or error to its listener, with a loading dialog while it runs when asked
 * for and the context is an Activity.
 */
public class ApiCallback<T> extends Subscriber<T> {

    private final ResponseListener<T> listener;
    private LoadingDialog loadingDialog;

    public ApiCallback(boolean showLoading, Context context, ResponseListener<T> listener) {
        this.listener = listener;
        // Checked once, at construction; a page that finishes later still gets its dialog shown in
        // onStart.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                    .setTheme(ResourceUtils.getId(context, "OkGame_Dialog_theme", "style"))
                    .build();
        }
    }

    @Override
    public void onStart() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        // The dialog stays up after onNext and closes only in onCompleted or onError.
        listener.onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        // Only the message reaches the listener, and it is null for a Throwable built without one.
        listener.onFailure(e.getMessage());
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    private void dismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
