/*
 * Builds a Module with the given createdAtStart flag by running the declaration lambda on it.
 */
package app.module.dsl

import app.di.module.Module

fun createModule(
    createdAtStart: Boolean = false,
    moduleDeclaration: Module.() -> Unit
): Module {
    val module = Module(createdAtStart)
    moduleDeclaration.invoke(module)
    return module
}
