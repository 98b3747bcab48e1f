/*
 * Message request holding a data string and an Int type, with two named type constants.
 */
package se.pelnoto.beer.common.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SendMessageReq(
    val data: String,
    val type: Int,
) {
    companion object {
        const val MSG_TYPE_CHEERS = 1
        const val MSG_TYPE_SIT_TIGHT = 2
    }

    @Retention(
        AnnotationRetention.SOURCE
    )
    annotation class Type
}
