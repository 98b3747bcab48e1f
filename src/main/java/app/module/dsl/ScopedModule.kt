/*
 * Pairs a Koin scope qualifier with the Koin module that holds its declarations.
 */
package app.module.dsl

class ScopedModule(
    val scopeQualifier: org.koin.core.qualifier.Qualifier,
    val module: org.koin.core.module.Module
)
