package app.module.dsl

import app.di.module.a_2

fun createModule(
    createdAtStart: Boolean = false,
    moduleDeclaration: a_2.() -> Unit
): a_2 {
    val module = a_2(createdAtStart)
    // The declaration block runs at once, before the module is returned.
    moduleDeclaration.invoke(module)
    return module
}
