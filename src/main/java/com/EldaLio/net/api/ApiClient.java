/*
 * Sends every app API request through one lazily created singleton that owns a Retrofit service.
 * Each request method turns a numbered entry from RequestTypes into a URL, wraps the caller's
 * query and the app id with ParamBuilder, and hands the resulting Observable to
 * subscribeDebounced. subscribeDebounced runs the call on an IO thread and delivers strings mapped
 * by ResponseMapper to the caller's Subscriber on the Android main thread. fetchProfile uses a
 * client with longer read and write timeouts, and downloadShareImage uses a plain callback-based
 * client to fetch an image as a Bitmap while a loading dialog is shown. The singleton, its service
 * and its single-thread callback executor are shared by all callers.
 */
package com.EldaLio.net.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.EldaLio.config.AppConfig;
import com.EldaLio.net.RequestTypes;
import com.EldaLio.data.params.ParamBuilder;
import com.EldaLio.net.http.ResponseMapper;
import com.EldaLio.net.http.converter.JsonConverter;
import com.EldaLio.data.model.BaseResponse;
import com.EldaLio.utils.LogUtil;
import com.EldaLio.utils.ResourceUtils;
import com.EldaLio.wight.Loading.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiClient {

    /**
     * Marked volatile so that a thread reading it outside the lock in getInstance sees a fully
     * built client, not a partly constructed one.
     */
    private static volatile ApiClient instance = null;
    /**
     * Built once in the constructor against createRetrofit's short-timeout client, and reused by
     * each request method that doesn't build its own service.
     */
    private ApiService service;
    // Retrofit delivers raw-download callbacks on this one single-thread pool, shared by every
    // callback retrofit, instead of the Android main thread.
    private final ExecutorService callbackExecutor = Executors.newFixedThreadPool(1);

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating a client. Creation is
     * lazy, on the first call.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance; the ApiService proxy is created once here
     * and kept in the field.
     */
    private ApiClient() {
        // This shared service is used by every request method except fetchProfile, which builds its
        // own.
        service = createRetrofit().create(ApiService.class);
    }

    /**
     * 构建 Retrofit 实例
     */
    private Retrofit createRetrofit() {
        // Each request through this client passes HeaderInterceptor first. Connects may take 15
        // seconds and reads and writes 10 each, and OkHttp retries failed connects. JsonConverter
        // decodes bodies, and the RxJava call adapter lets ApiService methods return Observable,
        // which the request methods rely on.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor());
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(builder.build())
                .addConverterFactory(JsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return retrofitBuilder.build();
    }

    /**
     * RxJava 1.x 通用订阅辅助
     */
    private Subscription subscribeDebounced(Observable<BaseResponse<String>> observable,
                                            Subscriber<String> subscriber) {
        // A Retrofit Observable emits one response and then completes, and debounce releases its
        // pending item on completion, so the 1000 ms window does not hold back a single response.
        // subscribeOn puts the network call on an IO thread. Because observeOn comes before
        // flatMap, ResponseMapper and then the subscriber both run on the main thread.
        // unsubscribeOn runs the unsubscribe work of the returned Subscription on the IO
        // scheduler.
        return observable.debounce(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(ResponseMapper.create())
                .subscribe(subscriber);
    }

    /**
     * Every request method follows one pattern. The number given to getUrl picks the request URL,
     * and ParamBuilder receives the app id, the signed query and the fixed "3.4". No two methods
     * share a getUrl number, and changing "3.4" means changing it in every method.
     */
    public Subscription requestVerifyCode(String query, Subscriber<String> subscriber) {
        // getUrl(1) selects this request's endpoint. The Observable is cold, so nothing is sent
        // until subscribeDebounced subscribes to it.
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(1),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        // The Subscription returned here is the caller's handle to stop delivery, for example when
        // a screen closes. Every request method returns it the same way.
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchList(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(2),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription resetPassword(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(4),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchRank(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(10),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchNotice(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(11),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchBanner(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(23),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * This and the other two-value methods pass the user's uid to ParamBuilder as a fourth argument
     * after "3.4".
     */
    public Subscription login(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(9),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription register(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(8),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription changePassword(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(7),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription updateAccount(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(6),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadServerList(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(12),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadServerRoleList(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(15),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription receiveGiftBag(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(13),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription updateServerInfo(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(14),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchCommentPage(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(16),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchCommentDetail(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(17),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchLikeStatus(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(18),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchLikeCount(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(19),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchShareCount(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(20),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription createOrder(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(22),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription submitExtraData(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(24),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * fetchSplash and initSdk below send no uid, the same as the first group of methods.
     */
    public Subscription fetchSplash(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(25),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription initSdk(String query, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(28),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * Same setup as createRetrofit, including HeaderInterceptor and both factories, but reads and
     * writes may each take 60 seconds instead of 10. Each call builds a fresh OkHttpClient and
     * Retrofit, and nothing is cached.
     */
    public Retrofit createLongTimeoutRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HeaderInterceptor());
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(builder.build())
                .addConverterFactory(JsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        return retrofitBuilder.build();
    }

    public Subscription fetchProfile(String query, Subscriber<String> subscriber) {
        // The local service shadows the field, so only this request goes through the 60-second
        // client. A new client and service are built on every call.
        ApiService service = createLongTimeoutRetrofit().create(ApiService.class);

        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(27),
                ParamBuilder.build(AppConfig.appId, query, "3.4"));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * Uses the shared 10-second service, unlike fetchProfile just above.
     */
    public Subscription fetchFeedback(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(26),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * Builds a client for raw downloads with no HeaderInterceptor and only the 15-second connect
     * timeout set, so reads and writes keep OkHttp's defaults. With no converter or call adapter
     * added, Retrofit's built-in handling applies, so download returns a Call of ResponseBody.
     * Callbacks for calls made through it run on callbackExecutor's single thread rather than the
     * main thread.
     */
    public Retrofit createCallbackRetrofit() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(builder.build())
                .callbackExecutor(callbackExecutor);
        return retrofitBuilder.build();
    }

    public Subscription loadGiftBagList(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(29),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadGiftBagDetail(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(30),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadRoleInfo(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(31),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchHotWords(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(32),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription fetchRecommend(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(33),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadMyGiftBag(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(34),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadShareUrl(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(35),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription queryOrder(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(36),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadShareInfo(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(37),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription loadPublicAccountPic(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(38),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    public Subscription recordShare(String query, String uid, Subscriber<String> subscriber) {
        Observable<BaseResponse<String>> observable = service.request(
                RequestTypes.getInstance().getUrl(39),
                ParamBuilder.build(AppConfig.appId, query, "3.4", uid));
        return subscribeDebounced(observable, subscriber);
    }

    /**
     * Downloads the image at url and decodes it into a Bitmap. The call is asynchronous and
     * returns at once, and the result arrives through callback on callbackExecutor's thread, not
     * the main thread. A null activity skips the loading dialog, and with a null callback the
     * result is dropped.
     */
    public void downloadShareImage(Activity activity, String url, final BitmapCallback callback) {
        LoadingDialog loadingDialog = null;
        // The dialog theme is looked up by resource name and type at run time, and tapping outside
        // the dialog does not close it.
        if (activity != null) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity)
                    .setTheme(ResourceUtils.getId(activity, "OkGame_Dialog_theme", "style"))
                    .build();
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        // Built per call, so each download gets its own client; all share one callback executor.
        ApiService api = createCallbackRetrofit().create(ApiService.class);
        // Creating the Call sends nothing; the request starts only at enqueue below, after the
        // dialog is shown.
        final Call<ResponseBody> call = api.download(url);

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // Copied into a final local so the anonymous callback can read it; loadingDialog itself is
        // reassigned, so it cannot be captured.
        final LoadingDialog finalLoadingDialog = loadingDialog;
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // isSuccessful is true for HTTP codes 200 to 299. Other codes go to the error
                // branch with the server's status message.
                if (response.isSuccessful()) {
                    // decodeStream returns null when the bytes are not an image it can decode, and
                    // that case is reported through onError just like an HTTP error.
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    if (bitmap != null) {
                        if (callback != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    } else {
                        if (callback != null) {
                            // The error text is built from response.message(), the HTTP status
                            // reason phrase, not from the body.
                            callback.onError("获取分享图片失败,msg = " + response.message());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("获取分享图片失败,msg = " + response.message());
                    }
                }
                // The dialog is dismissed after the callback has run, on each path through
                // onResponse.
                if (finalLoadingDialog != null) {
                    finalLoadingDialog.dismiss();
                }
                // Closing the body releases the underlying connection. For non-2xx responses
                // Retrofit leaves body() null, so this closes only successful bodies.
                if (response.body() != null) {
                    response.body().close();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onFailure covers the case where no response arrived at all, such as a network
                // error or timeout. Here the dialog is dismissed before the callback, the reverse
                // of onResponse.
                LogUtil.error("RetrofitUtil -> 下载图片失败。");
                if (finalLoadingDialog != null) {
                    finalLoadingDialog.dismiss();
                }
                // t.getMessage() can be null, which string concatenation renders as the text null.
                if (callback != null) {
                    callback.onError("获取分享图片失败,msg = " + t.getMessage());
                }
                call.cancel();
            }
        });
    }

    /**
     * For each download with a non-null callback, exactly one of these two methods is called, on
     * callbackExecutor's thread.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);

        void onError(String error);
    }
}
