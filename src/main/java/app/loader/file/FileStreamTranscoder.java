/*
 * Supplies Glide's four coders for loading a File from InputStream source data. Source data is
 * encoded with SourceEncoder and the result with DefaultResourceEncoder. A cached File is decoded
 * by handing back the File itself, while decoding straight from a stream always throws. A File can
 * therefore only be obtained through the cache decoder.
 */
package app.loader.file;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import image.provider.DataLoadProvider;

import codec.Encoder;
import codec.ResourceEncoder;

import model.SourceEncoder;

import resource.DefaultResourceEncoder;

import java.io.File;
import java.io.InputStream;

public class FileStreamTranscoder implements DataLoadProvider<InputStream, File> {

    private final ResourceDecoder<File, File> cacheDecoder = new FileLoaderFactory();
    private final Encoder<InputStream> encoder = new SourceEncoder();
    /**
     * Static because it keeps no state, so one instance serves every provider.
     */
    private static final ThrowingStreamDecoder streamDecoder = new ThrowingStreamDecoder();

    @Override
    public Encoder<InputStream> getSourceEncoder() {
        return encoder;
    }

    @Override
    public ResourceEncoder<File> getEncoder() {
        return DefaultResourceEncoder.get();
    }

    @Override
    public ResourceDecoder<InputStream, File> getSourceDecoder() {
        return streamDecoder;
    }

    @Override
    public ResourceDecoder<File, File> getCacheDecoder() {
        return cacheDecoder;
    }


    /**
     * Throws an Error rather than an Exception, so catch blocks that only handle Exception will
     * not catch it. The message points to caching the source or supplying a replacement decoder.
     */
    private static class ThrowingStreamDecoder implements ResourceDecoder<InputStream, File> {

        @Override
        public Resource<File> decode(InputStream source, int width, int height) {
            throw new Error(
                    "You cannot decode a File from an InputStream by default, try either"
                            + " #diskCacheStratey(DiskCacheStrategy.SOURCE) to avoid this call or"
                            + " #decoder(ResourceDecoder) to replace this Decoder");
        }

        @Override
        public String getId() {
            return "";
        }
    }
}
