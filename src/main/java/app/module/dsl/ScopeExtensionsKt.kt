/*
 * Lets a definition also be found by an extra class. The class is added to secondaryTypes, and the
 * same factory is stored under a key made from that class and the definition's qualifiers. The
 * definition is returned so calls can be chained.
 */
package app.module.dsl

import kotlin.reflect.KClass
import app.inject.Definition
import app.inject.instanceKey

internal fun <S : Any> Definition<out S>.addClassToScope(clazz: KClass<S>): Definition<out S> {
    factory.also { definition ->
        definition.beanDefinition.secondaryTypes = definition.beanDefinition.secondaryTypes.plus(clazz)
        val key = instanceKey(
            clazz,
            definition.beanDefinition.qualifier,
            definition.beanDefinition.scopeQualifier
        )
        module.putDefinition(key, definition)
    }
    return this
}
