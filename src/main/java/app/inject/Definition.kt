/*
 * Pairs a Module with the Koin InstanceFactory it provides; toString labels it KoinDefinition.
 */
package app.inject

import app.di.module.Module
import org.koin.core.instance.InstanceFactory

internal data class Definition<R>(
	val module: Module,
	val factory: InstanceFactory<R>,
) {
	override fun toString(): String = "KoinDefinition(module=$module, factory=$factory)"
}
