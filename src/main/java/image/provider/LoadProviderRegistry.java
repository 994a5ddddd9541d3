/*
 * Maps (data class, resource class) pairs to providers and hands back the empty provider when a
 * pair has no entry. Lookups reuse one static ClassKey instead of allocating a key per call.
 */
package image.provider;

import java.util.HashMap;
import java.util.Map;

import key.ClassKey;

public class LoadProviderRegistry {
    private static final ClassKey sharedKey = new ClassKey();
    private final Map<ClassKey, DataLoadProvider<?, ?>> providers = new HashMap();

    public <T, Z> DataLoadProvider<T, Z> getProvider(Class<T> dataClass, Class<Z> resourceClass) {
        DataLoadProvider<T, Z> result;
        // Every instance shares the static key, so setting it and reading the map must happen
        // together under the lock, or another thread could reset the key mid-lookup.
        synchronized (sharedKey) {
            sharedKey.set(dataClass, resourceClass);
            result = (DataLoadProvider) this.providers.get(sharedKey);
        }
        return result != null ? result : EmptyLoadProvider.getEmptyProvider();
    }

    public <T, Z> void register(Class<T> dataClass, Class<Z> resourceClass, DataLoadProvider<T, Z> provider) {
        // Registering uses a fresh key because a stored key must not change later; registering
        // again with an equal key replaces the earlier provider.
        this.providers.put(new ClassKey(dataClass, resourceClass), provider);
    }
}
