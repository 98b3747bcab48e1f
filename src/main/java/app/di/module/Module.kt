/*
 * Collects dependency definitions in a map keyed by type, qualifier and scope qualifier, and keeps
 * a separate set of scope factories. Equality comes from a generated id, not from the contents.
 */
package app.di.module

import org.koin.core.definition.indexKey
import org.koin.core.instance.InstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.qualifier.Qualifier
import org.koin.mp.KoinPlatformTools

class Module(
    internal val createdAtStart: Boolean = false
) {
    /**
     * Generated per instance, so two modules with identical definitions still compare unequal.
     */
    private val moduleId = KoinPlatformTools.generateId()

    var scopeDefinitions = HashSet<SingleInstanceFactory<*>>()

    val definitions = HashMap<String, InstanceFactory<*>>()

    val properties = hashSetOf<Qualifier>()

    val includes: List<Module> = ArrayList()

    /**
     * Declare a definition from an instance factory
     */
    fun declareDefinition(instanceFactory: InstanceFactory<*>) {
        val type = instanceFactory.beanDefinition
        // The key joins primary type, qualifier and scope qualifier, so the same type under
        // another qualifier gets its own entry.
        val mapping = indexKey(type.primaryType, type.qualifier, type.scopeQualifier)
        putDefinition(mapping, instanceFactory)
    }

    fun addScopeDefinition(instanceFactory: SingleInstanceFactory<*>) {
        scopeDefinitions.add(instanceFactory)
    }

    @PublishedApi
    internal fun putDefinition(mapping: String, factory: InstanceFactory<*>) {
        // Replaces any earlier factory stored under the same key without error.
        definitions[mapping] = factory
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Module && moduleId == other.moduleId
    }

    override fun hashCode(): Int {
        return moduleId.hashCode()
    }
}
