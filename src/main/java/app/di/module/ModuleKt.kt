/*
 * Flattens a module list together with its nested includes, and raises the error for a definition
 * key that is already taken.
 */
package app.di.module

import org.koin.core.instance.InstanceFactory
import org.koin.core.error.DefinitionOverrideException

internal fun flatten(modules: List<Module>): Set<Module> {
    // An insertion-ordered set, so a module reached twice appears once, in first-visit order.
    val stack = mutableSetOf<Module>()
    flattenInto(modules, stack)
    return stack
}

private fun flattenInto(modules: List<Module>, stack: MutableSet<Module>) {
    for (module in modules) {
        stack.add(module)
        flattenInto(module.includes, stack)
    }
}

@PublishedApi
internal fun throwOverride(factory: InstanceFactory<*>, mapping: String): Nothing =
    throw DefinitionOverrideException("Already existing definition for ${factory.beanDefinition} at $mapping")
