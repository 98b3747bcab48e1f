package app.module.dsl

/**
 * Holds a scope qualifier and a module together; neither can be reassigned.
 */
class ScopedModule(
    val scopeQualifier: fj.a_2,
    val module: dj.a_2
)
