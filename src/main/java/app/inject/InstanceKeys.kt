package app.inject

import app.di.qualifier.Qualifier
import app.util.fullName
import kotlin.reflect.KClass

fun instanceKey(
	clazz: KClass<*>,
	typeQualifier: Qualifier?,
	scopeQualifier: Qualifier
): String {
	// A missing type qualifier becomes an empty segment, so the key always has three
	// colon-separated parts.
	val typeQualifierValue = typeQualifier?.value.orEmpty()
	val scopeQualifierValue = scopeQualifier

	return clazz.fullName + ":" + typeQualifierValue + ":" + scopeQualifierValue
}
