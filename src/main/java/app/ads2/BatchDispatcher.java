/*
 * Contract for handing a batch of MediaRecord items on together with an AdDoneListener.
 */
package app.ads2;

import java.util.List;

import model.MediaRecord;

public interface BatchDispatcher {

    public void dispatch(List<MediaRecord> batch, AdDoneListener listener);
}
