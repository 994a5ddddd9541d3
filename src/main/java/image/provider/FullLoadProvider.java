/*
 * Extends DataLoadProvider with a loader that turns model A into data T and a transcoder that
 * turns resource Z into result R.
 */
package image.provider;

import model.ModelLoader;
import transcode.ResourceTranscoder;

public interface FullLoadProvider<A, T, Z, R> extends DataLoadProvider<T, Z> {
    ResourceTranscoder<Z, R> getTranscoder();

    ModelLoader<A, T> getModelLoader();
}
