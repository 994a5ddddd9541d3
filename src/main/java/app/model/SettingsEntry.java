/*
 * Mutable settings row holding a title, subtitle, url, code and enabled flag. equals and hashCode
 * use code, title, subtitle and url, but not enabled.
 */
package app.model;

public class SettingsEntry {


    public String getTitle() {
        return title;
    }


    public String getSubtitle() {
        return subtitle;
    }


    public boolean isEnabled() {
        return enabled;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * In this class, url and code have no getter or setter, yet both take part in equals and
     * hashCode.
     */
    String title, subtitle, url;

    int code;

    boolean enabled;

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Requires the exact same class, so a subclass instance never equals a SettingsEntry. Null
     * strings on both sides compare equal. A change to enabled alone keeps two entries equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }

        if (obj == null || SettingsEntry.class != obj.getClass()) {

            return false;
        }

        SettingsEntry other = (SettingsEntry) obj;

        if (code != other.code) {

            return false;
        }

        if (this.title != null ? !this.title.equals(other.title) : other.title != null) {

            return false;
        }

        if (this.subtitle != null ? !this.subtitle.equals(other.subtitle) : other.subtitle != null) {

            return false;
        }

        return this.url != null ? this.url.equals(other.url) : other.url == null;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    /**
     * Uses the same four fields as equals, so toggling enabled does not move an entry within a
     * hash set. Null strings contribute 0.
     */
    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        return 31 * result + (url != null ? url.hashCode() : 0);
    }
}
