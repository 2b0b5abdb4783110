/*
 * One video as the lists show it: id, title, channel name and id, duration text, the views/age
 * line and the channel avatar. YtApi builds these from the renderers it walks; YtView draws them.
 */
package net.minecraft.client.milltina.youtube;

/** A video in a list. Missing texts read as empty strings. */
final class Video {

    /** Base of the thumbnail host; a system property may point it elsewhere. */
    private static final String IMAGES = System.getProperty("milltina.youtube.images", "https://i.ytimg.com");

    final String id;
    final String title;
    final String channel;
    /** browse id of the channel, null when unknown */
    final String channelId;
    /** "12:34", "LIVE" or "" */
    final String duration;
    /** "10K views · 2 days ago" */
    final String meta;
    /** channel avatar url, null when unknown */
    final String avatar;

    Video(String id, String title, String channel, String channelId, String duration, String meta, String avatar) {
        this.id = id;
        this.title = title == null ? "" : title;
        this.channel = channel == null ? "" : channel;
        this.channelId = channelId;
        this.duration = duration == null ? "" : duration;
        this.meta = meta == null ? "" : meta;
        this.avatar = avatar;
    }

    /** The medium thumbnail of this video. */
    String thumb() {
        return IMAGES + "/vi/" + id + "/mqdefault.jpg";
    }

    /** A live stream carries a LIVE badge instead of a length. */
    boolean live() {
        return duration.equalsIgnoreCase("LIVE") || meta.contains("watching");
    }
}
