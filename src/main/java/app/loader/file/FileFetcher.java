/*
 * Wraps a File as a resource by passing it unchanged to SimpleResource.
 */
package app.loader.file;

import java.io.File;

import resource.SimpleResource;

public class FileFetcher extends SimpleResource<File> {

    public FileFetcher(File model) {
        super(model);
    }
}
