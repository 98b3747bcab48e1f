/*
 * A sent chat message with its recipient, optional answer choices and any answer received, with
 * its time.
 */
package se.pelnoto.beer.app.chat

import androidx.annotation.Keep
import org.joda.time.DateTime

@Keep
data class OutboxMessage(
    val id: Int,
    val toId: Int,
    val toName: String,
    val message: String,
    val sentTime: DateTime,
    val answerTime: DateTime?,
    val answerOptions: List<String>?,
    val answer: String?
) {
    /**
     * False once an answer time is set or two hours have passed since sentTime.
     */
    fun isRecentAndNotAnswered(): Boolean {
        return answerTime == null && sentTime.plusHours(2).compareTo(DateTime.now()) > 0
    }
}
