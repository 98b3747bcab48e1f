package app.history

import app.network.DateTimeAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import gi.t_2
import java.io.FileOutputStream
import java.io.IOException
import org.joda.time.DateTime
import se.pelnoto.beer.app.history.History

@Throws(IOException::class)
fun List<History>.writeJson(fileWriter: FileOutputStream) {

    // Registers DateTimeAdapter so the DateTime values in each History can be serialized.
    val moshi = Moshi.Builder()
        .add(DateTime::class.java, DateTimeAdapter())
        .build()
    val type = Types.newParameterizedType(List::class.java, History::class.java)
    val adapter: JsonAdapter<List<History>> = moshi.adapter(type)
    val bufferedSink = t_2.b(t_2.f(fileWriter))
    adapter.toJson(bufferedSink, this)
    // Pushes out whatever the sink still holds; the file stream is left open for the caller to
    // close.
    bufferedSink.flush()
}
