/*
 * Plays a cue sound when another player's chat message names the local player as a whole word.
 * onChatMessage first runs a cheap word check on the stripped text, then parsePlayerChat recovers
 * sender and body from the vanilla translation arguments, a "<name>" prefix, or a header ending at
 * a separator. playerEvidence tries to match the sender to the tab list, teams, loaded players or
 * clickable chat segments. Messages with an unmatched sender, from the player themself, or with
 * the name only in the header are dropped, and plays are spaced at least 300 ms apart.
 * createRegistration binds the enabled flag and the sound, volume and pitch settings to the shared
 * instance.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraft.util.ChatStyle;
import net.minecraft.util.EnumChatFormatting;
import net.minecraft.util.IChatComponent;

public class MentionSoundModule extends Module {
   public static MentionSoundModule instance = new MentionSoundModule();
   private static final String NAME = "MentionSound";
   private static final int MAX_HEADER_LENGTH = 48;
   /**
    * Example: a play at t=1000 ms causes a mention at t=1200 to be dropped (200 < 300); one at
    * t=1350 plays, because lastPlayMs is only moved when a sound actually plays.
    */
   private static final long MIN_INTERVAL_MS = 300L;
   public String soundMode = "Anvil";
   public float volume = 0.5F;
   public float pitch = 1.0F;
   private long lastPlayMs;

   public MentionSoundModule() {
      super("MentionSound", Module.Category.MISC);
   }

   /**
    * Previews the chosen sound once on enable, outside the rate limit and without touching
    * lastPlayMs.
    */
   public void onEnable() {
      CueSounds.play(this.soundMode, this.volume, this.pitch);
   }

   public void onChatMessage(IChatComponent comp) {
      if (!this.isEnabled || comp == null) {
         return;
      }
      Minecraft mc = Minecraft.getMinecraft();
      if (mc.thePlayer == null || mc.theWorld == null) {
         return;
      }
      String self = mc.getSession().getUsername();
      if (self == null || self.isEmpty()) {
         return;
      }
      // Formatting codes are stripped first, so a colour code right next to the name does not
      // break the word-boundary test.
      String raw = strip(comp.getUnformattedText());
      if (!containsWord(raw, self)) {
         return;
      }

      ChatLine parsed = parsePlayerChat(mc, comp, raw);
      String rejected = null;
      if (parsed == null) {
         rejected = "not player chat";
      } else if (parsed.evidence == null) {
         rejected = "sender not verified: " + parsed.sender;
      } else if (parsed.sender.equalsIgnoreCase(self)) {
         rejected = "own message";
      } else if (!containsWord(parsed.body, self)) {
         rejected = "id not in message body";
      }
      if (rejected != null) {
         return;
      }

      long now = System.currentTimeMillis();
      if (now - this.lastPlayMs < MIN_INTERVAL_MS) {
         return;
      }
      this.lastPlayMs = now;
      CueSounds.play(this.soundMode, this.volume, this.pitch);
   }

   /**
    * evidence holds the label of the check that matched the sender, such as "vanilla" or "tab", or
    * null when none did.
    */
   private static final class ChatLine {
      final String sender;
      final String body;
      final String evidence;

      ChatLine(String sender, String body, String evidence) {
         this.sender = sender;
         this.body = body;
         this.evidence = evidence;
      }
   }

   /**
    * Tries three layouts in order and returns the first that fits; null means the text does not
    * look like player chat at all.
    */
   private static ChatLine parsePlayerChat(Minecraft mc, IChatComponent comp, String raw) {
      if (comp instanceof ChatComponentTranslation) {
         ChatComponentTranslation root = (ChatComponentTranslation) comp;
         Object[] args = root.getFormatArgs();
         String key = root.getKey();
         // Vanilla chat carries the sender in args[0] and the message in args[1]; these are
         // accepted as verified without any lookup.
         if (("chat.type.text".equals(key) || "chat.type.emote".equals(key)) && args.length >= 2) {
            String sender = argText(args[0]);
            String self = mc.getSession().getUsername();
            if (self != null && !self.isEmpty() && containsWord(sender, self)) {
               sender = self;
            }
            return new ChatLine(sender, argText(args[1]), "vanilla");
         }
      }

      String trimmed = raw.trim();
      if (trimmed.startsWith("<")) {
         int close = trimmed.indexOf('>');
         // close > 1 requires at least one character inside the brackets, and close <= 17 caps the
         // name at 16 characters; for example, "<Steve> hi" gives close=6, sender "Steve", body "
         // hi".
         if (close > 1 && close <= MAX_NAME_LEN + 1) {
            String sender = trimmed.substring(1, close).trim();
            return new ChatLine(sender, trimmed.substring(close + 1), playerEvidence(mc, sender, comp));
         }
      }

      int sep = findHeaderSeparator(trimmed);
      if (sep <= 0) {
         return null;
      }
      // A header with more than two name-like words is rejected: "[VIP] Steve: hi" yields [Steve],
      // while "Steve says hello: x" yields three words and therefore null.
      List<String> words = nameWords(trimmed.substring(0, sep), MAX_NAME_WORDS);
      if (words == null) {
         return null;
      }
      String body = trimmed.substring(sep + 1);
      String fallbackSender = null;
      // The first candidate with evidence wins; otherwise the first valid name is returned with
      // null evidence, so the caller can tell an unverified sender from non-chat.
      for (int i = 0; i < words.size(); i++) {
         String candidate = words.get(i);
         if (!isValidName(candidate)) {
            continue;
         }
         String evidence = playerEvidence(mc, candidate, comp);
         if (evidence != null) {
            return new ChatLine(candidate, body, evidence);
         }
         if (fallbackSender == null) {
            fallbackSender = candidate;
         }
      }
      if (fallbackSender == null) {
         return null;
      }
      return new ChatLine(fallbackSender, body, null);
   }

   /**
    * Returns the index of the first separator character outside any bracket group within the first
    * 49 characters, or -1. Example: "[A:B] Steve: hi" skips the ':' at 2 because depth is 1 there,
    * and returns 11.
    */
   private static int findHeaderSeparator(String s) {
      int depth = 0;
      int limit = Math.min(s.length(), MAX_HEADER_LENGTH + 1);
      for (int i = 0; i < limit; i++) {
         char c = s.charAt(i);
         if (c == '[' || c == '(' || c == '{') {
            depth++;
            continue;
         }
         // Closers only lower depth while it is positive, so a stray ']' cannot push depth
         // negative; it simply falls through as a non-separator.
         if ((c == ']' || c == ')' || c == '}') && depth > 0) {
            depth--;
            continue;
         }
         if (depth != 0) {
            continue;
         }
         if (c == ':' || c == '\u00bb' || c == '>' || c == '\u203a') {
            return i;
         }
      }
      return -1;
   }

   /**
    * Checks run in a fixed order, each case-insensitive, and the label of the first match is
    * returned: the raw tab name, then the team-formatted tab name reduced to one word, then team
    * membership, then loaded player entities, then clickable or hoverable chat segments whose text
    * is exactly the name.
    */
   private static String playerEvidence(Minecraft mc, String name, IChatComponent comp) {
      Scoreboard scoreboard = mc.theWorld.getScoreboard();
      NetHandlerPlayClient handler = mc.getNetHandler();
      if (handler != null) {
         List<?> tabEntries = handler.playerInfoList;
         for (int i = 0; i < tabEntries.size(); i++) {
            GuiPlayerInfo info = (GuiPlayerInfo) tabEntries.get(i);
            if (name.equalsIgnoreCase(strip(info.name))) {
               return "tab";
            }
            String displayName = ScorePlayerTeam.formatPlayerName(
                    scoreboard.getPlayersTeam(info.name), info.name);
            // soleWord returns null for a display name with zero words or more than one word once
            // brackets are removed, and equalsIgnoreCase(null) is false, so such entries never
            // match here.
            if (name.equalsIgnoreCase(soleWord(displayName))) {
               return "tab-display";
            }
         }
      }

      if (scoreboard.getPlayersTeam(name) != null) {
         return "team";
      }

      List<?> players = mc.theWorld.playerEntities;
      for (int i = 0; i < players.size(); i++) {
         EntityPlayer player = (EntityPlayer) players.get(i);
         if (name.equalsIgnoreCase(player.getCommandSenderName())) {
            return "nearby";
         }
      }

      Iterator<?> segments = comp.iterator();
      while (segments.hasNext()) {
         IChatComponent segment = (IChatComponent) segments.next();
         ChatStyle style = segment.getChatStyle();
         if (style.getChatClickEvent() == null && style.getChatHoverEvent() == null) {
            continue;
         }
         if (name.equalsIgnoreCase(soleWord(segment.getUnformattedTextForChat()))) {
            return "chat-link";
         }
      }

      return null;
   }

   private static final int MAX_NAME_WORDS = 2;
   private static final int MAX_NAME_LEN = 16;

   /**
    * Strips formatting, blanks out non-nested (), [] and {} groups, splits on whitespace and trims
    * non-name characters from each end of every word, skipping words left empty. Returns null as
    * soon as a (max+1)th word appears; with max=2, "~Steve~ (mod)" gives [Steve].
    */
   private static List<String> nameWords(String s, int max) {
      String clean = strip(s).replaceAll("\\[[^\\]]*\\]|\\([^)]*\\)|\\{[^}]*\\}", " ");
      List<String> words = new ArrayList<String>();
      String[] parts = clean.trim().split("\\s+");
      for (int i = 0; i < parts.length; i++) {
         String w = trimNonNameChars(parts[i]);
         if (w.isEmpty()) {
            continue;
         }
         if (words.size() == max) {
            return null;
         }
         words.add(w);
      }
      return words;
   }

   private static String soleWord(String s) {
      List<String> words = nameWords(s, 1);
      if (words == null || words.size() != 1) {
         return null;
      }
      return words.get(0);
   }

   /**
    * Only the ends are trimmed: "**Bob!" becomes "Bob", but "a.b" stays as is and later fails
    * isValidName.
    */
   private static String trimNonNameChars(String s) {
      int start = 0;
      int end = s.length();
      while (start < end && !isNameChar(s.charAt(start))) {
         start++;
      }
      while (end > start && !isNameChar(s.charAt(end - 1))) {
         end--;
      }
      return s.substring(start, end);
   }

   /**
    * Case-insensitive under Locale.ROOT, and a hit counts only with a non-name character or a
    * string edge on both sides. For "Bob", "hi bob!" is true; in "bobby" the match at 0 fails its
    * right boundary, the search resumes at 1, finds nothing, and returns false.
    */
   private static boolean containsWord(String text, String word) {
      String t = text.toLowerCase(Locale.ROOT);
      String w = word.toLowerCase(Locale.ROOT);
      int start = 0;
      while (true) {
         int i = t.indexOf(w, start);
         if (i < 0) {
            return false;
         }
         int end = i + w.length();
         boolean leftBoundary = i == 0 || !isNameChar(t.charAt(i - 1));
         boolean rightBoundary = end == t.length() || !isNameChar(t.charAt(end));
         if (leftBoundary && rightBoundary) {
            return true;
         }
         start = i + 1;
      }
   }

   private static String argText(Object arg) {
      String s = arg instanceof IChatComponent
            ? ((IChatComponent) arg).getUnformattedText()
            : String.valueOf(arg);
      return strip(s).trim();
   }

   /**
    * Maps null to "", so callers can trim and search without null checks.
    */
   private static String strip(String s) {
      return s == null ? "" : EnumChatFormatting.getTextWithoutFormattingCodes(s);
   }

   /**
    * Accepts 1 to 16 characters, all ASCII letters, digits or underscore.
    */
   private static boolean isValidName(String s) {
      if (s.length() < 1 || s.length() > MAX_NAME_LEN) {
         return false;
      }
      for (int i = 0; i < s.length(); i++) {
         if (!isNameChar(s.charAt(i))) {
            return false;
         }
      }
      return true;
   }

   private static boolean isNameChar(char c) {
      return c >= 'a' && c <= 'z'
            || c >= 'A' && c <= 'Z'
            || c >= '0' && c <= '9'
            || c == '_';
   }

   /**
    * Of the two setting handlers, the first copies setting values into the instance and the second
    * copies instance values back into the setting; each returns true only for a setting it
    * recognises.
    */
   public static ModuleRegistry.RegisteredModule createRegistration() {
      return (new ModuleRegistry.RegisteredModule("MentionSound", "MISC"))
            .state(new ModuleRegistry.BooleanGetter() {
               public boolean get() {
                  return MentionSoundModule.instance.isEnabled;
               }
            }, new ModuleRegistry.BooleanSetter() {
               public void set(boolean v) {
                  MentionSoundModule.instance.isEnabled = v;
               }
            })
            .toggle(new ModuleRegistry.Callback() {
               public void run() {
                  MentionSoundModule.instance.toggle();
               }
            })
            .settingFactory(new ModuleRegistry.SettingFactory() {
               public void addSettings(List settings) {
                  settings.add(new ModuleSettings.Setting("MentionSound",
                        "Sound", "Anvil", new String[] {
                           "Anvil", "XP Orb", "Pling", "BlockSound", "Vanilla"
                        }));
                  settings.add(new ModuleSettings.Setting("MentionSound",
                        "Volume", 0.5D, 0.1D, 1.0D, 0.05D));
                  settings.add(new ModuleSettings.Setting("MentionSound",
                        "Pitch", 1.0D, 0.5D, 2.0D, 0.05D));
               }
            })
            .settingHandlers(new ModuleRegistry.SettingHandler() {
               public boolean handle(ModuleSettings.Setting s) {
                  // Matching uses both the type and the exact name given in addSettings, so a
                  // renamed setting must be renamed in both handlers as well.
                  if (s.type == ModuleSettings.SettingType.MODE
                        && s.name.equals("Sound")) {
                     MentionSoundModule.instance.soundMode = s.currentMode;
                     return true;
                  }
                  if (s.type == ModuleSettings.SettingType.SLIDER
                        && s.name.equals("Volume")) {
                     MentionSoundModule.instance.volume =
                           (float) s.sliderValue;
                     return true;
                  }
                  if (s.type == ModuleSettings.SettingType.SLIDER
                        && s.name.equals("Pitch")) {
                     MentionSoundModule.instance.pitch =
                           (float) s.sliderValue;
                     return true;
                  }
                  return false;
               }
            }, new ModuleRegistry.SettingHandler() {
               public boolean handle(ModuleSettings.Setting s) {
                  if (s.type == ModuleSettings.SettingType.MODE
                        && s.name.equals("Sound")) {
                     s.currentMode = MentionSoundModule.instance.soundMode;
                     return true;
                  }
                  if (s.type == ModuleSettings.SettingType.SLIDER
                        && s.name.equals("Volume")) {
                     s.sliderValue = MentionSoundModule.instance.volume;
                     return true;
                  }
                  if (s.type == ModuleSettings.SettingType.SLIDER
                        && s.name.equals("Pitch")) {
                     s.sliderValue = MentionSoundModule.instance.pitch;
                     return true;
                  }
                  return false;
               }
            });
   }
}
