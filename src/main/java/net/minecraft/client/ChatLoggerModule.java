/*
 * Writes received chat lines, while the module is on, to one dated text file per day in the
 * chatlogs folder of the game directory; openLogFolder shows that folder.
 */
package net.minecraft.client;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatLoggerModule extends Module {
    public static final ChatLoggerModule instance = new ChatLoggerModule();

    private ChatLoggerModule() {
        super("ChatLogger", Category.MISC);
    }

    private File getLogFolder() {
        return new File(Minecraft.getMinecraft().mcDataDir, "chatlogs");
    }

    /** Appends one line, stamped with the time, to today's file; does nothing while off. */
    public synchronized void log(String line) {
        if (!isEnabled || line == null) return;
        File dir = getLogFolder();
        if (!dir.isDirectory() && !dir.mkdirs()) return;
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(now) + ".log");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write("[" + new SimpleDateFormat("HH:mm:ss").format(now) + "] " + line + System.lineSeparator());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openLogFolder() {
        File dir = getLogFolder();
        dir.mkdirs();
        try {
            Desktop.getDesktop().open(dir);
        } catch (Exception e) {
            // No desktop to show it on: name the folder instead.
            System.out.println("Chat logs: " + dir.getAbsolutePath());
        }
    }
}
