// Stand-in for Huawei HMS security kit (com.huawei.wisesecurity.kfs.exception, not served): the
// checked exception thrown by the encoders/decoders in app/codec (ByteEncoder, StringDecoder).
package com.huawei.wisesecurity.kfs.exception;

public class CodecException extends Exception {

    public CodecException(String message) {
        super(message);
    }
}
