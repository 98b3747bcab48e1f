package app.di3

import org.koin.core.qualifier.TypeQualifier
import org.koin.mp.KoinPlatformTools

/**
 * Helpers that describe an instance and build a [TypeKey] from its class.
 */

fun <T : Any> T.describeInstance(): String = "${KoinPlatformTools.getClassName(this::class)}@${hashCode()}"

/**
 * Keyed by the runtime class, so a subclass instance yields the subclass key.
 */
fun <T : Any> T.typeKeyOf(): TypeQualifier = TypeQualifier(this::class)
