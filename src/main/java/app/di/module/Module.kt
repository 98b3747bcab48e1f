package app.di.module

import bj.c_2
import bj.e_2
import fj.a_2

class Module(
    internal val createdAtStart: Boolean = false
) {
    private val moduleId = kj.b_2.a.c()

    var scopeDefinitions = HashSet<e_2<*>>()

    val definitions = HashMap<String, c_2<*>>()

    val properties = hashSetOf<a_2>()

    val includes: List<Module> = ArrayList()

    /**
     * Declare a definition from an instance factory
     */
    fun declareDefinition(instanceFactory: c_2<*>) {
        // The key is built from three parts of the type, so factories that agree on all three
        // share one entry.
        val type = instanceFactory.c()
        val mapping = zi.b_2.a(type.c(), type.d(), type.e())
        putDefinition(mapping, instanceFactory)
    }

    fun addScopeDefinition(instanceFactory: e_2<*>) {
        scopeDefinitions.add(instanceFactory)
    }

    @PublishedApi
    internal fun putDefinition(mapping: String, factory: c_2<*>) {
        definitions[mapping] = factory
    }

    /**
     * Equality and hash use only moduleId, so both stay consistent with each other.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is Module && moduleId == other.moduleId
    }

    override fun hashCode(): Int {
        return moduleId.hashCode()
    }
}
