/*
 * Retrofit service with two calls: a form POST to any URL whose answer comes back as an Observable
 * of BaseResponse of String, and a GET returning a raw body.
 */
package com.EldaLio.net.api;

import com.EldaLio.data.model.BaseResponse;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;
import rx.Observable;

public interface ApiService {

    /** Posts the form fields from ParamBuilder.build to the request's URL. */
    @FormUrlEncoded
    @POST
    Observable<BaseResponse<String>> request(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Returns the body unconverted, as a Call to be run by the caller.
     */
    @GET
    Call<ResponseBody> download(@Url String url);
}
