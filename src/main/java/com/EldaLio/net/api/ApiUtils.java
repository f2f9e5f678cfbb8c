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
    public static String buildSignedQuery(HashMap<String, Object> hashMap, String appSecret) {
        // Keys sort in natural String order. The signature input joins the raw values without
        // keys, then appends AppConfig.appSecret, while the query URL-encodes each value. Example:
        // {b=2, a="x y"} signs "x y2"+secret and encrypts "a=x+y&b=2&sign=<hash>" with the
        // appSecret argument.
        Object[] keys = hashMap.keySet().toArray();
        Arrays.sort(keys);
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        for (Object key : keys) {
            String str = null;
            try {
                // String.valueOf turns a null value into "null", which is both signed and sent.
                str = String.valueOf(hashMap.get(key));
                if (str == null) {
                    str = "null";
                }
                sb2.append(key).append("=").append(URLEncoder.encode(str, "UTF-8")).append("&");
                sb.append(str);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        sb.append(AppConfig.appSecret);
        String sign = HashUtils.hash(sb.toString());
        try {
            sb2.append("sign").append("=").append(URLEncoder.encode(sign, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        String result = null;
        try {
            result = Crypto.encrypt(sb2.toString().trim(), appSecret);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return result;
    }

    /**
     * Lines are joined without separators, so "a\nb" reads as "ab". The platform default charset
     * is used. On IOException the text read so far is dropped and "" is returned.
     */
    public static String readStream(InputStream inputStream) {
        String str = "";
        BufferedReader bufferedReader = null;
        try {
            StringBuilder sb = new StringBuilder();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                sb.append(readLine);
            }
            str = sb.toString();
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e22) {
                    e22.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e222) {
                    e222.printStackTrace();
                }
            }
            throw th;
        }

        return str;
    }

    /**
     * 去除开头的 BOM 字符
     *
     * @return String
     */
    public static String stripBom(String data) {
        // Removes only one leading U+FEFF. A null argument throws NullPointerException.
        if (data.startsWith("\uFEFF")) {
            return data.substring(1);
        } else {
            return data;
        }
    }

}
