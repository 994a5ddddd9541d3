/*
 * Glide decoder that turns a cached File into a resource holding that same File, ignoring the
 * requested width and height.
 */
package app.loader.file;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

public class FileLoaderFactory implements ResourceDecoder<File, File> {


    @Override
    public Resource<File> decode(File model, int width, int height) {
        return new FileFetcher(model);
    }

    @Override
    public String getId() {
        return "";
    }
}
