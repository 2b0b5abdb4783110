/*
 * Stores MatchInventorySnapshot objects as compressed NBT files, one per uuid, in a
 * match_snapshots folder under the game data directory. Every public method resolves its path
 * through fileFor, which runs init lazily on first use, so callers never need to call init
 * themselves. When the folder cannot be resolved, has and delete return false, load returns null
 * and save does nothing. Load and save catch every exception, log it, and close their stream in a
 * finally block.
 */
package net.minecraft.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;

public class MatchSnapshotStore {
   public static final MatchSnapshotStore instance = new MatchSnapshotStore();
   private File dir;
   private boolean initialized = false;

   private MatchSnapshotStore() {
   }

   public void init() {
      if (this.initialized) {
         return;
      }
      try {
         Minecraft mc = Minecraft.getMinecraft();
         this.dir = new File(mc.mcDataDir, "match_snapshots");
         // A mkdirs failure is only logged and dir is still kept, so later saves into the missing
         // folder fail and log their own error.
         if (!this.dir.exists() && !this.dir.mkdirs()) {
            System.err.println("[MatchResults] failed to create snapshot dir: " + this.dir.getAbsolutePath());
         }
      } catch (Throwable t) {
         System.err.println("[MatchResults] snapshot store init failed: " + t);
      }
      // Set even when init failed, so init runs at most once; if the Minecraft lookup threw, dir
      // stays null and fileFor returns null from then on.
      this.initialized = true;
   }

   public boolean has(String uuid) {
      File f = this.fileFor(uuid);
      return f != null && f.exists();
   }

   public MatchInventorySnapshot load(String uuid) {
      File f = this.fileFor(uuid);
      if (f == null || !f.exists()) {
         return null;
      }
      FileInputStream in = null;
      try {
         in = new FileInputStream(f);
         // A corrupt or truncated file throws here and is reported as null, the same result as a
         // missing file.
         NBTTagCompound tag = CompressedStreamTools.readCompressed(in);
         return MatchInventorySnapshot.readFromNBT(tag);
      } catch (Exception e) {
         System.err.println("[MatchResults] load snapshot failed (" + uuid + "): " + e);
         return null;
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Overwrites any existing file for the same uuid; a null snapshot or a null uuid is ignored
    * without a message.
    */
   public void save(MatchInventorySnapshot snap) {
      if (snap == null || snap.uuid == null) {
         return;
      }
      File f = this.fileFor(snap.uuid);
      if (f == null) {
         return;
      }
      FileOutputStream out = null;
      try {
         out = new FileOutputStream(f);
         CompressedStreamTools.writeCompressed(snap.writeToNBT(), out);
      } catch (Exception e) {
         System.err.println("[MatchResults] save snapshot failed: " + e);
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   public boolean delete(String uuid) {
      File f = this.fileFor(uuid);
      // False when the file is absent as well as when the delete itself fails.
      return f != null && f.exists() && f.delete();
   }

   private File fileFor(String uuid) {
      if (!this.initialized) {
         this.init();
      }
      if (this.dir == null || uuid == null || uuid.isEmpty()) {
         return null;
      }
      // Every character outside letters, digits, '_' and '-' becomes '_', so "a/b:c" maps to
      // "a_b_c.dat" and the name cannot leave the folder.
      return new File(this.dir, sanitize(uuid) + ".dat");
   }

   private static String sanitize(String uuid) {
      return uuid.replaceAll("[^A-Za-z0-9_\\-]", "_");
   }
}
