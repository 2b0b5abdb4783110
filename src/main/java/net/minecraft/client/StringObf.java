/*
 * Stands where the code reads its hidden strings (the network address, the build version, the
 * sky catalog address). Their encoded arrays are empty in this source and this class holds no
 * way to read them, so every call gives the empty string: what needs the text (sign-in, the
 * remote sky catalog, remote badges) then finds no address and stays off, and the rest of the
 * client goes on.
 */
package net.minecraft.client;

public final class StringObf {
    private static volatile boolean told;

    private StringObf() {}

    /** Always "" (the hidden text is not available); says so once on the console. */
    public static String decode(byte[] data) {
        if (!told) {
            told = true;
            System.err.println("[Milltina] hidden text is not available in this build: sign-in, the sky catalog and remote badges stay off");
        }
        return "";
    }
}
