/*
 * Immutable song record with a parser, list(), that builds songs from a JSON array, joining artist
 * names and taking album data when present.
 */
package net.minecraft.client.milltina.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class Song {

    public final long id;
    public final String name;
    public final String artists;
    public final String album;

    /** Cover url, may be null. */
    public final String cover;

    public final long durationMs;

    /** netease's {@code fee} field. */
    public final int fee;

    public Song(long id, String name, String artists, String album, String cover, long durationMs,
                int fee) {
        this.id = id;
        this.name = name;
        this.artists = artists;
        this.album = album;

        this.cover = cover;
        this.durationMs = durationMs;
        this.fee = fee;
    }

    /**
     * A missing or non-array element gives an empty list, and non-object items are skipped, so the
     * result is never null.
     */
    static List<Song> list(JsonElement element) {
        List<Song> out = new ArrayList<Song>();

        if (element == null || !element.isJsonArray()) {
            return out;
        }

        for (JsonElement each : element.getAsJsonArray()) {
            if (!each.isJsonObject()) {
                continue;
            }

            JsonObject song = each.getAsJsonObject();

            // Artist names are joined with " / "; artists without a string name are left out, and
            // no artists gives "".
            StringBuilder artists = new StringBuilder();
            JsonArray ar = NcmApi.array(song, "ar");
            if (ar != null) {
                for (JsonElement a : ar) {
                    String name = a.isJsonObject() ? NcmApi.string(a.getAsJsonObject(), "name") : null;
                    if (name != null) {
                        artists.append(artists.length() > 0 ? " / " : "").append(name);
                    }
                }
            }

            // Without an "al" object the album is "" and the cover is null.
            JsonObject album = NcmApi.object(song, "al");

            String name = NcmApi.string(song, "name");
            // A null song name becomes "?"; id, duration and fee come straight from NcmApi.number
            // for the "id", "dt" and "fee" keys.
            out.add(new Song(
                    NcmApi.number(song, "id"),
                    name == null ? "?" : name,
                    artists.toString(),
                    album == null ? "" : nonNull(NcmApi.string(album, "name")),
                    album == null ? null : NcmApi.string(album, "picUrl"),
                    NcmApi.number(song, "dt"),
                    (int) NcmApi.number(song, "fee")
            ));
        }

        return out;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * For example, "Song - A / B"; with no artists, just the name.
     */
    public String title() {
        return artists.length() == 0 ? name : name + " - " + artists;
    }
}
