/*
 * Writes a list of History records as a single JSON array to an already open file stream, using
 * Moshi with a Joda DateTime adapter registered. The buffered sink is flushed but never closed, so
 * the caller owns the stream and must close it; write failures surface as IOException.
 */
package app.history

import app.network.DateTimeAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.io.FileOutputStream
import java.io.IOException
import okio.buffer
import okio.sink
import org.joda.time.DateTime
import se.pelnoto.beer.app.history.History

object HistoryExporter {

    @Throws(IOException::class)
    fun writeJson(histories: List<History>, fileWriter: FileOutputStream) {

        val moshi = Moshi.Builder()
            .add(DateTime::class.java, DateTimeAdapter())
            .build()
        val type = Types.newParameterizedType(List::class.java, History::class.java)
        val adapter: JsonAdapter<List<History>> = moshi.adapter(type)
        val bufferedSink = fileWriter.sink().buffer()
        adapter.toJson(bufferedSink, histories)
        bufferedSink.flush()
    }
}
