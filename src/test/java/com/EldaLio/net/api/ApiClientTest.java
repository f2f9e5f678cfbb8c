/*
 * Drives the singleton ApiClient against the stub server and checks what its callbacks deliver.
 * One test signs the init parameters first with the app's key and then with a wrong one, and
 * expects the parsed success message or the server's refusal. The other requests a share image
 * that exists and one that does not, and expects a bitmap or an error. Results go into atomic
 * references, because await reads them while the callbacks may fire on another thread.
 */
package com.EldaLio.net.api;

import static com.EldaLio.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.EldaLio.SdkTestSupport;
import com.EldaLio.config.AppConfig;
import com.EldaLio.data.net.callback.ApiCallback;
import com.EldaLio.data.net.callback.ResponseListener;
import com.EldaLio.data.params.ParamBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Every callback built by the helper below writes into these two references, so a later
     * request overwrites the result of an earlier one.
     */
    private final AtomicReference<String> data = new AtomicReference<>();
    private final AtomicReference<String> failure = new AtomicReference<>();

    /**
     * Each call builds a new callback, but all of them share the fields above, which is why the
     * second half of each test reads the other field.
     */
    private ApiCallback<String> callback(Activity game) {
        return new ApiCallback<>(false, game, new ResponseListener<String>() {
            @Override
            public void onSuccess(String response) {
                data.set(response);
            }

            @Override
            public void onFailure(String msg) {
                failure.set(msg);
            }
        });
    }

    @Test
    public void fetchGivesTheEndpointsDataOrTheServersRefusal() throws Exception {
        Activity game = SdkTestSupport.game();
        // The signing key is the app key followed by the sign key. The forged query below replaces
        // exactly this concatenation with a wrong string.
        String query = ApiUtils.buildSignedQuery(ParamBuilder.initParams(game), AppConfig.appKey + AppConfig.signKey);
        ApiClient.getInstance().initSdk(query, callback(game));
        assertEquals("初始化成功", new JSONObject(await(data::get)).getString("message"));

        // The server does not know this key, so only failure gets set. data still holds the first
        // answer, which is why this check reads failure.
        String forged = ApiUtils.buildSignedQuery(ParamBuilder.initParams(game), "not the app's key");
        ApiClient.getInstance().initSdk(forged, callback(game));
        assertEquals("签名校验失败", await(failure::get));
    }

    @Test
    public void downloadShareImageGivesABitmapOrAnError() {
        AtomicReference<Bitmap> bitmap = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        ApiClient.BitmapCallback callback = new ApiClient.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap loaded) {
                threads.add(Thread.currentThread());
                bitmap.set(loaded);
            }

            @Override
            public void onError(String msg) {
                threads.add(Thread.currentThread());
                error.set(msg);
            }
        };
        // Called before the downloads so that the stub server answers the image paths under
        // baseUrl.
        SdkTestSupport.server();
        // A null first argument is accepted here, and the result arrives only through the
        // callback.
        ApiClient.getInstance().downloadShareImage(null, AppConfig.baseUrl + "img/share.png", callback);
        assertNotNull(await(bitmap::get));

        // The server has no image at this path. Only the start of the error text is fixed, so any
        // detail that follows the prefix is allowed.
        ApiClient.getInstance().downloadShareImage(null, AppConfig.baseUrl + "img/none.png", callback);
        assertTrue(await(error::get).startsWith("获取分享图片失败"));
        // Both downloads answer on the one callback thread, not on a new pool's thread each.
        assertSame(threads.get(0), threads.get(1));
    }
}
