/*
 * Checks ApiUtils by undoing its work. The signed query is Base64 holding a 16-byte IV followed by
 * AES-CBC ciphertext under the MD5 of the key, and it must decrypt to the sorted, form-encoded
 * parameters plus a sign. readStream and stripBom are checked on normal and on broken input.
 */
package com.EldaLio.net.api;

import static org.junit.Assert.assertEquals;

import com.EldaLio.config.AppConfig;
import com.EldaLio.utils.HashUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUtilsTest {

    @Test
    public void signedQueryDecryptsToTheSortedQueryWithItsSign() throws Exception {
        // A HashMap keeps no order, so the expected a-before-b result shows that buildSignedQuery
        // sorts the keys itself.
        HashMap<String, Object> params = new HashMap<>();
        params.put("b", 2);
        params.put("a", "x y");
        byte[] data = Base64.getDecoder().decode(ApiUtils.buildSignedQuery(params, "the key"));

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(MessageDigest.getInstance("MD5").digest("the key".getBytes(StandardCharsets.UTF_8)), "AES"),
                new IvParameterSpec(data, 0, 16));
        // The ciphertext is everything after the first 16 bytes. For example, a 48-byte payload
        // gives 16 IV bytes and 32 cipher bytes, a whole number of AES blocks.
        String query = new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);

        // The space is form-encoded as a plus in the query. The sign, however, hashes the raw
        // values in key order, "x y" then 2, followed by appSecret rather than the key passed in.
        assertEquals("a=x+y&b=2&sign=" + HashUtils.hash("x y2" + AppConfig.appSecret), query);
    }

    @Test
    public void readStreamJoinsLinesAndGivesNothingOnAnError() {
        assertEquals("ab", ApiUtils.readStream(new ByteArrayInputStream("a\nb\n".getBytes(StandardCharsets.UTF_8))));
        // Returns three bytes and then fails, so partial data read before the error must not show
        // up in the result.
        InputStream broken = new InputStream() {
            private int left = 3;

            @Override
            public int read() throws IOException {
                if (left-- > 0) {
                    return 'a';
                }
                throw new IOException("cut");
            }
        };
        assertEquals("", ApiUtils.readStream(broken));
    }

    @Test
    public void stripBomRemovesOneLeadingBom() {
        // Only one leading BOM is removed, and a BOM that is not at the start stays.
        assertEquals("\uFEFFx", ApiUtils.stripBom("\uFEFF\uFEFFx"));
        assertEquals("x\uFEFF", ApiUtils.stripBom("x\uFEFF"));
    }
}
