/*
 * A MediaRecord that keeps only its flags byte in state, plus a version number outside the
 * interface. Every other getter returns zero or null, and every other setter drops its value. A
 * name, size, timestamp or extras set on it therefore read back as null or zero; only flags and
 * version round-trip.
 */
package model;

import org.json.JSONObject;

import source.MediaSource;

public class DefaultMediaRecord implements MediaRecord {

    /**
     * getFlags returns whatever setFlags last stored, or zero before any call.
     */
    private byte flags;
    /**
     * Not part of MediaRecord, so it is reachable only through this class.
     */
    private int version;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public void setType(byte typeInt) {

    }

    @Override
    public MediaSource getSource() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    @Override
    public String getTitleValue() {
        return null;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public long getSizeValue() {
        return 0;
    }

    @Override
    public void setSize(long size) {

    }

    @Override
    public void setDuration(long duration) {

    }

    @Override
    public void setTimestamp(long updated) {

    }

    @Override
    public long getTimestamp() {
        return 0;
    }

    @Override
    public byte getState() {
        return 0;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public void setExtras(JSONObject extras) {

    }

    @Override
    public JSONObject getExtras() {
        return null;
    }
}
