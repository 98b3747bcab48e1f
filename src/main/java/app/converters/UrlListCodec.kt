package app.converters

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Codec for a list of strings stored as a single comma-separated string of URL-encoded entries.
 */
object UrlListCodec {
    @JvmStatic
    fun decodeList(formattedString: String?): List<String>? {
        // Entries are URL-encoded, so commas inside them become %2C and splitting is unambiguous;
        // an empty string decodes to one empty entry.
        return formattedString?.split(',')?.map {
            URLDecoder.decode(it, "UTF-8")
        }
    }

    @JvmStatic
    fun encodeList(answerList: List<String>?): String? {
        return answerList?.joinToString(separator = ",") { URLEncoder.encode(it, "UTF-8") }
    }
}
