package net.minecraft.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SkyCatalog {

   static final String TYPE_PAINTING = "painting";
   static final String TYPE_SPACE = "space";

   private static final byte[] SKY_BASE_URL_ENC = new byte[0];

   private static final long MAX_FILE = 25165824L;
   private static final long MAX_TOTAL = 67108864L;

   static final class FileRef {
      final String name;
      final String sha256;
      final long size;

      FileRef(String name, String sha256, long size) {
         this.name = name;
         this.sha256 = sha256;
         this.size = size;
      }
   }

   static final class Entry {
      final String id;
      final String name;
      final String type;
      final String version;
      final JsonObject def;
      final List<FileRef> files;

      Entry(String id, String name, String type, String version, JsonObject def, List<FileRef> files) {
         this.id = id;
         this.name = name;
         this.type = type;
         this.version = version;
         this.def = def;
         this.files = files;
      }

      FileRef file(String fileName) {
         Iterator iterator = this.files.iterator();

         while(true) {
            FileRef ref;
            do {
               if(!iterator.hasNext()) {
                  return null;
               }

               ref = (FileRef)iterator.next();
            } while(!ref.name.equals(fileName));

            return ref;
         }
      }
   }

   private static volatile List<SkyCatalog.Entry> entries;
   private static volatile boolean started;
   private static final Object FETCH_LOCK = new Object();

   private SkyCatalog() {
   }

   static void start() {
      if(!started) {
         started = true;
         Thread thread = new Thread(new Runnable() {
            public void run() {
               try {
                  List cached = SkyCatalog.parse(SkyCatalog.readCache());
                  if(cached != null && !cached.isEmpty()) {
                     SkyCatalog.apply(cached);
                  }

                  // Retry the remote catalog up to ten times, a minute apart
                  for(int attempt = 0; attempt < 10; ++attempt) {
                     String json = MilltinaNet.fetch("skies", 60000L);
                     List fetched = SkyCatalog.parse(json);
                     if(fetched != null && !fetched.isEmpty()) {
                        SkyCatalog.writeCache(json);
                        SkyCatalog.apply(fetched);
                        break;
                     }

                     Thread.sleep(60000L);
                  }

               } catch (Exception e) {
                  System.err.println("" + e);
               }
            }
         }, "");
         thread.setDaemon(true);
         thread.setPriority(1);
         thread.start();
      }
   }

   static List<SkyCatalog.Entry> entries() {
      return entries;
   }

   static SkyCatalog.Entry find(String name) {
      Iterator iterator = entries.iterator();

      SkyCatalog.Entry entry;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         entry = (SkyCatalog.Entry)iterator.next();
      } while(!entry.name.equals(name));

      return entry;
   }

   private static void apply(List<SkyCatalog.Entry> incoming) {
      // Keep existing instances for entries whose id and version are unchanged
      HashMap known = new HashMap();
      Iterator iterator = entries.iterator();

      while(iterator.hasNext()) {
         SkyCatalog.Entry entry = (SkyCatalog.Entry)iterator.next();
         known.put(entry.id + "\n" + entry.version, entry);
      }

      ArrayList merged = new ArrayList();
      iterator = incoming.iterator();

      while(iterator.hasNext()) {
         SkyCatalog.Entry entry = (SkyCatalog.Entry)iterator.next();
         SkyCatalog.Entry existing = (SkyCatalog.Entry)known.get(entry.id + "\n" + entry.version);
         merged.add(existing != null?existing:entry);
      }

      entries = Collections.unmodifiableList(merged);
      ArtSky.onCatalog(merged);
   }

   private static List<SkyCatalog.Entry> parse(String json) {
      if(json != null && !json.trim().isEmpty()) {
         try {
            JsonElement root = (new JsonParser()).parse(json);
            if(!root.isJsonObject()) {
               return null;
            } else {
               JsonElement skies = root.getAsJsonObject().get("skies");
               if(skies != null && skies.isJsonArray()) {
                  ArrayList list = new ArrayList();
                  Iterator iterator = ((JsonArray)skies).iterator();

                  while(iterator.hasNext()) {
                     JsonElement element = (JsonElement)iterator.next();
                     SkyCatalog.Entry entry = parseEntry(element);
                     if(entry != null && find(list, entry.id) == null) {
                        list.add(entry);
                     }
                  }

                  return list;
               } else {
                  return null;
               }
            }
         } catch (Exception e) {
            System.err.println("" + e);
            return null;
         }
      } else {
         return null;
      }
   }

   private static SkyCatalog.Entry find(List<SkyCatalog.Entry> list, String id) {
      Iterator iterator = list.iterator();

      SkyCatalog.Entry entry;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         entry = (SkyCatalog.Entry)iterator.next();
      } while(!entry.id.equals(id));

      return entry;
   }

   private static SkyCatalog.Entry parseEntry(JsonElement element) {
      if(!element.isJsonObject()) {
         return null;
      } else {
         JsonObject object = element.getAsJsonObject();
         String id = str(object, "");
         String type = str(object, "type");
         String version = str(object, "version");
         if(id.matches("") && version.matches("")) {
            if(!TYPE_PAINTING.equals(type) && !TYPE_SPACE.equals(type)) {
               return null;
            } else {
               String name = str(object, "name");
               if(name.isEmpty() || name.length() > 40) {
                  name = id;
               }

               JsonElement def = object.get("");
               JsonElement files = object.get("files");
               if(def != null && def.isJsonObject() && files != null && files.isJsonArray()) {
                  ArrayList refs = new ArrayList();
                  long total = 0L;
                  Iterator iterator = ((JsonArray)files).iterator();

                  while(iterator.hasNext()) {
                     JsonElement fileElement = (JsonElement)iterator.next();
                     if(!fileElement.isJsonObject()) {
                        return null;
                     }

                     JsonObject fileObject = fileElement.getAsJsonObject();
                     String fileName = str(fileObject, "name");
                     String hash = str(fileObject, "sha256").toLowerCase(Locale.ROOT);

                     long size;
                     try {
                        size = fileObject.get("size").getAsLong();
                     } catch (Exception e) {
                        return null;
                     }

                     if(!fileName.matches("[A-Za-z0-9_-]{1,40}\\.(png|bin)") || !hash.matches("") || size <= 0L || size > MAX_FILE) {
                        return null;
                     }

                     total += size;
                     refs.add(new SkyCatalog.FileRef(fileName, hash, size));
                  }

                  if(!refs.isEmpty() && total <= MAX_TOTAL) {
                     return new SkyCatalog.Entry(id, name, type, version, def.getAsJsonObject(), Collections.unmodifiableList(refs));
                  } else {
                     return null;
                  }
               } else {
                  return null;
               }
            }
         } else {
            return null;
         }
      }
   }

   static String str(JsonObject object, String key) {
      try {
         JsonElement element = object.get(key);
         return element != null && element.isJsonPrimitive()?element.getAsString().trim():"";
      } catch (Exception e) {
         return "";
      }
   }

   private static File root() {
      return new File(Minecraft.getMinecraft().mcDataDir, "milltina_skies");
   }

   static File dir(SkyCatalog.Entry entry) {
      return new File(root(), entry.id);
   }

   static void fetch(SkyCatalog.Entry entry) throws IOException {
      synchronized(FETCH_LOCK) {
         File dir = dir(entry);
         if(!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
         } else {
            Iterator iterator = entry.files.iterator();

            while(iterator.hasNext()) {
               SkyCatalog.FileRef ref = (SkyCatalog.FileRef)iterator.next();
               File file = new File(dir, ref.name);
               File stampFile = new File(dir, ref.name + "");
               // The stamp file records hash and modification time of a verified download
               String stamp = ref.sha256 + " " + file.lastModified();
               if(!file.isFile() || file.length() != ref.size || !stampFile.isFile() || !stamp.equals(readText(stampFile))) {
                  if(!file.isFile() || file.length() != ref.size || !ref.sha256.equals(sha256(file))) {
                     download(base() + entry.id + "/" + ref.name, file, ref);
                  }

                  writeText(stampFile, ref.sha256 + " " + file.lastModified());
               }
            }

         }
      }
   }

   static File file(SkyCatalog.Entry entry, String name) throws IOException {
      if(name != null && entry.file(name) != null) {
         return new File(dir(entry), name);
      } else {
         throw new IOException("not in " + entry.id + ": " + name);
      }
   }

   private static String base() {
      return StringObf.decode(SKY_BASE_URL_ENC);
   }

   private static void download(String url, File target, SkyCatalog.FileRef ref) throws IOException {
      File partFile = new File(target.getPath() + ".part");
      HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
      InputStream in = null;
      FileOutputStream out = null;

      try {
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(30000);
         connection.setInstanceFollowRedirects(true);
         connection.setRequestProperty("User-Agent", "Milltina-Client/1.0");
         int responseCode = connection.getResponseCode();
         if(responseCode < 200 || responseCode >= 300) {
            throw new IOException("HTTP " + responseCode + " for " + ref.name);
         }

         in = connection.getInputStream();
         out = new FileOutputStream(partFile);
         byte[] buffer = new byte[32768];
         long written = 0L;

         int read;
         while((read = in.read(buffer)) > 0) {
            written += (long)read;
            if(written > ref.size) {
               throw new IOException(ref.name + " is larger than listed");
            }

            out.write(buffer, 0, read);
         }
      } finally {
         if(in != null) {
            try {
               in.close();
            } catch (Exception e) {
               ;
            }
         }

         if(out != null) {
            try {
               out.close();
            } catch (Exception e) {
               ;
            }
         }

         connection.disconnect();
      }

      if(partFile.length() != ref.size || !ref.sha256.equals(sha256(partFile))) {
         partFile.delete();
         throw new IOException(ref.name + " does not match its hash");
      } else {
         target.delete();
         if(!partFile.renameTo(target)) {
            throw new IOException("cannot write " + target);
         }
      }
   }

   static String sha256(File file) throws IOException {
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-256");
         FileInputStream in = new FileInputStream(file);

         try {
            byte[] buffer = new byte[65536];

            int read;
            while((read = in.read(buffer)) > 0) {
               digest.update(buffer, 0, read);
            }
         } finally {
            in.close();
         }

         StringBuilder builder = new StringBuilder(64);
         byte[] hash = digest.digest();
         int length = hash.length;

         for(int i = 0; i < length; ++i) {
            byte b = hash[i];
            builder.append(String.format("", new Object[]{Integer.valueOf(b & 255)}));
         }

         return builder.toString();
      } catch (NoSuchAlgorithmException e) {
         throw new IOException(e.toString());
      }
   }

   private static String readCache() {
      return readText(new File(root(), "skies.json"));
   }

   private static void writeCache(String json) {
      File file = new File(root(), "skies.json");
      file.getParentFile().mkdirs();
      writeText(file, json);
   }

   private static String readText(File file) {
      if(file.isFile() && file.length() <= 4194304L) {
         try {
            FileInputStream in = new FileInputStream(file);

            String text;
            try {
               byte[] buffer = new byte[(int)file.length()];
               int offset;
               int read;

               for(offset = 0; offset < buffer.length; offset += read) {
                  read = in.read(buffer, offset, buffer.length - offset);
                  if(read < 0) {
                     break;
                  }
               }

               text = new String(buffer, 0, offset, "UTF-8");
            } finally {
               in.close();
            }

            return text;
         } catch (IOException e) {
            ;
         }
      }

      return null;
   }

   private static void writeText(File file, String text) {
      try {
         FileOutputStream out = new FileOutputStream(file);

         try {
            out.write(text.getBytes("UTF-8"));
         } finally {
            out.close();
         }
      } catch (IOException e) {
         ;
      }

   }

   static {
      entries = Collections.emptyList();
   }
}
