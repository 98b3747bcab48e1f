/*
 * A question with an optional answer list; id defaults to 0 when not given.
 */
package se.pelnoto.beer.app.chat

import androidx.annotation.Keep

@Keep
data class ChatTemplate(val id: Int = 0, val question: String, val answers: List<String>?)
