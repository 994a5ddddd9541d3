/*
 * Contract for a media item's type, name, title, size, timestamps, state, flags and JSON extras.
 * Duration is write-only and source is read-only, because no matching getter or setter is
 * declared.
 */
package model;

import org.json.JSONObject;

import source.MediaSource;

public interface MediaRecord {

    byte getType();

    void setType(byte typeInt);

    MediaSource getSource();

    String getName();

    void setName(String name);

    String getTitleValue();

    void setTitle(String title);

    long getSizeValue();

    void setSize(long size);

    void setDuration(long duration);

    void setTimestamp(long updated);

    long getTimestamp();

    byte getState();

    byte getFlags();

    void setFlags(byte flags);

    void setExtras(JSONObject extras);

    JSONObject getExtras();
}
