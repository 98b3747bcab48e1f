/*
 * Turns a string back into bytes through one decode method, with HEX, two Base64 and UTF-8
 * constants chosen by name. The two Base64 decoders wrap any failure, such as Android's
 * IllegalArgumentException on malformed input, in a CodecException carrying the cause's message.
 * HEX and UTF8 let their errors pass through unchanged.
 */
package app.codec;

import android.util.Base64;

import com.huawei.wisesecurity.kfs.exception.CodecException;

import java.nio.charset.StandardCharsets;

import util.HexUtils;

public interface StringDecoder {

    /**
     * 解码
     * @param encodeStr 要解码的字符串
     * @return 解码后的数据
     * @throws CodecException 解码异常
     */
    byte[] decode(String encodeStr) throws CodecException;

    StringDecoder HEX = new StringDecoder() {
        @Override
        public byte[] decode(String encodeStr) throws CodecException {
            return HexUtils.decode(encodeStr);
        }
    };

    StringDecoder BASE64_DEFAULT = new StringDecoder() {
        @Override
        public byte[] decode(String encodeStr) throws CodecException {
            byte[] bytes;
            try {
                bytes = Base64.decode(encodeStr, Base64.DEFAULT);
            } catch(Exception ex) {
                throw new CodecException("Base64 decode fail : " + ex.getMessage());
            }
            return bytes;
        }
    };

    StringDecoder BASE64_URL_SAFE = new StringDecoder() {
        @Override
        public byte[] decode(String encodeStr) throws CodecException {
            byte[] bytes;
            try {
                // URL_SAFE reads '-' and '_' where standard Base64 has '+' and '/', so it accepts
                // the output of ByteEncoder.BASE64_URL_SAFE_NO_WRAP.
                bytes = Base64.decode(encodeStr, Base64.URL_SAFE);
            } catch(Exception ex) {
                throw new CodecException("Base64 decode fail : " + ex.getMessage());
            }
            return bytes;
        }
    };

    StringDecoder UTF8 = new StringDecoder() {
        @Override
        public byte[] decode(String encodeStr) throws CodecException {
            // A null string throws NullPointerException here, not CodecException.
            return encodeStr.getBytes(StandardCharsets.UTF_8);
        }
    };
}
