/*
 * Names the three lifetimes an injected instance can have.
 */
package app.inject

internal enum class InstanceKind { Singleton, Factory, Scoped }
