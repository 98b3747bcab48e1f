/*
 * Defines the callbacks an HTTP/2 connection makes for stream resets, request headers, response
 * headers and data frames. It also provides a shared listener that accepts every call and discards
 * incoming data.
 */
package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource
import java.io.IOException

interface Http2Listener {

    fun rstStream(streamId: Int, errorCode: ErrorCode)

    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean

    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean

    companion object Defaults {

        private class NoOpListener : Http2Listener {
            override fun rstStream(streamId: Int, errorCode: ErrorCode) {
            }

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean = true

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean = true

            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Skipping byteCount bytes moves the source past this frame's payload, even though
                // the data is thrown away.
                source.skip(byteCount.toLong())
                return true
            }

        }

        @JvmField
        val noOp: Http2Listener = NoOpListener()
    }
}
