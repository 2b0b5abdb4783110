// Stand-in for the host game's Minecraft (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiIngameMenu;
import net.minecraft.client.gui.GuiPlayerInfo;
import net.minecraft.client.gui.GuiMainMenu;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.client.milltina.EmoteManager;
import net.minecraft.client.milltina.music.Music;
import net.minecraft.client.milltina.music.MusicCommand;
import net.minecraft.client.milltina.web.WebCommand;
import net.minecraft.client.milltina.youtube.YtCommand;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.LanguageManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.stats.StatFileWriter;
import net.minecraft.util.Session;
import net.minecraft.util.Timer;
import net.minecraft.world.World;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

/**
 * Plain host: one LWJGL window, a 20 tick/s clock, the current screen with its input, and the global keys. It
 * renders no world, only a sky colour and the HUD; joinWorld enters a stand-in world (no server behind it).
 */
public class Minecraft
{
    // Switches the project's modules flip and the host reads.
    public static boolean BLOCK_OVERLAY;
    public static boolean BLOCK_SOUND;
    public static float BO_RED = 1.0F;
    public static float BO_GREEN = 1.0F;
    public static float BO_BLUE = 1.0F;
    public static float BO_ALPHA = 1.0F;
    public static boolean BO_CHROMA;
    public static boolean BO_FILL;
    public static float BO_FILL_ALPHA = 0.3F;
    public static boolean BO_IGNORE_DEPTH;
    public static float BO_LINE_WIDTH = 2.0F;
    public static String CLIENT_BRAND = "vanilla";
    /** Fixed world time, -1 = the world's own. */
    public static long CUSTOM_TIME = -1L;
    public static boolean DISABLE_HOTBAR_SCROLLING;
    public static boolean FIXED_GRASS_COLOR;
    public static boolean GUI_BACKGROUND_GRADIENT;
    public static boolean GUI_BLUR;
    public static boolean HIDE_EXPERIENCE_BAR;
    public static boolean HIDE_HEALTH_BAR;
    public static boolean HUD_POSITION;
    public static boolean SHOW_ARMOR_BAR = true;
    public static boolean SHOW_PLAYER_ARMOR = true;
    public static int KILL_EFFECT_TYPE;
    public static float KILL_EFFECT_DENSITY = 1.0F;
    public static boolean KILL_EFFECT_PLAYERS = true;
    public static boolean KILL_EFFECT_MOBS;
    public static boolean KILL_EFFECT_ANIMALS;
    public static boolean MODULE_TOOLTIPS = true;
    public static String NAMESPOOF_NAME;
    public static boolean NO_BREAK_DELAY;
    public static boolean SAVE_KEYS;
    public static boolean isNameSpoofEnabled;

    private static Minecraft theMinecraft;

    public EntityClientPlayerMP thePlayer;
    public World theWorld;
    public EntityLivingBase renderViewEntity;
    public PlayerControllerMP playerController = new PlayerControllerMP();
    public FontRenderer fontRenderer;
    public FontRenderer standardGalacticFontRenderer;
    public int displayWidth;
    public int displayHeight;
    public GuiScreen currentScreen;
    public GameSettings gameSettings;
    public GuiIngame ingameGUI;
    public final File mcDataDir;
    public RenderGlobal renderGlobal = new RenderGlobal();
    public EntityRenderer entityRenderer;
    public boolean inGameHasFocus;
    private final Session session;
    private final Timer timer = new Timer(20.0F);
    private final Framebuffer framebuffer = new Framebuffer();
    private final LanguageManager languageManager = new LanguageManager();
    private final IResourceManager resourceManager = new IResourceManager.Classpath();
    private final SoundHandler soundHandler = new SoundHandler();
    private TextureManager textureManager;
    private ServerData currentServerData;
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final Queue<Runnable> scheduled = new ArrayDeque<Runnable>();
    private volatile boolean running = true;

    public Minecraft(Session session, File gameDir, int width, int height)
    {
        theMinecraft = this;
        this.session = session;
        this.mcDataDir = gameDir;
        this.displayWidth = width;
        this.displayHeight = height;
        this.mcDataDir.mkdirs();
        this.gameSettings = new GameSettings(this, this.mcDataDir);
    }

    public static Minecraft getMinecraft()
    {
        return theMinecraft;
    }

    /** Opens the window and creates what needs a GL context (textures, fonts, HUD). */
    public void startGame() throws LWJGLException
    {
        Display.setTitle("Milltina");
        Display.setResizable(true);
        Display.setDisplayMode(new DisplayMode(this.displayWidth, this.displayHeight));
        Display.create();
        Keyboard.create();
        Mouse.create();
        this.displayWidth = Display.getWidth();
        this.displayHeight = Display.getHeight();
        this.textureManager = new TextureManager();
        this.entityRenderer = new EntityRenderer();
        this.fontRenderer = new FontRenderer();
        this.ingameGUI = new GuiIngame(this);
        this.soundHandler.load();
        GL11.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    }

    public static long getSystemTime()
    {
        return System.nanoTime() / 1000000L;
    }

    public Session getSession()
    {
        return this.session;
    }

    public TextureManager getTextureManager()
    {
        return this.textureManager;
    }

    public IResourceManager getResourceManager()
    {
        return this.resourceManager;
    }

    public LanguageManager getLanguageManager()
    {
        return this.languageManager;
    }

    public SoundHandler getSoundHandler()
    {
        return this.soundHandler;
    }

    public Framebuffer getFramebuffer()
    {
        return this.framebuffer;
    }

    /** The player's connection, null outside a world. */
    public NetHandlerPlayClient getNetHandler()
    {
        return this.thePlayer != null ? this.thePlayer.sendQueue : null;
    }

    /** The server being played on, null in single player or the menus. */
    public ServerData func_147104_D()
    {
        return this.currentServerData;
    }

    public void setServerData(ServerData data)
    {
        this.currentServerData = data;
    }

    /** Session service for profile lookups and server joins. */
    public MinecraftSessionService func_152347_ac()
    {
        return this.sessionService;
    }

    /** Runs the task on the game thread at the start of the next frame. */
    public void func_152344_a(Runnable task)
    {
        synchronized (this.scheduled)
        {
            this.scheduled.add(task);
        }
    }

    /** Shows the screen (null closes it; with no world the title screen comes back). */
    public void displayGuiScreen(GuiScreen screen)
    {
        if (this.currentScreen != null)
        {
            this.currentScreen.onGuiClosed();
        }
        if (screen == null && this.theWorld == null)
        {
            screen = new GuiMainMenu();
        }
        this.currentScreen = screen;
        if (screen != null)
        {
            ScaledResolution sr = new ScaledResolution(this, this.displayWidth, this.displayHeight);
            screen.setWorldAndResolution(this, sr.getScaledWidth(), sr.getScaledHeight());
            this.inGameHasFocus = false;
            if (Mouse.isCreated()) Mouse.setGrabbed(false);
        }
        else
        {
            this.setIngameFocus();
        }
    }

    /** Back to playing after a screen closed: the game takes the mouse while in a world. */
    public void setIngameFocus()
    {
        if (this.currentScreen == null)
        {
            this.inGameHasFocus = true;
            if (this.theWorld != null && Mouse.isCreated()) Mouse.setGrabbed(true);
        }
    }

    public void shutdown()
    {
        this.running = false;
    }

    public boolean isRunning()
    {
        return this.running;
    }

    /**
     * Enters the stand-in world (server null in single player): a connection that records what is sent (the
     * brand first, as on a real join), the world with its entities, and the player with armor, hotbar items and
     * a potion effect.
     */
    public void joinWorld(ServerData server)
    {
        this.setServerData(server);
        NetHandlerPlayClient net = new NetHandlerPlayClient();
        WorldClient world = new WorldClient(this);
        EntityClientPlayerMP player = new EntityClientPlayerMP(this, world, this.session, net, new StatFileWriter());
        player.setPosition(0.5D, World.FLOOR_Y, 0.5D);
        player.inventory.armorInventory[3] = new ItemStack(Items.diamond_helmet);
        player.inventory.armorInventory[2] = new ItemStack(Items.diamond_chestplate);
        player.inventory.armorInventory[1] = new ItemStack(Items.diamond_leggings);
        player.inventory.armorInventory[0] = new ItemStack(Items.diamond_boots);
        player.inventory.mainInventory[0] = new ItemStack(Items.diamond_sword);
        player.inventory.mainInventory[1] = new ItemStack(Items.golden_apple, 8);
        player.inventory.mainInventory[2] = new ItemStack(Items.mushroom_stew);
        player.inventory.mainInventory[3] = new ItemStack(Items.ender_pearl, 16);
        player.addPotionEffect(new PotionEffect(Potion.moveSpeed.id, 20 * 90, 1));
        world.spawnEntityInWorld(player);
        for (Entity e : world.loadedEntityList)
        {
            if (e instanceof EntityPlayer) net.playerInfoList.add(new GuiPlayerInfo(((EntityPlayer)e).getCommandSenderName()));
        }
        this.theWorld = world;
        this.thePlayer = player;
        this.renderViewEntity = player;
        net.handleJoinGame();
        this.displayGuiScreen(null);
    }

    /** Leaves the world (Disconnect) for the title screen. */
    public void leaveWorld()
    {
        Music.leftWorld();
        this.theWorld = null;
        this.thePlayer = null;
        this.renderViewEntity = null;
        this.setServerData(null);
        this.displayGuiScreen(new GuiMainMenu());
    }

    /** Frames until shutdown, then closes the window. */
    public void run()
    {
        while (this.running)
        {
            this.runFrame();
        }
        this.gameSettings.saveOptions();
        this.soundHandler.unload();
        Display.destroy();
    }

    public void runFrame()
    {
        if (Display.isCreated() && Display.isCloseRequested())
        {
            this.shutdown();
            return;
        }
        synchronized (this.scheduled)
        {
            while (!this.scheduled.isEmpty())
            {
                this.scheduled.poll().run();
            }
        }
        if (Display.wasResized() || Display.getWidth() != this.displayWidth || Display.getHeight() != this.displayHeight)
        {
            this.resize(Display.getWidth(), Display.getHeight());
        }
        this.timer.updateTimer();
        for (int i = 0; i < Math.min(10, this.timer.elapsedTicks); ++i)
        {
            this.runTick();
        }
        if (this.currentScreen != null)
        {
            this.currentScreen.handleInput();
        }
        else
        {
            this.handleGameInput();
        }
        if (this.theWorld != null)
        {
            HudEditMode.update(this);
        }
        BorderlessUtil.maintainBorderlessFullscreen();
        this.render(this.timer.renderPartialTicks);
        Display.update();
        Display.sync(60);
    }

    private void resize(int width, int height)
    {
        this.displayWidth = Math.max(1, width);
        this.displayHeight = Math.max(1, height);
        if (this.currentScreen != null)
        {
            ScaledResolution sr = new ScaledResolution(this, this.displayWidth, this.displayHeight);
            this.currentScreen.setWorldAndResolution(this, sr.getScaledWidth(), sr.getScaledHeight());
        }
    }

    /** One game tick: the project's module and emote ticks, pending screens from its config, the screen's update, the HUD counter. */
    public void runTick()
    {
        ModuleRegistry.onClientTick();
        EmoteManager.tick(this);
        if (ClientConfig.pendingGui != null)
        {
            GuiScreen pending = ClientConfig.pendingGui;
            ClientConfig.pendingGui = null;
            this.displayGuiScreen(pending);
        }
        if (this.currentScreen != null)
        {
            this.currentScreen.updateScreen();
        }
        if (this.ingameGUI != null)
        {
            this.ingameGUI.updateTick();
        }
        if (this.theWorld != null && this.thePlayer != null)
        {
            boolean keys = this.currentScreen == null;
            this.thePlayer.movementInput.moveForward = (keys && isHeld(this.gameSettings.keyBindForward) ? 1.0F : 0.0F) - (keys && isHeld(this.gameSettings.keyBindBack) ? 1.0F : 0.0F);
            this.thePlayer.movementInput.moveStrafe = (keys && isHeld(this.gameSettings.keyBindLeft) ? 1.0F : 0.0F) - (keys && isHeld(this.gameSettings.keyBindRight) ? 1.0F : 0.0F);
            this.thePlayer.movementInput.jump = keys && isHeld(this.gameSettings.keyBindJump);
            this.theWorld.tick();
            SaturationModule.instance.tick(this.thePlayer);
        }
    }

    private void render(float partialTicks)
    {
        GL11.glViewport(0, 0, this.displayWidth, this.displayHeight);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        if (this.theWorld != null)
        {
            this.entityRenderer.renderWorld(partialTicks);
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        }
        ScaledResolution sr = new ScaledResolution(this, this.displayWidth, this.displayHeight);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0.0D, sr.getScaledWidth_double(), sr.getScaledHeight_double(), 0.0D, 1000.0D, 3000.0D);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0.0F, 0.0F, -2000.0F);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (this.theWorld != null && this.ingameGUI != null)
        {
            this.ingameGUI.renderGameOverlay(partialTicks);
        }
        if (this.currentScreen != null)
        {
            int mouseX = Mouse.getX() * sr.getScaledWidth() / this.displayWidth;
            int mouseY = sr.getScaledHeight() - Mouse.getY() * sr.getScaledHeight() / this.displayHeight - 1;
            this.currentScreen.drawScreen(mouseX, mouseY, partialTicks);
        }
    }

    /** Mouse buttons pressed anywhere feed the project's click counter. */
    public void onMouseButton(int button)
    {
        if (button == 0)
        {
            CPSModule.addLeftClick();
        }
        else if (button == 1)
        {
            CPSModule.addRightClick();
        }
    }

    /** Global keys of the current keyboard event, whatever screen is open: the project's raw key listener and F11. */
    public void func_152348_aa()
    {
        int keyCode = Keyboard.getEventKey();
        boolean pressed = Keyboard.getEventKeyState();
        EmoteManager.onKeyEvent(this, keyCode, pressed);
        if (pressed && keyCode == Keyboard.KEY_F11)
        {
            BorderlessUtil.toggleBorderless();
        }
        if (pressed && keyCode == Keyboard.KEY_RSHIFT && (this.currentScreen == null || this.currentScreen instanceof GuiMainMenu))
        {
            this.openClickGui();
        }
    }

    /**
     * Right Shift in game or on the title screen: the in-world click GUI when it takes over, else the screen from
     * SkijaClickGuiBridge, and GuiClickUI when that cannot be made.
     */
    private void openClickGui()
    {
        if (VisionClickGui.open(this))
        {
            return;
        }
        GuiScreen screen;
        try
        {
            screen = SkijaClickGuiBridge.createScreen();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            screen = new GuiClickUI();
        }
        this.displayGuiScreen(screen);
    }

    /** Input with no screen open: mouse look, each event offered first to the in-world panels (Spatial), clicks, the project's hotkeys, T and / (chat), Esc. */
    private void handleGameInput()
    {
        if (this.inGameHasFocus && this.thePlayer != null && Mouse.isGrabbed())
        {
            float sensitivity = 0.15F;
            this.thePlayer.rotationYaw += Mouse.getDX() * sensitivity;
            this.thePlayer.rotationPitch = Math.max(-90.0F, Math.min(90.0F, this.thePlayer.rotationPitch - Mouse.getDY() * sensitivity));
        }
        while (Mouse.next())
        {
            if (Spatial.takeMouse(this))
            {
                continue;
            }
            int button = Mouse.getEventButton();
            boolean pressed = Mouse.getEventButtonState();
            if (button >= 0 && EmoteManager.takeClick(this, button, pressed))
            {
                continue;
            }
            if (button >= 0 && pressed)
            {
                this.onMouseButton(button);
            }
        }
        while (Keyboard.next())
        {
            if (Spatial.takeKey(this))
            {
                continue;
            }
            int key = Keyboard.getEventKey();
            boolean pressed = Keyboard.getEventKeyState();
            this.func_152348_aa();
            if (this.currentScreen != null)
            {
                break;
            }
            if (!pressed)
            {
                continue;
            }
            if (this.theWorld != null)
            {
                ChatHideManager.getInstance().onKey(key);
            }
            WebCommand.onKey(this, key);
            MusicCommand.onKey(this, key);
            YtCommand.onKey(this, key);
            if (this.currentScreen != null)
            {
                break;
            }
            if (key == Keyboard.KEY_T)
            {
                this.displayGuiScreen(new GuiChat());
            }
            else if (key == Keyboard.KEY_SLASH)
            {
                this.displayGuiScreen(new GuiChat("/"));
            }
            else if (key == Keyboard.KEY_ESCAPE)
            {
                this.displayGuiScreen(this.theWorld != null ? new GuiIngameMenu() : new GuiMainMenu());
            }
        }
    }

    /** The world renderer; this plain host has no world to rebuild. */
    public static class RenderGlobal
    {
        public void loadRenderers()
        {
        }
    }

    /** The window's frame buffer: binding it makes the window the GL draw target again. */
    public static class Framebuffer
    {
        public void bindFramebuffer(boolean viewport)
        {
            org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, 0);
            if (viewport)
            {
                Minecraft mc = getMinecraft();
                GL11.glViewport(0, 0, mc.displayWidth, mc.displayHeight);
            }
        }
    }

    private static boolean isHeld(KeyBinding binding)
    {
        int code = binding.getKeyCode();
        return code < 0 ? Mouse.isButtonDown(code + 100) : Keyboard.isKeyDown(code);
    }
}
