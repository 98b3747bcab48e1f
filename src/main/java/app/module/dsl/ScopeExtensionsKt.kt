package app.module.dsl

import kotlin.reflect.KClass
import app.inject.b_2
import app.inject.e_2

/**
 * Returns the receiver so further calls can be chained on the same definition.
 */
fun <S : Any> e_2<out S>.addClassToScope(clazz: KClass<S>): e_2<out S> {
    a().also { definition ->
        definition.c().g(definition.c().f().plus(clazz))
        val key = b_2.a(
            clazz,
            definition.c().d(),
            definition.c().e()
        )
        b().h(key, definition)
    }
    return this
}
