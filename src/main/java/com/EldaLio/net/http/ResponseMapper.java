package com.EldaLio.net.http;

import com.EldaLio.data.model.BaseResponse;

import rx.Observable;
import rx.functions.Func1;

/**
 * Code 0 gives the response's data text; any other code ends in an error carrying the server's
 * message.
 */
public class ResponseMapper implements Func1<BaseResponse<String>, Observable<String>> {

    public static ResponseMapper create() {
        return new ResponseMapper();
    }

    @Override
    public Observable<String> call(BaseResponse<String> response) {
        if (response.getCode() == 0) {
            return Observable.just(response.getData());
        }
        return Observable.error(new RuntimeException(response.getMessage()));
    }
}
