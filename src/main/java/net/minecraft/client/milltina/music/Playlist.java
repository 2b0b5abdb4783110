/*
 * Immutable playlist record in which a null name becomes "?" and an empty or null tag is stored as
 * null.
 */
package net.minecraft.client.milltina.music;

public final class Playlist {

    public final long id;
    public final String name;
    public final int count;
    public final boolean own;

    /** Cover url, may be null. */
    public final String cover;

    /** Tag text, null when absent or empty. */
    public final String tag;

    public Playlist(long id, String name, int count, boolean own) {
        // Shorthand for a playlist with no cover and no tag.
        this(id, name, count, own, null, null);
    }

    public Playlist(long id, String name, int count, boolean own, String cover, String tag) {
        this.id = id;
        this.name = name == null ? "?" : name;
        this.count = count;
        this.own = own;

        this.cover = cover;
        this.tag = tag == null || tag.length() == 0 ? null : tag;
    }
}
