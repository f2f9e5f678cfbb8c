/*
 * Helpers for building and reading request data. buildSignedQuery sorts the parameters, signs
 * their values with the app secret and encrypts the resulting query string. readStream and
 * stripBom turn a response stream into text and drop a leading byte-order mark.
 */
package com.EldaLio.net.api;

import com.EldaLio.config.AppConfig;
import com.EldaLio.utils.HashUtils;
import com.EldaLio.util.crypto.Crypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

public class ApiUtils {

    /**
     * 按键排序拼接参数，追加签名后加密，失败时返回 null
     */
    public static String buildSignedQuery(HashMap<String, Object> params, String encryptKey) {
        // Keys sort in natural String order. The signature input joins the raw values without
        // keys, then appends AppConfig.appSecret, while the query URL-encodes each value. Example:
        // {b=2, a="x y"} signs "x y2"+secret and encrypts "a=x+y&b=2&sign=<hash>" with the
        // encryptKey argument.
        Object[] keys = params.keySet().toArray();
        // Sorting gives the same order for the same keys every time, so the signature does not
        // depend on HashMap's iteration order.
        Arrays.sort(keys);
        StringBuilder signText = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (Object key : keys) {
            String value = null;
            try {
                // String.valueOf turns a null map value into the text "null", which is both signed
                // and sent.
                value = String.valueOf(params.get(key));
                if (value == null) {
                    value = "null";
                }
                query.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
                signText.append(value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // With an empty map, the signature covers only the secret and the query is just the sign
        // pair.
        signText.append(AppConfig.appSecret);
        String sign = HashUtils.hash(signText.toString());
        try {
            query.append("sign").append("=").append(URLEncoder.encode(sign, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Any failure in Crypto.encrypt is printed and the method returns null, so callers must
        // handle a null query.
        String result = null;
        try {
            result = Crypto.encrypt(query.toString().trim(), encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole stream with the platform default charset and joins the lines with no
     * separator, so line breaks are dropped. An IOException is printed and yields an empty string,
     * while other errors close the reader and propagate.
     */
    public static String readStream(InputStream inputStream) {
        String text = "";
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                sb.append(readLine);
            }
            text = sb.toString();
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw th;
        }

        return text;
    }

    /**
     * 去除开头的 BOM 字符
     *
     * @return String
     */
    public static String stripBom(String data) {
        // Only one leading U+FEFF is removed, and a null argument throws NullPointerException.
        if (data.startsWith("\uFEFF")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

}
