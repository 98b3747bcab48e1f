/*
 * Creates five Provider instances when the class is initialized. Four come from ProviderHooks init
 * methods that receive a Supplier, and one comes directly from FallbackProvider.instance(). Each
 * Supplier returns an instance kept in its own nested holder class. Only the secondary and
 * tertiary providers are public, through getters that pass them through ProviderHooks on each
 * call; the rest are package-private fields.
 */
package providers;

import core.Provider;
import functions.Supplier;
import impl.FallbackProvider;
import impl.LastResortProvider;
import impl.PrimaryProvider;
import impl.SecondaryProvider;
import impl.TertiaryProvider;
import plugins.ProviderHooks;

public final class ProviderRegistry {

    static final Provider primary = ProviderHooks.initPrimary(
        new PrimarySupplier()
    );

    static final Provider secondary = ProviderHooks.initSecondary(
        new SecondarySupplier()
    );

    static final Provider tertiary = ProviderHooks.initTertiary(
        new TertiarySupplier()
    );

    static final Provider fallback = FallbackProvider.instance();

    static final Provider lastResort = ProviderHooks.initLastResort(
        new LastResortSupplier()
    );

    // Passes the secondary provider through ProviderHooks before returning it.
    public static Provider getSecondary() {
        return ProviderHooks.onSecondary(secondary);
    }

    // Passes the tertiary provider through ProviderHooks before returning it.
    public static Provider getTertiary() {
        return ProviderHooks.onTertiary(tertiary);
    }

    /**
     * A holder class is initialized, and its provider constructed, only when its instance field is
     * first read, that is, on the first get() of the matching supplier. The JVM runs that
     * initialization once, so repeated get() calls return the same object.
     */
    static final class LastResortHolder {
        static final Provider instance = new LastResortProvider();
    }

    static final class LastResortSupplier implements Supplier<Provider> {
        @Override
        public Provider get() {
            return LastResortHolder.instance;
        }
    }

    static final class PrimaryHolder {
        static final Provider instance = new PrimaryProvider();
    }

    static final class PrimarySupplier implements Supplier<Provider> {
        @Override
        public Provider get() {
            return PrimaryHolder.instance;
        }
    }

    static final class SecondaryHolder {
        static final Provider instance = new SecondaryProvider();
    }

    static final class SecondarySupplier implements Supplier<Provider> {
        @Override
        public Provider get() {
            return SecondaryHolder.instance;
        }
    }

    static final class TertiaryHolder {
        static final Provider instance = new TertiaryProvider();
    }

    static final class TertiarySupplier implements Supplier<Provider> {
        @Override
        public Provider get() {
            return TertiaryHolder.instance;
        }
    }
}
