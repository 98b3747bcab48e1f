/*
 * Gathers ready-made ways to turn a byte array into a string behind the single encode method:
 * standard Base64, URL-safe Base64, UTF-8 text and hex. Callers pick one by constant name, and no
 * constant keeps any state.
 */
package app.codec;

import android.util.Base64;

import com.huawei.wisesecurity.kfs.exception.CodecException;

import java.nio.charset.StandardCharsets;

import util.HexUtils;

public interface ByteEncoder {

    /**
     * 编码
     * @param data 要编码的数据
     * @return 编码后的字符串
     * @throws CodecException 编码异常
     */
    String encode(byte[] data) throws CodecException;

    ByteEncoder BASE64_NO_WRAP = new ByteEncoder() {
        @Override
        public String encode(byte[] data) throws CodecException {
            // NO_WRAP keeps the output on one line; without it Android inserts a newline every 76
            // characters.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    };

    ByteEncoder BASE64_URL_SAFE_NO_WRAP = new ByteEncoder() {
        @Override
        public String encode(byte[] data) throws CodecException {
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
        }
    };

    ByteEncoder UTF8 = new ByteEncoder() {
        @Override
        public String encode(byte[] data) throws CodecException {
            return new String(data, StandardCharsets.UTF_8);
        }
    };

    ByteEncoder HEX = new ByteEncoder() {
        @Override
        public String encode(byte[] data) throws CodecException {
            // Null input yields null here instead of reaching HexUtils.
            if (data == null) {
                return null;
            }
            return HexUtils.encode(data, false);
        }
    };
}
