package http2

import http2.a_2
import http2.b_2
import gi.e_2
import java.io.IOException

interface Http2Listener {

    fun rstStream(streamId: Int, errorCode: a_2)

    fun onRequestHeaders(streamId: Int, requestHeaders: List<b_2>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<b_2>, last: Boolean): Boolean

    @Throws(IOException::class)
    fun onData(streamId: Int, source: e_2, byteCount: Int, last: Boolean): Boolean

    companion object Defaults {

        /**
         * Accepts every stream and drops everything it is sent, returning true from each callback.
         */
        private class NoOpListener : Http2Listener {
            override fun rstStream(streamId: Int, errorCode: a_2) {
            }

            override fun onRequestHeaders(streamId: Int, requestHeaders: List<b_2>): Boolean = true

            override fun onResponseHeaders(streamId: Int, responseHeaders: List<b_2>, last: Boolean): Boolean = true

            override fun onData(streamId: Int, source: e_2, byteCount: Int, last: Boolean): Boolean {
                // The body must still be read off the source even though it is discarded, so later
                // reads start after it.
                source.skip(byteCount.toLong())
                return true
            }

        }

        @JvmField
        val noOp: Http2Listener = NoOpListener()
    }
}
