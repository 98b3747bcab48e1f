/*
 * Builds the two built-in question templates, each with three answer options, from localized
 * string resources of the given context.
 */
package app.chat.dao

import android.content.Context
import app.converters.Logger
import se.pelnoto.beer.R
import se.pelnoto.beer.app.chat.ChatTemplate

fun defaultTemplates(context: Context): List<ChatTemplate> {

    // Each resource string is formatted with a value from the matching Logger call; no ids are set
    // here, and saveTemplates later assigns them by list position.
    return listOf(
            ChatTemplate(question = context.getString(R.string.chat_default_question_join, Logger.question()),
                    answers = listOf(
                            context.getString(R.string.chat_default_question_join_answer_yes, Logger.joinYes()),
                            context.getString(R.string.chat_default_question_join_answer_later, Logger.joinLater()),
                            context.getString(R.string.chat_default_question_join_answer_no, Logger.joinNo()))),
            ChatTemplate(question = context.getString(R.string.chat_default_question_drink, Logger.question()),
                    answers = listOf(
                            context.getString(R.string.chat_default_question_drink_answer_yes, Logger.drinkYes()),
                            context.getString(R.string.chat_default_question_drink_answer_no, Logger.drinkNo()),
                            context.getString(R.string.chat_default_question_drink_answer_maybe, Logger.drinkMaybe()))))
}
