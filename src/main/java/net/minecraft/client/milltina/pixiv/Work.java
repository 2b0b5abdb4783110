/*
 * One work tile as the lists show it: ids, title, artist, square thumbnail url, size, page count,
 * restriction flags, type and the bookmark id. PixivApi builds these from ranking rows and ajax
 * tiles; PixivView draws them and toggles the bookmark in place.
 */
package net.minecraft.client.milltina.pixiv;

/** A work in a list, as the ranking and ajax tiles describe it. */
final class Work {

    final long id;
    final String title;
    final long userId;
    final String userName;
    /** square thumbnail url */
    final String thumb;
    final int width, height;
    final int pageCount;
    /** 0 all ages, 1 R-18, 2 R-18G */
    final int xRestrict;
    /** 2 = made by AI */
    final int aiType;
    /** 0 illustration, 1 manga, 2 ugoira */
    final int type;
    /** your bookmark's id, -1 when bookmarked but the id is unknown, 0 when not bookmarked */
    volatile long bookmarkId;

    Work(long id, String title, long userId, String userName, String thumb, int width, int height,
            int pageCount, int xRestrict, int aiType, int type, long bookmarkId) {
        this.id = id;
        // A missing title or name reads as an empty string, so drawing never meets null.
        this.title = title == null ? "" : title;
        this.userId = userId;
        this.userName = userName == null ? "" : userName;
        this.thumb = thumb;
        this.width = width;
        this.height = height;
        this.pageCount = Math.max(1, pageCount);
        this.xRestrict = xRestrict;
        this.aiType = aiType;
        this.type = type;
        this.bookmarkId = bookmarkId;
    }
}
