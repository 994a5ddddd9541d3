/*
 * Layers per-instance overrides on top of another FullLoadProvider. Each getter returns its local
 * component when it is non-null and otherwise delegates to fallback; the model loader always comes
 * from fallback. Only the source decoder and source encoder have setters. The private
 * cacheDecoder, encoder and transcoder are never assigned here, so their getters always delegate
 * unless a clone was taken from an instance that set them.
 */
package image.provider;

import encode.Encoder;
import encode.ResourceEncoder;
import model.ModelLoader;
import transcode.ResourceTranscoder;

import java.io.File;

public class FallbackLoadProvider<A, T, Z, R> implements FullLoadProvider<A, T, Z, R>, Cloneable {
    private com.bumptech.glide.load.ResourceDecoder<File, Z> cacheDecoder;
    /**
     * Getters dereference this whenever a local component is null, so constructing with null
     * throws a NullPointerException on the first such call.
     */
    private final FullLoadProvider<A, T, Z, R> fallback;
    private Encoder<T> sourceEncoder;
    private com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder;
    private ResourceEncoder<Z> encoder;
    private ResourceTranscoder<Z, R> transcoder;

    public FallbackLoadProvider(FullLoadProvider<A, T, Z, R> fallback) {
        this.fallback = fallback;
    }

    @Override
    public Encoder<T> getSourceEncoder() {
        if (this.sourceEncoder != null) {
            return this.sourceEncoder;
        }
        return this.fallback.getSourceEncoder();
    }

    @Override
    public ResourceTranscoder<Z, R> getTranscoder() {
        if (this.transcoder != null) {
            return this.transcoder;
        }
        return this.fallback.getTranscoder();
    }

    @Override
    public ResourceEncoder<Z> getEncoder() {
        if (this.encoder != null) {
            return this.encoder;
        }
        return this.fallback.getEncoder();
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder() {
        if (this.sourceDecoder != null) {
            return this.sourceDecoder;
        }
        return this.fallback.getSourceDecoder();
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder() {
        if (this.cacheDecoder != null) {
            return this.cacheDecoder;
        }
        return this.fallback.getCacheDecoder();
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return this.fallback.getModelLoader();
    }

    /**
     * super.clone() makes a shallow copy that shares fallback and the current components. Calling
     * a setter on the copy leaves the original unchanged, which allows clone-then-customize.
     */
    @Override
    public FallbackLoadProvider<A, T, Z, R> clone() {
        try {
            return (FallbackLoadProvider) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passing null restores delegation to fallback for this component.
     */
    public void setSourceDecoder(com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    public void setSourceEncoder(Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }
}
