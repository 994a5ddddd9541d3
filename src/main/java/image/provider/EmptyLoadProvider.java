/*
 * Null-object provider whose four getters all return null. One shared raw instance is cast to any
 * T and Z; because it holds no state, the unchecked cast cannot hand back a wrongly typed value.
 * LoadProviderRegistry returns it for unregistered pairs, so callers get null components rather
 * than a null provider.
 */
package image.provider;

import encode.Encoder;
import encode.ResourceEncoder;

import java.io.File;

public class EmptyLoadProvider<T, Z> implements DataLoadProvider<T, Z> {
    private static final DataLoadProvider<?, ?> EMPTY = new EmptyLoadProvider();

    @SuppressWarnings("unchecked")
    public static <T, Z> DataLoadProvider<T, Z> getEmptyProvider() {
        return (DataLoadProvider<T, Z>) EMPTY;
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder() {
        return null;
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        return null;
    }
}
