/*
 * Retrofit converter factory whose body converter ignores the requested type and reads any body
 * into a BaseResponse of String. A missing code becomes -1 and a missing message becomes empty.
 */
package com.EldaLio.net.http.converter;

import com.EldaLio.data.model.BaseResponse;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body {"code":..,"message":..,"data":..} into BaseResponse&lt;String&gt;, keeping
 * data as its JSON text for the caller to parse.
 */
public class JsonConverter extends Converter.Factory {

    public static JsonConverter create() {
        return new JsonConverter();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new Converter<ResponseBody, BaseResponse<String>>() {
            @Override
            public BaseResponse<String> convert(ResponseBody body) throws java.io.IOException {
                try {
                    // A body that is not a JSON object makes Gson throw here; the body is still
                    // closed.
                    JsonObject json = JsonParser.parseString(body.string()).getAsJsonObject();
                    BaseResponse<String> response = new BaseResponse<>();
                    // A missing code becomes -1, which ResponseMapper, wanting 0, turns into an
                    // error.
                    response.setCode(json.has("code") ? json.get("code").getAsInt() : -1);
                    response.setMessage(json.has("message") ? json.get("message").getAsString() : "");
                    JsonElement data = json.get("data");
                    if (data != null && !data.isJsonNull()) {
                        // A primitive gives its plain value, e.g. "abc" without quotes or 5 as
                        // "5"; an object or array keeps its JSON text; absent or null data leaves
                        // data unset.
                        response.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
                    }
                    return response;
                } finally {
                    // Closes the body whether parsing succeeds or throws.
                    body.close();
                }
            }
        };
    }
}
