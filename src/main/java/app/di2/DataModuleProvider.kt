package app.di2

import android.content.Context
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
import app.push.FcmTokenProvider
import app.push.TokenProvider
import app.registry.FriendsAdapter
import app.scope.KoinScope
import app.user.UserRepository
import auth.session.AuthRepository

/**
 * Each call builds a new Module by handing DataModule to createModule as its declaration.
 */
object DataModuleProvider : () -> Module {
    override fun invoke(): Module = createModule(declaration = DataModule)

    object DataModule : (Module) -> Unit {
        override fun invoke(module: Module) = declareDataModule(module)

        fun declareDataModule(module: Module) {
            // create() is called once per binding below, so each TypeQualifier gets its own
            // qualifier from this one factory.
            val qualifierFactory = FriendsAdapter.Companion
            val kind = InstanceKind.Singleton

            // FragmentProvider: AlternateFragmentProvider
            val fragmentType = TypeQualifier(qualifierFactory.create(), FragmentProvider::class, null, FragmentProviderFactory, kind, emptyList())
            val fragmentFactory = ScopedInstanceFactory(fragmentType)
            module.declareDefinition(fragmentFactory)
            // Every binding is always declared. It is added as a scope definition only when the
            // module is marked created-at-start. The same check is repeated for each binding
            // below.
            if (module.isCreatedAtStart()) module.addScopeDefinition(fragmentFactory)
            Definition(module, fragmentFactory)

            // LocationProvider: HmsLocationManager
            val locationType = TypeQualifier(qualifierFactory.create(), LocationProvider::class, null, LocationProviderFactory, kind, emptyList())
            val locationFactory = ScopedInstanceFactory(locationType)
            module.declareDefinition(locationFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(locationFactory)
            Definition(module, locationFactory)

            // UserRepository: AuthRepository
            val repositoryType = TypeQualifier(qualifierFactory.create(), UserRepository::class, null, RepositoryFactory, kind, emptyList())
            val repositoryFactory = ScopedInstanceFactory(repositoryType)
            module.declareDefinition(repositoryFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(repositoryFactory)
            Definition(module, repositoryFactory)

            // TokenProvider: FcmTokenProvider
            val tokenType = TypeQualifier(qualifierFactory.create(), TokenProvider::class, null, StoreFactory, kind, emptyList())
            val tokenFactory = ScopedInstanceFactory(tokenType)
            module.declareDefinition(tokenFactory)
            if (module.isCreatedAtStart()) module.addScopeDefinition(tokenFactory)
            Definition(module, tokenFactory)
        }

        // None of the four factories reads params, so values passed at injection time never change
        // the built instance.
        object FragmentProviderFactory : (KoinScope, ParametersHolder) -> FragmentProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): FragmentProvider =
                AlternateFragmentProvider()
        }

        // Needs a Context binding in the scope when this provider is built. It is looked up with
        // no qualifier and no parameters.
        object LocationProviderFactory : (KoinScope, ParametersHolder) -> LocationProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): LocationProvider =
                HmsLocationManager(scope.get(Context::class, null, null))
        }

        // Gets its Context through ContextProvider rather than scope.get.
        object RepositoryFactory : (KoinScope, ParametersHolder) -> UserRepository {
            override fun invoke(scope: KoinScope, params: ParametersHolder): UserRepository =
                AuthRepository(ContextProvider.context(scope))
        }

        object StoreFactory : (KoinScope, ParametersHolder) -> TokenProvider {
            override fun invoke(scope: KoinScope, params: ParametersHolder): TokenProvider =
                FcmTokenProvider()
        }
    }
}
