/*
 * Lets an InputStream decoder decode from a File. It opens the file through a FileStreamOpener,
 * hands the stream to the wrapped decoder with the same width and height, and always closes the
 * stream afterwards.
 */
package app.loader.file;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamLoader<T> implements ResourceDecoder<File, T> {
    private ResourceDecoder<InputStream, T> streamLoader;
    /**
     * One stateless opener shared by every instance built through the public constructor.
     */
    private static final FileStreamOpener defaultOpener = new FileStreamOpener();

    private final FileStreamOpener opener;

    public FileStreamLoader(ResourceDecoder<InputStream, T> streamLoader) {
        this(streamLoader, defaultOpener);
    }

    @Override
    public Resource<T> decode(File file, int width, int height) throws IOException {
        // Stays null if open throws, and the finally block checks for that before closing.
        InputStream is = null;
        try {
            is = opener.open(file);
            return streamLoader.decode(is, width, height);
        } finally {
            if (is != null) {
                try {
                    // A failure while closing is dropped, so the decoded resource is still
                    // returned and an exception already thrown by decode is not replaced.
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

    }

    @Override
    public String getId() {
        return "";
    }

    /**
     * Package-private, so code in this package can supply its own opener in place of the shared
     * default.
     */
    FileStreamLoader(ResourceDecoder<InputStream, T> streamLoader, FileStreamOpener fileStreamOpener) {
        this.streamLoader = streamLoader;
        opener = fileStreamOpener;
    }


    static class FileStreamOpener {
        public InputStream open(File file) throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }

}
