package app.di3

import di.naming.ClassNameHelper
import di.qualifier.TypeKey

/**
 * Helpers that describe an instance and build a [TypeKey] from its class.
 */

fun <T : Any> T.describeInstance(): String = "${ClassNameHelper.nameOf(this::class)}@${hashCode()}"

/**
 * Keyed by the runtime class, so a subclass instance yields the subclass key.
 */
fun <T : Any> T.typeKeyOf(): TypeKey = TypeKey(this::class)
