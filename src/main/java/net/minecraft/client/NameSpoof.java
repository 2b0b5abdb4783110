/*
 * Replaces the session username in a string with the configured spoof name while the feature flag
 * is on. replaceName() checks the flag, the spoof name and the session name, then scans for
 * case-insensitive matches that sit between non-name characters or formatting codes, using
 * startsWord, endsWord and isNameChar for the edges. A StringBuilder is made only at the first
 * match.
 */
package net.minecraft.client;

/**
 * Swaps the client's username in text with the spoof name held in
 * {@link Minecraft#NAMESPOOF_NAME} while {@link Minecraft#isNameSpoofEnabled}
 * is set.
 */
public class NameSpoof
{

    /**
     * Constructor only registers the {@code Name} setting (default
     * {@code "You"}). The actual swap is done by the static
     * {@link #replaceName(String)}.
     */
    public NameSpoof()
    {
        ModuleSettings.add(new ModuleSettings.Setting("NameSpoof", "Name", "You"));
    }

    /**
     * Returns the input string with every case-insensitive,
     * word-bounded occurrence of the local player's username
     * replaced by {@code Minecraft.NAMESPOOF_NAME}.
     *
     * @param msg the raw string (may contain formatting codes
     *            such as {@code §a})
     * @return the replaced string, or the same reference if no
     *         swap happened
     */
    public static String replaceName(final String msg)
    {
        if (msg == null) return null;
        if (!Minecraft.isNameSpoofEnabled) return msg;

        String spoofName = Minecraft.NAMESPOOF_NAME;
        if (spoofName == null || spoofName.isEmpty()) return msg;

        Minecraft mc = Minecraft.getMinecraft();
        if (mc == null || mc.getSession() == null) return msg;

        String localName = mc.getSession().getUsername();
        if (localName == null || localName.isEmpty()) return msg;
        // A spoof name equal to the real name would change nothing, so the scan is skipped.
        if (localName.equals(spoofName)) return msg;

        // Walk the string, match localName case-insensitively at each
        // position with word-start/word-end checks, splice in spoofName.
        final int nLen = localName.length();
        // Stays null until a match, so unchanged input comes back as the same reference.
        StringBuilder out = null;
        int copyFrom = 0;
        for (int i = 0; i + nLen <= msg.length(); i++)
        {
            if (!msg.regionMatches(true, i, localName, 0, nLen)) continue;
            if (!startsWord(msg, i)) continue;
            if (!endsWord(msg, i + nLen)) continue;

            if (out == null) out = new StringBuilder(msg.length() + 16);
            out.append(msg, copyFrom, i).append(spoofName);
            // Together with the loop's increment this resumes right after the match: for "hi bob!"
            // with name "Bob", the match at 3 copies "hi ", adds the spoof name, and copyFrom
            // becomes 6.
            i += nLen - 1;
            copyFrom = i + 1;
        }
        if (out == null) return msg;
        out.append(msg, copyFrom, msg.length());
        return out.toString();
    }

    /** True if {@code index} is the string start, follows a §-format code,
     *  or follows a non-name char — i.e. we're at the start of a word. */
    private static boolean startsWord(final String s, final int index)
    {
        if (index == 0) return true;
        // A § two characters back marks a code such as §a, whose letter would otherwise count as
        // part of a name.
        if (index >= 2 && s.charAt(index - 2) == '\u00a7') return true;
        return !isNameChar(s.charAt(index - 1));
    }

    /** True if {@code end} is off-string or points at a §-format-code
     *  or a non-name char — i.e. we're at the end of a word. */
    private static boolean endsWord(final String s, final int end)
    {
        if (end >= s.length()) return true;
        char c = s.charAt(end);
        return c == '\u00a7' || !isNameChar(c);
    }

    private static boolean isNameChar(final char c)
    {
        // Only ASCII letters, digits and underscore count, so accented letters end a word.
        return (c >= 'a' && c <= 'z')
            || (c >= 'A' && c <= 'Z')
            || (c >= '0' && c <= '9')
            || c == '_';
    }
}
