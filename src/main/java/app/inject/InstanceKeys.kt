/*
 * Builds a lookup key from the full class name, type qualifier value and the scope qualifier's
 * string form, joined by colons.
 */
package app.inject

import org.koin.core.qualifier.Qualifier
import org.koin.ext.getFullName
import kotlin.reflect.KClass

fun instanceKey(
	clazz: KClass<*>,
	typeQualifier: Qualifier?,
	scopeQualifier: Qualifier
): String {
	// A missing type qualifier leaves an empty middle part, as in "Foo::scope".
	val typeQualifierValue = typeQualifier?.value.orEmpty()
	val scopeQualifierValue = scopeQualifier

	return clazz.getFullName() + ":" + typeQualifierValue + ":" + scopeQualifierValue
}
