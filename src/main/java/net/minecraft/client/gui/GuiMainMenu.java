/*
 * Builds the client's main menu screen. initGui loads the shared fonts, starts a one-time
 * background update check, and adds two animated text buttons below the title. drawScreen then
 * paints the panorama, the title, a glass panel around the buttons with a sliding hover highlight,
 * a changelog card at the top left and three icon buttons at the top right. Button animations are
 * timed from the timestamp initGui records and from per-object nanoTime deltas, so initGui must
 * run before the first draw. The update thread writes static volatile fields, and updateScreen
 * reads them every tick to drop the download button while no newer release is known.
 */
package net.minecraft.client.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.FontStyle;
import net.minecraft.client.FontUtil;
import net.minecraft.client.IconButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.util.ResourceLocation;

import org.apache.commons.io.Charsets;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public class GuiMainMenu extends GuiScreen implements GuiYesNoCallback {
    private static final Logger logger = LogManager.getLogger();
    private static final Random rand = new Random();
    private float updateCounter;
    private String splashText;
    private GuiButton buttonResetDemo;
    /**
     * Incremented once per tick by updateScreen.
     */
    private int panoramaTimer;
    /**
     * Replaced by a fresh 256x256 texture on every initGui call and registered with the texture
     * manager under the location stored in field_110351_G.
     */
    private DynamicTexture viewportTexture;
    private final Object field_104025_t = new Object();
    private String field_92025_p;
    private String field_146972_A;
    private String field_104024_v;
    private static final ResourceLocation splashTexts = new ResourceLocation("texts/splashes.txt");
    private ResourceLocation field_110351_G;
    
    // Fonts
    private static FontUtil millitinaLogo;
    /**
     * Set to true even when loading throws, so initFonts never retries. Any font field not yet
     * assigned then stays null, and the draw code checks for null before using it.
     */
    private static boolean fontsInitialized = false;
    /**
     * Y of the first menu button, saved by initGui so drawScreen can place the title 95 px above
     * it.
     */
    private int buttonRowTop = 0;
    /**
     * Wall-clock time of the latest initGui call. Each MainMenuButton receives it as the start of
     * its intro slide-in.
     */
    private long menuOpenedAtMillis = 0L;
    private final MenuHoverIndicator hoverIndicator = new MenuHoverIndicator();
    /**
     * Outer margin from the top and right edges for the icon row; CORNER_GAP is the space between
     * icons.
     */
    private static final int CORNER_MARGIN = 12;
    private static final int CORNER_GAP = 4;
    /**
     * The same instances are positioned and drawn in drawCornerButtons and hit-tested in
     * mouseClicked, so click areas always match the last drawn positions.
     */
    private final IconButton cosmeticsButton = new IconButton('\uf553', 0xFFFFFFFF, true);
    private final IconButton optionsButton = new IconButton('\uf013', 0xFFFFFFFF, true);
    private final IconButton quitButton = new IconButton('\uf011', 0xFF8B0F1A, false);

    /**
     * LOG_VERSION and LOG_DATE are joined with " · " into the header line of the changelog card.
     */
    private static final String LOG_VERSION = "v1.1.44";
    private static final String LOG_DATE = "2026-12-01";
    /**
     * Each row is {tag, text}, and order matters because rows are laid out top-down until space
     * runs out. Tag "v" is a release heading drawn grey, with its part after " · " drawn red. "-"
     * body entries get a red bracketed tag, "*" an amber one, and any other tag a light blue one.
     */
    private static final String[][] LOG_ENTRIES = {
            {"+", "ArtSky: moving painting and space skies"},
            {"+", "New skies arrive without updates"},
            {"+", "Lunar menu background"},
            {"+", "White loading screen"},
            {"+", "Nametags: background alpha, color"},
            {"v", "v1.1.43 \u00b7 2026-11-24"},
            {"+", "Liquid glass main menu"},
            {"+", "Diamond sword hat"},
            {"+", "Nametags: Hide ID"},
            {"*", "Higher FPS"},
            {"*", "Scoreboard fixes"},
            {"*", "Music works after pack change"},
            {"-", "Shaders (OptiFine D6)"},
            {"v", "v1.1.42 \u00b7 2026-11-14"},
            {"*", "Fixed music player FPS drops"},
            {"v", "v1.1.41 \u00b7 2026-11-13"},
            {"*", "TimeChange works with skies, shaders"},
            {"v", "v1.1.40 \u00b7 2026-11-13"},
            {"*", "Premium cosmetics can't be faked"},
            {"v", "v1.1.39 \u00b7 2026-11-12"},
            {"+", "Music player (NetEase)"},
            {"+", "Heartbeat mode, app picks"},
            {"+", "Now listening by nametags"},
            {"+", "Hats, wings and tails"},
            {"+", "Sleepy cat hat"},
            {"+", "Emotes"},
            {"+", "IDSpoof"},
            {"+", "SPATIAL panel in ClickGUI"},
            {"*", "Blur works on phones"},
            {"*", "Music card follows theme"},
            {"*", "Fixed song icon flicker, volume"},
            {"-", "Right Shift HUD edit"},
            {"-", "Debug logs"},
            {"v", "v1.1.38 \u00b7 2026-11-10"},
            {"+", "3D Web"},
            {"+", "3D ClickGUI"},
            {"+", "Saturation"},
            {"+", "Animated capes"},
            {"+", "Cosmetics button in ClickGUI"},
            {"+", "Chat: Up key resends messages"},
            {"*", "New cosmetics menu"},
            {"*", "Capes show again"},
            {"*", "Browser fixes"},
            {"*", "Menu buttons moved top right"},
            {"*", "Translate toggle by cosmetics"},
            {"*", "Own title shows in F5"},
            {"-", "Video background, HELP panel"},
            {"v", "v1.1.37 \u00b7 2026-10-10"},
            {"*", "NameSpoof: now covers tab and scoreboard"},
            {"*", "FogEffect: no more white screen up high"},
            {"v", "v1.1.35 \u00b7 2026-10-08"},
            {"+", "RemoveEnchantGlint: pick item types"},
            {"*", "BlockOverlay: brighter, sharper outline"},
            {"*", "BlockOverlay: Fill no longer flickers"},
            {"*", "Nametags: Chat ID Color off with module"},
            {"+", "ClickGUI Glow: halo around the panels"},
            {"+", "ClickGUI Glow: breathing, spread, color"},
            {"*", "Latest Log: always open, red dates"},
            {"+", "PotionEffects: Vanilla style"},
            {"*", "Particles: Amount/Size only hit particles"},
            {"*", "Particles: high Amount spreads out"},
            {"*", "FontStyle: Novoline stays with packs"},
            {"*", "Scoreboard: lines update on big servers"},
            {"*", "Scoreboard: fixed crash on 1.8+ servers"},
            {"*", "Scoreboard: right line order, top 15"},
            {"v", "v1.1.34 \u00b7 2026-10-06"},
            {"*", "Fixed crash on start with Java 8"},
            {"+", "Latest Log on the main menu"},
            {"*", "Weather: snow speed, size, density fixed"},
            {"*", "Weather Clear now clears the sky"},
            {"-", "MatchResults removed"},
            {"-", "ClickGUI module removed"},
            {"-", "AutoRod continuous cast removed"},
            {"v", "v1.1.33 \u00b7 2026-10-06"},
            {"+", "ArrowHitSound: ding on arrow hit"},
            {"+", "MentionSound: alert on your name"},
            {"+", "Menu: video or panorama background"},
            {"+", "ClickGUI background blur"},
            {"-", "TransparentGUI is now GuiBlur"},
            {"+", "DebugBoxes: item names, highlights"},
    };
    /**
     * Title and body fonts for the changelog card, loaded by initFonts from the same TTF at 11 and
     * 7 points.
     */
    private static FontUtil logTitleFont;
    private static FontUtil logBodyFont;

    /**
     * Stored with a zero alpha byte; the card code passes it through withAlpha to give it real
     * opacity.
     */
    private static final int LOG_DATE_COLOR = 0x00AA0000;
    /**
     * refreshUpdateButton looks up this id in buttonList, and actionPerformed uses it to open the
     * download page.
     */
    private static final int DOWNLOAD_BUTTON_ID = 20;
    /**
     * Compared with the feed's "release" value by compareReleaseDate; the check reports an update
     * only when the feed value is greater.
     */
    private static final String CURRENT_RELEASE = "20260418";
    /**
     * Fetched at most once per process. DEFAULT_DOWNLOAD_URL is used whenever the feed gives no
     * usable download link.
     */
    private static final String UPDATE_FEED_URL = System.getProperty("milltina.updateFeed", "https://downloads.example/client/update.json");
    private static final String DEFAULT_DOWNLOAD_URL = "https://downloads.example/client.html";
    /**
     * The update thread writes these fields and the render thread reads them; volatile makes each
     * write visible without locking. updateCheckStarted is only written inside the synchronized
     * starter.
     */
    private static volatile boolean updateCheckStarted = false;
    private static volatile boolean updateCheckFinished = false;
    private static volatile boolean updateAvailable = false;
    private static volatile String latestRelease = null;
    private static volatile String latestVersionName = null;
    private static volatile String latestDownloadUrl = DEFAULT_DOWNLOAD_URL;
    /**
     * Status string that the update thread replaces as the check progresses.
     */
    private static volatile String updateStatusText = "\u59dd\uff45\u6e6a\u59ab\u20ac\u93cc\u30e6\u6d3f\u93c2?..";

    public GuiMainMenu()
    {
        this.field_146972_A = "Please click here for more information.";
        this.splashText = "missingno";
        this.updateCounter = rand.nextFloat();
        this.field_92025_p = "";
    }

    /**
     * Runs the Milltina update check once on a background thread.
     */
    private static synchronized void startUpdateCheckIfNeeded() {
        // The synchronized method plus the static flag mean only the first call across all menu
        // instances starts a thread. Reopening the menu does not fetch again.
        if (updateCheckStarted) {
            return;
        }
        updateCheckStarted = true;
        updateStatusText = "\u59dd\uff45\u6e6a\u59ab\u20ac\u93cc\u30e6\u6d3f\u93c2?..";
        Thread updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader = null;
                try {
                    URL updateUrl = new URL(UPDATE_FEED_URL);
                    URLConnection connection = updateUrl.openConnection();
                    // Caching is disabled so each fetch reads the feed fresh. The 4-second connect
                    // and read timeouts bound how long the thread can block.
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(4000);
                    connection.setReadTimeout(4000);
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), Charsets.UTF_8));
                    JsonParser parser = new JsonParser();
                    JsonElement root = parser.parse(reader);
                    // A non-object root ends the check here; the finally block still marks the
                    // check finished and closes the reader.
                    if (!root.isJsonObject()) {
                        updateStatusText = "\u93c7\u5b58\u67ca\u6dc7\u2103\u4f05\u93cd\u714e\u7d21\u95bf\u6b12\ue1e4";
                        return;
                    }
                    JsonObject object = root.getAsJsonObject();
                    // Fallbacks: a missing versionName reuses the release string, and a missing
                    // downloadUrl uses the default page.
                    String release = getString(object, "release", "");
                    String versionName = getString(object, "versionName", release);
                    String downloadUrl = getString(object, "downloadUrl", DEFAULT_DOWNLOAD_URL);
                    latestRelease = release;
                    latestVersionName = versionName;
                    // An empty downloadUrl string also falls back to the default, so
                    // openLatestDownloadPage never gets an empty URI from the feed.
                    latestDownloadUrl = downloadUrl != null && downloadUrl.length() > 0 ? downloadUrl : DEFAULT_DOWNLOAD_URL;
                    // Without a release value, updateAvailable stays false, so refreshUpdateButton
                    // keeps removing the download button.
                    if (release.length() == 0) {
                        updateStatusText = "update info missing release";
                        return;
                    }
                    updateAvailable = compareReleaseDate(release, CURRENT_RELEASE) > 0;
                    updateStatusText = updateAvailable ? "update available " + versionName : "already up to date";
                } catch (Exception e) {
                    logger.warn("Failed to check Milltina updates", e);
                    updateStatusText = "update check failed";
                } finally {
                    // Runs on the early returns as well as on success and failure.
                    updateCheckFinished = true;
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }, "Milltina-Update-Check");
        // A daemon thread does not keep the JVM alive if the game shuts down while the request is
        // still pending.
        updateThread.setDaemon(true);
        updateThread.start();
    }

    /**
     * Returns the fallback when the object is null, the key is absent, the value is JSON null, or
     * the element cannot be read as a string (getAsString throws).
     */
    private static String getString(JsonObject object, String key, String fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        try {
            JsonElement element = object.get(key);
            return element != null && !element.isJsonNull() ? element.getAsString() : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Compares numerically when both values parse as int: "10" against "9" gives 1. Otherwise it
     * falls back to String.compareTo, where "10" sorts before "9". Values beyond int range
     * therefore compare lexically.
     */
    private static int compareReleaseDate(String left, String right) {
        try {
            int l = Integer.parseInt(left);
            int r = Integer.parseInt(right);
            return l == r ? 0 : (l > r ? 1 : -1);
        } catch (Exception ignored) {
            return left.compareTo(right);
        }
    }

    /**
     * Removes the download button when no newer release is available.
     */
    private void refreshUpdateButton() {
        // Only the first button with DOWNLOAD_BUTTON_ID is found; non-GuiButton entries are
        // skipped.
        GuiButton downloadButton = null;
        for (Object object : this.buttonList) {
            if (!(object instanceof GuiButton)) {
                continue;
            }
            GuiButton button = (GuiButton) object;
            if (button.id == DOWNLOAD_BUTTON_ID) {
                downloadButton = button;
                break;
            }
        }
        // updateAvailable stays false until the background check reports a newer release, so on
        // early ticks any download button is removed.
        if (!updateAvailable) {
            if (downloadButton != null) {
                this.buttonList.remove(downloadButton);
            }
            return;
        }
        if (downloadButton == null) {
            int buttonX = this.width / 2 - 80;
            int buttonY = this.height / 4 + 172 + 96;
        }
    }

    /**
     * Opens the latest download page from the remote manifest if available.
     */
    private void openLatestDownloadPage() {
        try {
            Desktop.getDesktop().browse(new URI(latestDownloadUrl != null ? latestDownloadUrl : DEFAULT_DOWNLOAD_URL));
        } catch (Exception e) {
            logger.warn("Failed to open Milltina download page", e);
        }
    }
    
    /**
     * Initialize fonts
     */
    public static void initFonts() {
        if (!fontsInitialized) {
            try {
                long time = System.currentTimeMillis();

                millitinaLogo = new FontUtil(new ResourceLocation("fonts/Lexend-SemiBold.ttf"), 55.0f);
                logTitleFont = new FontUtil(new ResourceLocation("fonts/Lexend-SemiBold.ttf"), 11.0f);
                logBodyFont = new FontUtil(new ResourceLocation("fonts/Lexend-SemiBold.ttf"), 7.0f);
                fontsInitialized = true;
                logger.info("Fonts initialized successfully in " + (System.currentTimeMillis() - time) + "ms");
            } catch (Exception e) {
                logger.error("Failed to initialize fonts", e);
                fontsInitialized = true;
            }
        }
    }

    /**
     * Advances the panorama timer and refreshes the update button.
     */
    public void updateScreen()
    {
        ++this.panoramaTimer;
        refreshUpdateButton();
    }

    /**
     * Returns true if this GUI should pause the game when it is displayed in single-player
     */
    public boolean doesGuiPauseGame()
    {
        return false;
    }

    /**
     * Adds the buttons (and other controls) to the screen in question.
     */
    public void initGui()
    {
        initFonts();
        startUpdateCheckIfNeeded();
        FontRenderer.fontVariant = "novoline_font";
        this.mc.fontRenderer.reloadFontVariant();

        this.viewportTexture = new DynamicTexture(256, 256);
        this.field_110351_G = this.mc.getTextureManager().getDynamicTextureLocation("background", this.viewportTexture);

        // The button row sits at height/4 + 172, but no lower than height - 102 and never above 0.
        // At height 480: min(292, 378) = 292. At height 300: min(247, 198) = 198.
        int buttonTop = Math.max(0, Math.min(this.height / 4 + 172, this.height - 102));
        this.buttonRowTop = buttonTop;
        // Resetting the timestamp replays the intro slide-in each time the buttons are rebuilt.
        this.menuOpenedAtMillis = System.currentTimeMillis();
        // A gap of 24 with 20-px-tall buttons leaves 4 px between them.
        this.addSingleplayerMultiplayerButtons(buttonTop, 24);

        // Hides the highlight so it does not glide in from a position left over from before the
        // rebuild.
        this.hoverIndicator.reset();
        refreshUpdateButton();
    }
    
    /**
     * Both buttons are 172 px wide and centred at width/2 - 86. Their order values 0 and 1 stagger
     * the intro by 45 ms.
     */
    private void addSingleplayerMultiplayerButtons(int buttonTop, int gap) {
        this.buttonList.add(new MainMenuButton(1, this.width / 2 - 86, buttonTop, 172, 20, "singleplayer", 0, this.menuOpenedAtMillis));
        this.buttonList.add(new MainMenuButton(2, this.width / 2 - 86, buttonTop + gap, 172, 20, "multiplayer", 1, this.menuOpenedAtMillis));
    }

    /**
     * Fired when a control is clicked. This is the equivalent of ActionListener.actionPerformed(ActionEvent e).
     */
    protected void actionPerformed(GuiButton button)
    {
        if (button.id == 0)
        {
            this.mc.displayGuiScreen(new GuiOptions(this, this.mc.gameSettings));
        }

        if (button.id == 5)
        {
            this.mc.displayGuiScreen(new GuiLanguage(this, this.mc.gameSettings, this.mc.getLanguageManager()));
        }

        if (button.id == 1)
        {
            this.mc.displayGuiScreen(new GuiSelectWorld(this));
        }

        if (button.id == 2)
        {
            this.mc.displayGuiScreen(new GuiMultiplayer(this));
        }

        if (button.id == 4)
        {
            this.mc.shutdown();
        }

        if (button.id == 6)
        {
            this.mc.displayGuiScreen(new GuiCosmetics(this));
        }

        if (button.id == DOWNLOAD_BUTTON_ID)
        {
            openLatestDownloadPage();
        }
    }

    /**
     * Draws the screen and all the components in it.
     */
    public void drawScreen(int mouseX, int mouseY, float partialTicks)
    {
        // Draw panorama background
        MenuPanorama.render(mc, width, height);

        GL11.glEnable(GL11.GL_BLEND);
        // Sets GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, the usual alpha blending.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

        // Draw Milltina logo
        if (millitinaLogo != null) {
            // Keeps the title 95 px above the button row, but at least 8 px from the top edge.
            int logoY = Math.max(8, this.buttonRowTop - 95);
            String logoText = "Milltina";
            float logoWidth = millitinaLogo.getStringWidth(logoText);
            int logoX = (int)((width - logoWidth) / 2.0f);
            
            GL11.glPushMatrix();
            millitinaLogo.drawString(logoText, logoX, logoY, 0xFFFFFFFF);
            GL11.glPopMatrix();
        }

        // The indicator is updated before drawButtonBorder reads its rectangle, so the highlight
        // uses this frame's position.
        hoverIndicator.update(mouseX, mouseY, this.buttonList);
        drawButtonBorder();
        drawLatestLog();
        drawCornerButtons(mouseX, mouseY);

        // Draw credit text in the bottom-left corner
        if (this.mc.fontRenderer != null) {
                GL11.glPushMatrix();
                String subtitle = "@ExampleUser";
                this.mc.fontRenderer.drawString(subtitle, 2, this.height - 15, LOG_DATE_COLOR);
                GL11.glPopMatrix();
            }

        super.drawScreen(mouseX, mouseY, partialTicks);
    }

    /**
     * Computes the bounding box of every GuiButton in buttonList and pads it 10 px horizontally
     * and 9 px vertically. For buttons at y 292 and 316, each 172x20, the box spans width/2 - 96
     * to width/2 + 96 and 283 to 345.
     */
    private void drawButtonBorder() {
        // With no buttons, the min/max scan would leave an inverted box, so nothing is drawn.
        if (this.buttonList.isEmpty()) {
            return;
        }

        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;

        for (Object object : this.buttonList) {
            if (!(object instanceof GuiButton)) {
                continue;
            }
            GuiButton button = (GuiButton) object;
            left = Math.min(left, button.field_146128_h);
            top = Math.min(top, button.field_146129_i);
            right = Math.max(right, button.field_146128_h + button.field_146120_f);
            bottom = Math.max(bottom, button.field_146129_i + button.field_146121_g);
        }

        int pad = 10;
        int left2 = left - pad;
        int top2 = top - 9;
        int right2 = right + pad;
        int bottom2 = bottom + 9;

        // The hover highlight follows the hovered button (see MenuHoverIndicator);
        // clamp it to the border box.
        float[] liquid = hoverIndicator.rect();
        // rect() returns a new array, so clamping it here does not change the indicator's state.
        // The highlight is kept 1 px inside the panel and dropped when it shrinks below 2 px in
        // either direction.
        if (liquid != null) {
            liquid[0] = Math.max(liquid[0], left2 + 1.0f);
            liquid[1] = Math.max(liquid[1], top2 + 1.0f);
            liquid[2] = Math.min(liquid[2], right2 - 1.0f);
            liquid[3] = Math.min(liquid[3], bottom2 - 1.0f);
            if (liquid[2] - liquid[0] < 2.0f || liquid[3] - liquid[1] < 2.0f) {
                liquid = null;
            }
        }

        LiquidGlass.draw(mc, left2, top2, right2, bottom2, liquid, hoverIndicator.alpha(), LiquidGlass.PANEL, MenuPanorama.backdrop(mc));
        // Re-enabled here so the text drawn next does not depend on the GL state LiquidGlass.draw
        // leaves behind.
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Limits value to the range 0 to 1.
     */
    private static float clamp(float value) {
        return value < 0.0f ? 0.0f : (value > 1.0f ? 1.0f : value);
    }

    /**
     * Computes 3v² - 2v³ on the clamped value. For example, 0.25 gives 0.0625 * 2.5 = 0.15625.
     */
    private static float smoothStep(float value) {
        value = clamp(value);
        return value * value * (3.0f - 2.0f * value);
    }

    /**
     * Computes 1 - (1 - v)³, which rises fast and flattens near 1. For example, 0.5 gives 0.875.
     */
    private static float easeOutCubic(float value) {
        value = clamp(value);
        float inv = 1.0f - value;
        return 1.0f - inv * inv * inv;
    }

    /**
     * Moves current by the fraction speed * dt of the remaining gap, clamped to 1 so it never
     * overshoots, and snaps once within 0.001. With speed 14 and dt 0.016, a gap of 1 closes by
     * 0.224 per frame. Any speed * dt of 1 or more jumps straight to the target.
     */
    private static float smoothDamp(float current, float target, float speedPerSecond, float deltaSeconds) {
        if (Math.abs(target - current) < 0.001f) {
            return target;
        }
        float t = clamp(speedPerSecond * deltaSeconds);
        return current + (target - current) * t;
    }

    /**
     * Clamps alpha to 0..255 and puts it in the top byte, discarding color's own alpha. For
     * example, withAlpha(0xFFFFFF, 300) gives 0xFFFFFFFF.
     */
    private static int withAlpha(int color, int alpha) {
        alpha = alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Tracks one rectangle that glides toward the hovered MainMenuButton and fades in and out. The
     * position is only animated after the first hover: ready is false until then, so the first
     * highlight appears directly on the button instead of sliding in from the origin.
     */
    private static final class MenuHoverIndicator {
        private boolean ready;
        private float targetX, targetY, targetWidth, targetHeight, targetAlpha;
        private float currentX, currentY, currentWidth, currentHeight, currentAlpha;
        private long lastTime;

        /**
         * Rates per second passed to smoothDamp for position and size; alphaSpeed fades slightly
         * faster.
         */
        private final float speed = 14.0f;
        private final float alphaSpeed = 18.0f;

        private MenuHoverIndicator() {
            reset();
        }

        /**
         * Also restarts the delta timer, so the first update after a reset measures time from this
         * call.
         */
        private void reset() {
            this.ready = false;
            this.targetAlpha = 0.0f;
            this.currentAlpha = 0.0f;
            this.lastTime = System.nanoTime();
        }

        /**
         * Returns null before the first hover or when the highlight is nearly invisible. Otherwise
         * it returns left, top, right, bottom in a new array.
         */
        private float[] rect() {
            if (!this.ready || this.currentAlpha <= 0.003f) return null;
            return new float[] { this.currentX, this.currentY, this.currentX + this.currentWidth, this.currentY + this.currentHeight };
        }

        private float alpha() {
            return GuiMainMenu.clamp(this.currentAlpha);
        }

        private void update(int mouseX, int mouseY, List buttons) {
            float dt = getDeltaTime();
            MainMenuButton hovered = findHoveredButton(mouseX, mouseY, buttons);

            if (hovered != null) {
                // The target extends 3 px past each side and 2 px above and below the button. It
                // includes the button's draw offset, so it follows the intro slide and the hover
                // lift.
                float pad = 3.0f;
                this.targetX = hovered.field_146128_h - pad;
                this.targetY = hovered.field_146129_i + hovered.getDrawOffsetY() - 2.0f;
                this.targetWidth = hovered.field_146120_f + pad * 2.0f;
                this.targetHeight = hovered.field_146121_g + 4.0f;
                this.targetAlpha = 1.0f;

                if (!this.ready) {
                    this.currentX = this.targetX;
                    this.currentY = this.targetY;
                    this.currentWidth = this.targetWidth;
                    this.currentHeight = this.targetHeight;
                    this.ready = true;
                }
            } else {
                // Only the alpha target changes, so the highlight fades out in place at its last
                // position.
                this.targetAlpha = 0.0f;
            }

            this.currentX = GuiMainMenu.smoothDamp(this.currentX, this.targetX, this.speed, dt);
            this.currentY = GuiMainMenu.smoothDamp(this.currentY, this.targetY, this.speed, dt);
            this.currentWidth = GuiMainMenu.smoothDamp(this.currentWidth, this.targetWidth, this.speed, dt);
            this.currentHeight = GuiMainMenu.smoothDamp(this.currentHeight, this.targetHeight, this.speed, dt);
            this.currentAlpha = GuiMainMenu.smoothDamp(this.currentAlpha, this.targetAlpha, this.alphaSpeed, dt);
        }

        /**
         * Only visible, enabled MainMenuButtons with field_146125_m set are considered, the same
         * flag drawButton requires before drawing. Hit-testing uses half-open ranges on the
         * unshifted bounds, and the first match in list order wins.
         */
        private MainMenuButton findHoveredButton(int mouseX, int mouseY, List buttons) {
            for (Object object : buttons) {
                if (!(object instanceof MainMenuButton)) {
                    continue;
                }

                MainMenuButton button = (MainMenuButton) object;
                if (!button.enabled || !button.field_146125_m) {
                    continue;
                }

                if (mouseX >= button.field_146128_h && mouseY >= button.field_146129_i
                        && mouseX < button.field_146128_h + button.field_146120_f
                        && mouseY < button.field_146129_i + button.field_146121_g) {
                    return button;
                }
            }

            return null;
        }

        /**
         * Returns the seconds since the previous call. A negative gap becomes 0.016 and a gap over
         * 0.1 is capped at 0.1. With the speeds used here, 0.1 s already gives smoothDamp a factor
         * of 1 or more, so a long stall snaps values to their targets.
         */
        private float getDeltaTime() {
            long now = System.nanoTime();
            float dt = (float) (now - this.lastTime) / 1_000_000_000.0f;
            this.lastTime = now;

            if (dt < 0.0f) {
                return 0.016f;
            }
            if (dt > 0.1f) {
                return 0.1f;
            }

            return dt;
        }
    }

    /**
     * Text-only menu button with a lowercased label. It fades and slides in after the menu opens,
     * lifts slightly while hovered, and keeps its own delta timer independent of the hover
     * indicator.
     */
    private static final class MainMenuButton extends GuiButton {
        private final int order;
        private final long openedAtMillis;
        private float hoverProgress;
        private long lastTime;

        private MainMenuButton(int id, int x, int y, int width, int height, String text, int order, long openedAtMillis) {
            super(id, x, y, width, height, text.toLowerCase());
            this.order = order;
            this.openedAtMillis = openedAtMillis;
            this.hoverProgress = 0.0f;
            this.lastTime = System.nanoTime();
        }

        @Override
        public void drawButton(Minecraft mc, int mouseX, int mouseY) {
            if (!this.field_146125_m) {
                return;
            }

            // Recomputes the hover flag into field_146123_n every frame from the unshifted bounds,
            // ignoring the draw offset.
            this.field_146123_n = mouseX >= this.field_146128_h && mouseY >= this.field_146129_i
                    && mouseX < this.field_146128_h + this.field_146120_f
                    && mouseY < this.field_146129_i + this.field_146121_g;

            float dt = getDeltaTime();
            // Hover animates toward 1 only while the button is both hovered and enabled.
            float hoverTarget = this.field_146123_n && this.enabled ? 1.0f : 0.0f;
            this.hoverProgress = GuiMainMenu.smoothDamp(this.hoverProgress, hoverTarget, 16.0f, dt);

            float introProgress = getIntroProgress();
            float offsetY = getDrawOffsetY();

            int x0 = this.field_146128_h;
            int y0 = this.field_146129_i;
            int x1 = x0 + this.field_146120_f;
            int y1 = y0 + this.field_146121_g;

            GL11.glPushMatrix();
            // The translation shifts both the quit fill and the label by the intro and hover
            // offset.
            GL11.glTranslatef(0.0f, offsetY, 0.0f);
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            // Keep quit clearly separate, but do not fill menu buttons.
            int alpha = (int) ((178.0f + (65.0f * this.hoverProgress)) * introProgress);

            // Only id 4 gets a filled background, dark red fading up to alpha 235 as hover rises.
            if (this.id == 4 && this.hoverProgress > 0.001f) {
                drawRect(x0, y0, x1, y1, GuiMainMenu.withAlpha(0x8B0F1A, (int) (235.0f * this.hoverProgress * introProgress)));
            }

            GL11.glEnable(GL11.GL_TEXTURE_2D);

            int textWidth = mc.fontRenderer.getStringWidth(this.displayString);
            // Centres the label horizontally, and vertically assuming an 8-px text height: (20 -
            // 8) / 2 = 6.
            int textX = x0 + (this.field_146120_f - textWidth) / 2;
            int textY = y0 + (this.field_146121_g - 8) / 2;
            mc.fontRenderer.drawString(this.displayString, textX, textY, GuiMainMenu.withAlpha(0xFFFFFF, alpha));
            GL11.glPopMatrix();
        }

        /**
         * Each button waits 45 ms per order step, then eases in over 420 ms; a negative elapsed
         * time clamps to 0. For order 1 at 255 ms, (255 - 45) / 420 = 0.5, which eases to 0.875.
         */
        private float getIntroProgress() {
            long elapsed = System.currentTimeMillis() - this.openedAtMillis;
            long delay = this.order * 45L;
            return GuiMainMenu.easeOutCubic((elapsed - delay) / 420.0f);
        }

        /**
         * Starts 8 px low, slides up to 0 as the intro completes, and rises another 1.5 px at full
         * hover. Intro 0.875 with no hover gives 1.0 px.
         */
        private float getDrawOffsetY() {
            float intro = getIntroProgress();
            return (1.0f - intro) * 8.0f - this.hoverProgress * 1.5f;
        }

        private float getDeltaTime() {
            long now = System.nanoTime();
            float dt = (float) (now - this.lastTime) / 1_000_000_000.0f;
            this.lastTime = now;

            if (dt < 0.0f) {
                return 0.016f;
            }
            if (dt > 0.1f) {
                return 0.1f;
            }

            return dt;
        }
    }

    /**
     * Right-aligns three 24-px icons with 4-px gaps, 80 px in total, so the first one starts at
     * width - 12 - 80, 12 px from the top. Positions are reassigned every frame, so they follow
     * the current width.
     */
    private void drawCornerButtons(int mouseX, int mouseY) {
        final int buttonSize = 24;
        int x = this.width - CORNER_MARGIN - (buttonSize * 3 + CORNER_GAP * 2);
        IconButton[] buttons = {cosmeticsButton, optionsButton, quitButton};
        float scale = new ScaledResolution(mc, mc.displayWidth, mc.displayHeight).getScaleFactor();
        for (IconButton button : buttons) {
            button.x = x;
            button.y = CORNER_MARGIN;
            button.draw(mouseX, mouseY, scale);
            x += buttonSize + CORNER_GAP;
        }
    }

    /**
     * Draws the changelog card at the top left, only when both log fonts loaded and there is room
     * for a card at least 90 px wide.
     */
    private void drawLatestLog() {
        if (logTitleFont == null || logBodyFont == null) return;
        final int left = 12;
        final int top = 12;
        final int pad = 7;

        // never run into the Milltina title or the menu buttons
        int maxRight = this.width / 2 - 86;
        if (millitinaLogo != null) {
            maxRight = Math.min(maxRight, (this.width - millitinaLogo.getStringWidth("Milltina")) / 2);
        }
        int width = Math.min(90 + (mc.fontRenderer != null ? mc.fontRenderer.getStringWidth("cosmeticsvideopanorama") : 120), maxRight - 10 - left);
        if (width < 90) return;
        final int right = left + width;
        final int inner = width - pad * 2;
        final int titleH = logTitleFont.getHeight();
        final int bodyH = logBodyFont.getHeight();
        final int rowH = bodyH + 2;
        final int titleBlock = titleH + 10;
        final int tagW = logBodyFont.getStringWidth("[+] ");

        int maxBottom = this.height - 10 - 12;
        // Vertical space for body rows: from below the header down to 22 px above the screen
        // bottom, minus padding.
        int innerH = maxBottom - (top + titleBlock) - pad - 6;

        // collect rendered lines (greedy: body lines that do not fit collapse into one "+N more" line)
        List<String[]> lines = new ArrayList<>();  // {type, text}; type null = wrapped continuation, "" = "+N more"
        int used = 0;
        for (int i = 0; i < LOG_ENTRIES.length; i++) {
            boolean ver = "v".equals(LOG_ENTRIES[i][0]);
            List<String> wrapped = ver ? null : wrapLogText(LOG_ENTRIES[i][1].toLowerCase(Locale.ROOT), inner - tagW);
            int cost = ver ? 3 + rowH : wrapped.size() * rowH;
            // An entry is accepted only if room remains afterwards for a "+N more" row when later
            // body entries exist. A heading also needs room for one row after it, so a heading
            // never ends the card alone. A heading costs 3 px more than a body row.
            if (used + cost + (ver ? rowH : 0) + (countLogEntries(ver ? i + 2 : i + 1) > 0 ? rowH : 0) <= innerH) {
                if (ver) lines.add(new String[] {"v", LOG_ENTRIES[i][1].toLowerCase(Locale.ROOT)});
                else {
                    for (int w = 0; w < wrapped.size(); w++) lines.add(new String[] {w == 0 ? LOG_ENTRIES[i][0] : null, wrapped.get(w)});
                }
                used += cost;
            } else {
                // The count starts at the entry that did not fit, so it includes that entry. The
                // summary row is added only if it fits too.
                int rest = countLogEntries(i);
                if (rest > 0 && used + rowH <= innerH) {
                    lines.add(new String[] {"", "+" + rest + " more"});
                    used += rowH;
                }
                break;
            }
        }

        int n = lines.size();
        // With no rows, the card shrinks to just the header block.
        int bottom = top + titleBlock + (n > 0 ? 6 + used + pad - 2 : 0);

        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // glass card
        LiquidGlass.draw(mc, left, top, right, bottom, null, 0.0f, LiquidGlass.CARD, MenuPanorama.backdrop(mc));
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Faint divider under the header, drawn only when body rows follow.
        if (n > 0) drawRect(left + pad, top + titleBlock, right - pad, top + titleBlock + 1, withAlpha(0xF4F7FA, 46));
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        // header: the latest version with its release date, the date in red
        String title = "latest log";
        int tw = logTitleFont.getStringWidth(title);
        int titleY = top + (titleBlock - titleH) / 2;
        int bodyY = top + (titleBlock - bodyH) / 2 + 1;
        logTitleFont.drawString(title, left + pad, titleY, withAlpha(0xFFFFFF, 225));
        String headLine = (LOG_VERSION + " \u00b7 " + LOG_DATE).toLowerCase(Locale.ROOT);
        // The version and date are shown beside the title only when both fit within the inner
        // width.
        if (tw + 5 + logBodyFont.getStringWidth(headLine) <= inner) {
            drawLogVersion(headLine, left + pad + tw + 5, bodyY);
        }

        // body: clip every drawn item to the card, so nothing can ever spill onto the panorama
        int clipBottom = bottom - pad + 2;
        int y = top + titleBlock + 6;
        for (int i = 0; i < n; i++) {
            String[] line = lines.get(i);
            // Headings get the same 3 px of extra space their layout cost reserved.
            if ("v".equals(line[0])) y += 3;
            // Stops at the clip line, so no row is drawn outside the glass card.
            if (y + bodyH > clipBottom) break;
            if ("v".equals(line[0])) {
                drawLogVersion(line[1], left + pad, y);
            } else if ("".equals(line[0])) {
                logBodyFont.drawString(line[1], left + pad + tagW, y, withAlpha(0xC8CCD2, 170));
            } else {
                if (line[0] != null) {
                    int tagColor = "-".equals(line[0]) ? LOG_DATE_COLOR : ("*".equals(line[0]) ? 0x00FFC66B : 0x0068E1FF);
                    logBodyFont.drawString("[" + line[0] + "]", left + pad, y, withAlpha(tagColor, 225));
                }
                // Body text is indented by the width of "[+] ", so wrapped continuation rows line
                // up under the first row's text.
                logBodyFont.drawString(line[1], left + pad + tagW, y, withAlpha(0xFFFFFF, 225));
            }
            y += rowH;
        }
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        GL11.glPopMatrix();
    }

    /** draws a release header, tinting the date part with the global red */
    private static void drawLogVersion(String line, int x, int y) {
        int sep = line.indexOf(" \u00b7 ");
        if (sep < 0) {
            logBodyFont.drawString(line, x, y, withAlpha(0xC8CCD2, 170));
            return;
        }
        String ver = line.substring(0, sep + 3);
        logBodyFont.drawString(ver, x, y, withAlpha(0xC8CCD2, 170));
        logBodyFont.drawString(line.substring(sep + 3), x + logBodyFont.getStringWidth(ver), y, withAlpha(LOG_DATE_COLOR, 255));
    }

    /** counts the body entries (non-version) from a given index onward */
    private static int countLogEntries(int from) {
        int count = 0;
        for (int i = from; i < LOG_ENTRIES.length; i++) if (!"v".equals(LOG_ENTRIES[i][0])) count++;
        return count;
    }

    /** wraps a body line into rows within maxWidth, never breaking a word */
    private static List<String> wrapLogText(String text, int maxWidth) {
        List<String> rows = new ArrayList<>();
        String row = "";
        for (String word : text.split(" ")) {
            String joined = row.isEmpty() ? word : row + " " + word;
            if (row.isEmpty() || logBodyFont.getStringWidth(joined) <= maxWidth) {
                row = joined;
            } else {
                rows.add(row);
                row = word;
            }
        }
        if (!row.isEmpty()) rows.add(row);
        return rows;
    }

    /**
     * Used for the corner icons in mouseClicked, just before switching screen or shutting down.
     */
    private void playPressSound() {
        this.mc.getSoundHandler().playSound(PositionedSoundRecord.func_147674_a(new ResourceLocation("gui.button.press"), 1.0f));
    }

    /**
     * Only the left mouse button is checked against the icons, in the order cosmetics, options,
     * quit. A hit returns before super.mouseClicked, so no menu button under an icon also fires.
     */
    protected void mouseClicked(int mouseX, int mouseY, int mouseButton) {
        if (mouseButton == 0) {
            if (cosmeticsButton.contains(mouseX, mouseY)) {
                playPressSound();
                this.mc.displayGuiScreen(new GuiCosmetics(this));
                return;
            }
            if (optionsButton.contains(mouseX, mouseY)) {
                playPressSound();
                this.mc.displayGuiScreen(new GuiOptions(this, this.mc.gameSettings));
                return;
            }
            if (quitButton.contains(mouseX, mouseY)) {
                playPressSound();
                this.mc.shutdown();
                return;
            }
        }
        super.mouseClicked(mouseX, mouseY, mouseButton);
    }

    /**
     * Reapplies the FontStyle setting when leaving the menu, since initGui switched FontRenderer
     * to the "novoline_font" variant.
     */
    public void onGuiClosed()
    {
        FontStyle.instance.reapply();
    }
}
