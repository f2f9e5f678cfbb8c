/*
 * Creates a payment order on the server from a signed query, then opens the returned pay URL in a
 * viewer. It stores the order id and a paying flag in AppConfig and asks OkSdkManager to schedule
 * an order check. The request uses the Activity passed to pay, while the callback shows toasts and
 * starts the page on the Activity given to the constructor.
 */
package com.EldaLio.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.EldaLio.common.PaymentInfo;
import com.EldaLio.config.AppConfig;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.net.api.ApiClient;
import com.EldaLio.net.api.ApiUtils;
import com.EldaLio.sdk.OkSdkManager;
import com.EldaLio.user.UserManager;
import com.EldaLio.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the order on the server, opens its payment page and has OkSdkManager poll the order
 * until it is paid.
 */
public class PayManager {

    private final Activity activity;

    public PayManager(Activity activity) {
        this.activity = activity;
    }

    public void pay(Activity a, PaymentInfo payInfo) {
        String userCode = UserManager.getInstance().getUser().getUid();
        // The signing key is AppConfig.signKey with AppConfig.appKey appended, as one string.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.orderParams(a, payInfo), AppConfig.signKey + AppConfig.appKey);
        ApiClient.getInstance().createOrder(query, userCode, new ApiCallback<String>(true, a, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject order = new JSONObject(response);
                    // orderId and the paying flag are set in shared AppConfig fields before
                    // scheduleOrderCheck is called.
                    AppConfig.payOrderId = order.getString("orderId");
                    AppConfig.isPaying = true;
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(order.getString("payUrl"))));
                    OkSdkManager.getInstance().scheduleOrderCheck();
                } catch (JSONException e) {
                    // Reached when the response is not JSON or lacks a field; because payUrl is
                    // read after the two fields are set, a missing payUrl leaves payOrderId and
                    // isPaying set without opening a page.
                    ToastUtil.show(activity, "订单创建失败");
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activity, msg);
            }
        }));
    }
}
