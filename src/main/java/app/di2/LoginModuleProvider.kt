package app.di2

import app.contact.AlternateFragmentProvider
import app.contact.FragmentProvider
import app.context.ContextProvider
import app.di.module.Module
import app.inject.Definition
import app.inject.InstanceKind
import app.inject.TypeQualifier
import app.instance.ScopedInstanceFactory
import app.location.HmsLocationManager
import app.location.LocationProvider
import app.module.dsl.createModule
import app.params.ParametersHolder
import app.push.HmsTokenProvider
import app.push.TokenProvider
import app.registry.FriendsAdapter
import app.scope.KoinScope
import app.user.UserRepository
import android.content.Context
import se.pelnoto.beer.app.login.rest.FirebaseAuthRest
import se.pelnoto.beer.app.login.rest.FirebaseRest

/**
 * Binds the same four interface types as DataModuleProvider, plus FirebaseRest. UserRepository
 * maps to FirebaseAuthRest and TokenProvider to HmsTokenProvider here.
 */
object LoginModuleProvider : () -> Module {
    override fun invoke(): Module = createModule(declaration = LoginModule)

    object LoginModule : (Module) -> Unit {
        override fun invoke(module: Module) = declareLoginModule(module)

        // Every binding goes through the same steps in order: new qualifier, singleton
        // TypeQualifier, ScopedInstanceFactory, declaration, conditional scope registration, then
        // Definition.
        fun declareLoginModule(module: Module) {
            val qualifierFactory = FriendsAdapter.Companion
            val kind = InstanceKind.Singleton

            // FirebaseRest: FirebaseRest
            val authRestType = TypeQualifier(qualifierFactory.create(), FirebaseRest::class, null, FirebaseRestFactory, kind, emptyList())
            // FirebaseRest is keyed by its concrete class, so consumers must request FirebaseRest
            // itself rather than an interface.
            val authRestFactory = ScopedInstanceFactory(authRestType)
            module.declareDefinition(authRestFactory)
            // Scope registration happens only when the module is created at start. Otherwise the
            // binding is only declared.
            if (module.isCreatedAtStart()) module.addScopeDefinition(authRestFactory)
            Definition(module, authRestFactory)

            // UserRepository: FirebaseAuthRest
            val repositoryType = TypeQualifier(qualifierFactory.create(), UserRepository::class, null, FirebaseAuthRestFactory, kind, emptyList())
            val repositoryFactory = ScopedInstanceFactory(repositoryType)
            module.declareDefinition(repositoryFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(repositoryFactory)
            Definition(module, repositoryFactory)

            // FragmentProvider: AlternateFragmentProvider
            val fragmentType = TypeQualifier(qualifierFactory.create(), FragmentProvider::class, null, AuthRepositoryFactory, kind, emptyList())
            // The key is FragmentProvider::class, and AuthRepositoryFactory builds an
            // AlternateFragmentProvider for it.
            val fragmentFactory = ScopedInstanceFactory(fragmentType)
            module.declareDefinition(fragmentFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(fragmentFactory)
            Definition(module, fragmentFactory)

            // LocationProvider: HmsLocationManager
            val locationType = TypeQualifier(qualifierFactory.create(), LocationProvider::class, null, ContextRepositoryFactory, kind, emptyList())
            // ContextRepositoryFactory builds HmsLocationManager for the LocationProvider key.
            val locationFactory = ScopedInstanceFactory(locationType)
            module.declareDefinition(locationFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(locationFactory)
            Definition(module, locationFactory)

            // TokenProvider: HmsTokenProvider
            val tokenType = TypeQualifier(qualifierFactory.create(), TokenProvider::class, null, SessionStoreFactory, kind, emptyList())
            val tokenFactory = ScopedInstanceFactory(tokenType)
            module.declareDefinition(tokenFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(tokenFactory)
            Definition(module, tokenFactory)
        }

        // Gets its Context through ContextProvider, while ContextRepositoryFactory uses scope.get.
        object FirebaseRestFactory : (KoinScope, ParametersHolder) -> FirebaseRest {
            override fun invoke(scope: KoinScope, params: ParametersHolder): FirebaseRest =
                FirebaseRest(ContextProvider.context(scope))
        }

        object FirebaseAuthRestFactory : (KoinScope, ParametersHolder) -> UserRepository {
            override fun invoke(scope: KoinScope, params: ParametersHolder): UserRepository =
                FirebaseAuthRest()
        }

        object AuthRepositoryFactory : (KoinScope, ParametersHolder) -> FragmentProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): FragmentProvider =
                AlternateFragmentProvider()
        }

        // Needs a Context binding in the scope when this runs, looked up with no qualifier and no
        // parameters.
        object ContextRepositoryFactory : (KoinScope, ParametersHolder) -> LocationProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): LocationProvider =
                HmsLocationManager(scope.get(Context::class, null, null))
        }

        // Reads neither scope nor params; HmsTokenProvider is constructed directly.
        object SessionStoreFactory : (KoinScope, ParametersHolder) -> TokenProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): TokenProvider =
                HmsTokenProvider()
        }
    }
}
