/*
 * Supplies the four codec pieces for data type T and resource type Z: decoders from source data
 * and from a cached File, and encoders for each.
 */
package image.provider;

import encode.Encoder;
import encode.ResourceEncoder;

import java.io.File;

public interface DataLoadProvider<T, Z> {
    com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder();

    ResourceEncoder<Z> getEncoder();

    com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder();

    Encoder<T> getSourceEncoder();
}
