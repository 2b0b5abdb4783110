/*
 * Lets the player reposition HUD elements with the mouse while right shift is held. `update`
 * tracks the key, hit-tests each enabled element against the left mouse button, and writes dragged
 * positions back into each module's static or instance fields. `renderOverlay` repeats the same
 * bounds calculations to outline the element under the cursor or being dragged. The static fields
 * form a small state machine shared by both methods: edit mode on or off, then idle or dragging
 * one named element. Releasing the mouse ends a drag and saves the config; releasing shift leaves
 * edit mode and drops any drag without saving.
 */
package net.minecraft.client;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.ScaledResolution;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class HudEditMode {
    /**
     * True only while right shift is physically held; `update` sets it from the key state and
     * `renderOverlay` returns early when it is false.
     */
    private static boolean isEditMode = false;
    /**
     * Null while nothing is grabbed. Once set, it stays set until the mouse button is released or
     * edit mode ends, so the first element hit keeps the drag even if the cursor passes over
     * another.
     */
    private static DraggingModule dragging = null;
    /**
     * Offset from the element's top-left corner to the grab point, recorded at press time.
     * Subtracting it during the drag keeps the grab point under the cursor. Example: element at
     * (50,30), press at (60,35) gives offsets (10,5); moving the mouse to (200,100) places the
     * element at (190,95).
     */
    private static int dragOffsetX = 0;
    private static int dragOffsetY = 0;

    /**
     * Records which element is being dragged. Its name string is matched with `equals` in the drag
     * branch, so each name used at hit-test time must exactly match a branch there, including the
     * lowercase "scoreboard".
     */
    private static class DraggingModule {
        String name;
        int startX, startY;

        DraggingModule(String name, int startX, int startY) {
            this.name = name;
            this.startX = startX;
            this.startY = startY;
        }
    }

    /**
     * Expects to be called repeatedly, with `mc` supplying the display size and font. Each call
     * moves through three states: it updates edit mode from the key, then either starts a drag,
     * continues one, or finishes one depending on the left mouse button.
     */
    public static void update(Minecraft mc) {
        boolean shiftPressed = Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
        
        if (shiftPressed && !isEditMode) {
            isEditMode = true;
        } else if (!shiftPressed && isEditMode) {
            // Leaving edit mode clears the drag here, before the mouse branch runs. The save in
            // the release branch is therefore skipped for a drag cut short by letting go of shift.
            isEditMode = false;
            dragging = null;
        }

        if (!isEditMode) {
            return;
        }

        if (Mouse.isButtonDown(0)) {
            ScaledResolution sr = GuiClickUI.getScaledResolution();
            // LWJGL reports raw window pixels with the origin at the bottom left. Scaling converts
            // them to GUI units, and Y is flipped to top-left origin. Example: display 1920x1080
            // with scaled 960x540, raw (400,1079) gives x = 400*960/1920 = 200 and y = 540 -
            // 1079*540/1080 - 1 = 540 - 539 - 1 = 0.
            int mouseX = (Mouse.getX() * sr.getScaledWidth()) / mc.displayWidth;
            int mouseY = sr.getScaledHeight() - (Mouse.getY() * sr.getScaledHeight()) / mc.displayHeight - 1;

            // A press with no drag in progress hit-tests the elements in a fixed order. Each later
            // test is guarded by `dragging == null`, so when rectangles overlap the earliest
            // element in this order wins.
            if (dragging == null) {
                FontRenderer fr = mc.fontRenderer;
                
                if (FPSModule.instance.isEnabled) {
                    // Text elements are measured from the string they currently display, with a
                    // fixed height of 10. The hit box shifts as the displayed number changes
                    // width.
                    int width = fr.getStringWidth("FPS: " + FPSModule.instance.getCurrentFPS());
                    int height = 10;
                    // Bounds are inclusive on both ends, so the clickable area is one unit wider
                    // and taller than the measured size. The same inclusive test appears in
                    // `renderOverlay`.
                    if (mouseX >= FPSModule.instance.posX && mouseX <= FPSModule.instance.posX + width &&
                        mouseY >= FPSModule.instance.posY && mouseY <= FPSModule.instance.posY + height) {
                        dragging = new DraggingModule("FPS", FPSModule.instance.posX, FPSModule.instance.posY);
                        dragOffsetX = mouseX - FPSModule.instance.posX;
                        dragOffsetY = mouseY - FPSModule.instance.posY;
                    }
                }
                
                if (dragging == null && CPSModule.isEnabled) {
                    int width = fr.getStringWidth("CPS: " + CPSModule.getLeftClicks() + " | " + CPSModule.getRightClicks());
                    int height = 10;
                    if (mouseX >= CPSModule.posX && mouseX <= CPSModule.posX + width &&
                        mouseY >= CPSModule.posY && mouseY <= CPSModule.posY + height) {
                        dragging = new DraggingModule("CPS", CPSModule.posX, CPSModule.posY);
                        dragOffsetX = mouseX - CPSModule.posX;
                        dragOffsetY = mouseY - CPSModule.posY;
                    }
                }
                
                if (dragging == null && ClockModule.isEnabled) {
                    int width = fr.getStringWidth(ClockModule.getTimeString());
                    int height = 10;
                    // A stored coordinate of -1 means the clock has no saved position. X is then
                    // derived so the text ends 2 units from the right edge, and Y defaults to 2.
                    // Example: scaled width 960 and text width 40 give X = 918. Starting a drag
                    // records these computed values, so the first move writes real coordinates
                    // into `ClockModule`.
                    int clockX = ClockModule.posX == -1 ? sr.getScaledWidth() - width - 2 : ClockModule.posX;
                    int clockY = ClockModule.posY == -1 ? 2 : ClockModule.posY;
                    if (mouseX >= clockX && mouseX <= clockX + width &&
                        mouseY >= clockY && mouseY <= clockY + height) {
                        dragging = new DraggingModule("Clock", clockX, clockY);
                        dragOffsetX = mouseX - clockX;
                        dragOffsetY = mouseY - clockY;
                    }
                }
                
                if (dragging == null && KeyStrokesModule.isEnabled) {
                    int width = KeyStrokesModule.getWidth();
                    int height = KeyStrokesModule.getHeight();
                    if (mouseX >= KeyStrokesModule.posX && mouseX <= KeyStrokesModule.posX + width &&
                        mouseY >= KeyStrokesModule.posY && mouseY <= KeyStrokesModule.posY + height) {
                        dragging = new DraggingModule("KeyStrokes", KeyStrokesModule.posX, KeyStrokesModule.posY);
                        dragOffsetX = mouseX - KeyStrokesModule.posX;
                        dragOffsetY = mouseY - KeyStrokesModule.posY;
                    }
                }
                
                if (dragging == null && ArmorHUDModule.instance.isEnabled) {
                    int width = ArmorHUDModule.instance.getWidth();
                    int height = ArmorHUDModule.instance.getHeight();
                    if (mouseX >= ArmorHUDModule.instance.posX && mouseX <= ArmorHUDModule.instance.posX + width &&
                        mouseY >= ArmorHUDModule.instance.posY && mouseY <= ArmorHUDModule.instance.posY + height) {
                        dragging = new DraggingModule("ArmorHUD", ArmorHUDModule.instance.posX, ArmorHUDModule.instance.posY);
                        dragOffsetX = mouseX - ArmorHUDModule.instance.posX;
                        dragOffsetY = mouseY - ArmorHUDModule.instance.posY;
                    }
                }

                if (dragging == null && StatusHUD.isEnabled) {
                    // StatusHUD's stored position is not its top-left corner, so the hit test asks
                    // it for a computed bounding box instead of reading `posX`/`posY`.
                    StatusHUD.Bounds bounds = StatusHUD.getBounds(fr);
                    int width = bounds.width;
                    int height = bounds.height;
                    int posX = bounds.x;
                    int posY = bounds.y;
                    if (mouseX >= posX && mouseX <= posX + width &&
                        mouseY >= posY && mouseY <= posY + height) {
                        dragging = new DraggingModule("StatusHUD", posX, posY);
                        dragOffsetX = mouseX - posX;
                        dragOffsetY = mouseY - posY;
                    }
                }

                if (dragging == null && ArmorStatusModule.instance.isEnabled) {
                    int width = ArmorStatusModule.instance.getWidth(mc);
                    int height = ArmorStatusModule.instance.getHeight(mc);
                    int posX = ArmorStatusModule.instance.posX;
                    int posY = ArmorStatusModule.instance.posY;
                    if (mouseX >= posX && mouseX <= posX + width &&
                        mouseY >= posY && mouseY <= posY + height) {
                        dragging = new DraggingModule("ArmorStatus", posX, posY);
                        dragOffsetX = mouseX - posX;
                        dragOffsetY = mouseY - posY;
                    }
                }

                if (dragging == null && AddressModule.instance.isEnabled) {
                    int width = AddressModule.instance.getWidth();
                    int height = AddressModule.instance.getHeight();
                    if (mouseX >= AddressModule.instance.posX && mouseX <= AddressModule.instance.posX + width &&
                        mouseY >= AddressModule.instance.posY && mouseY <= AddressModule.instance.posY + height) {
                        dragging = new DraggingModule("Address", AddressModule.instance.posX, AddressModule.instance.posY);
                        dragOffsetX = mouseX - AddressModule.instance.posX;
                        dragOffsetY = mouseY - AddressModule.instance.posY;
                    }
                }

                if (dragging == null && ScoreboardModule.isScoreboardVisible) {
                    // The scoreboard's position depends on the current resolution, so its render
                    // coordinates are recomputed from `sr` on every call.
                    int width = SidebarRenderer.instance.getWidth();
                    int height = SidebarRenderer.instance.getHeight();
                    int posX = SidebarRenderer.instance.getRenderX(sr);
                    int posY = SidebarRenderer.instance.getRenderY(sr);
                    if (mouseX >= posX && mouseX <= posX + width &&
                        mouseY >= posY && mouseY <= posY + height) {
                        dragging = new DraggingModule("scoreboard", posX, posY);
                        dragOffsetX = mouseX - posX;
                        dragOffsetY = mouseY - posY;
                    }
                }
            } else {
                FontRenderer fr = mc.fontRenderer;
                // First clamp: keeps at least 100 units of width and 20 of height on screen for
                // every element. The per-element clamps below can only narrow this range further,
                // because `newX` is already at most width - 100.
                int newX = mouseX - dragOffsetX;
                int newY = mouseY - dragOffsetY;
                newX = Math.max(0, Math.min(newX, sr.getScaledWidth() - 100));
                newY = Math.max(0, Math.min(newY, sr.getScaledHeight() - 20));

                if (dragging.name.equals("FPS")) {
                    // Uses FPS's own size so the element stays fully on screen.
                    newX = Math.max(0, Math.min(newX, sr.getScaledWidth() - FPSModule.instance.getWidth()));
                    newY = Math.max(0, Math.min(newY, sr.getScaledHeight() - FPSModule.instance.getHeight()));
                    FPSModule.instance.posX = newX;
                    FPSModule.instance.posY = newY;
                } else if (dragging.name.equals("CPS")) {
                    CPSModule.posX = newX;
                    CPSModule.posY = newY;
                } else if (dragging.name.equals("Clock")) {
                    ClockModule.posX = newX;
                    ClockModule.posY = newY;
                } else if (dragging.name.equals("KeyStrokes")) {
                    KeyStrokesModule.posX = newX;
                    KeyStrokesModule.posY = newY;
                } else if (dragging.name.equals("ArmorHUD")) {
                    ArmorHUDModule.instance.posX = newX;
                    ArmorHUDModule.instance.posY = newY;
                } else if (dragging.name.equals("ArmorStatus")) {
                    int w = ArmorStatusModule.instance.getWidth(mc);
                    int h = ArmorStatusModule.instance.getHeight(mc);
                    newX = Math.max(0, Math.min(newX, sr.getScaledWidth() - w));
                    newY = Math.max(0, Math.min(newY, sr.getScaledHeight() - h));
                    ArmorStatusModule.instance.posX = newX;
                    ArmorStatusModule.instance.posY = newY;
                } else if (dragging.name.equals("StatusHUD")) {
                    StatusHUD.Bounds bounds = StatusHUD.getBounds(fr);
                    int w = bounds.width;
                    int h = bounds.height;
                    // StatusHUD stores an anchor rather than a corner, chosen by which half of the
                    // screen the box's centre falls in. Example: screen width 960 and box width
                    // 80. With `newX` = 100, the centre is 140 < 480, so the stored `posX` is 102
                    // (left anchor). With `newX` = 600, the centre is 640, so the stored `posX` is
                    // 600 + 80 - 2 = 678 (right-edge anchor). `posY` is stored relative to the
                    // box's bottom.
                    boolean leftPosition = (newX + w / 2) < (sr.getScaledWidth() / 2);
                    if (leftPosition) {
                        StatusHUD.posX = newX + 2;
                    } else {
                        StatusHUD.posX = newX + w - 2;
                    }
                    StatusHUD.posY = newY + h - 8;
                } else if (dragging.name.equals("Address")) {
                    int w = AddressModule.instance.getWidth();
                    int h = AddressModule.instance.getHeight();
                    newX = Math.max(0, Math.min(newX, sr.getScaledWidth() - w));
                    newY = Math.max(0, Math.min(newY, sr.getScaledHeight() - h));
                    AddressModule.instance.posX = newX;
                    AddressModule.instance.posY = newY;
                } else if (dragging.name.equals("scoreboard")) {
                    // Clamping and the conversion to stored coordinates are left to the renderer,
                    // which receives the resolution for that purpose.
                    SidebarRenderer.instance.moveTo(newX, newY, sr);
                }
            }
        } else {
            // Button released: only a drag that actually happened triggers a save, so clicking
            // empty space in edit mode does not rewrite the config.
            if (dragging != null) {
                ClientConfig.saveConfig();
                dragging = null;
            }
        }
    }

    /**
     * Highlights each enabled element whose rectangle contains the cursor, plus the element being
     * dragged. It uses the same position and size rules as the hit test in `update`. Unlike
     * `update`, every element is tested independently, so overlapping elements under the cursor
     * are all highlighted.
     */
    public static void renderOverlay(Minecraft mc, FontRenderer fr) {
        if (!isEditMode) return;

        ScaledResolution sr = GuiClickUI.getScaledResolution();
        int mouseX = (Mouse.getX() * sr.getScaledWidth()) / mc.displayWidth;
        // Same raw-to-scaled conversion as in `update`, recomputed here because this method does
        // not share state with it apart from the drag.
        int mouseY = sr.getScaledHeight() - (Mouse.getY() * sr.getScaledHeight()) / mc.displayHeight - 1;

        if (FPSModule.instance.isEnabled) {
            int width = fr.getStringWidth("FPS: " + FPSModule.instance.getCurrentFPS());
            int height = 10;
            boolean inBounds = (mouseX >= FPSModule.instance.posX && mouseX <= FPSModule.instance.posX + width &&
                                mouseY >= FPSModule.instance.posY && mouseY <= FPSModule.instance.posY + height);
            // The drag condition keeps the outline visible while the element lags behind the
            // cursor, for example when a clamp holds it at a screen edge.
            if (inBounds || (dragging != null && dragging.name.equals("FPS"))) {
                drawModuleHighlight(FPSModule.instance.posX, FPSModule.instance.posY, width, height, mouseX, mouseY);
            }
        }
        
        if (CPSModule.isEnabled) {
            int width = fr.getStringWidth("CPS: " + CPSModule.getLeftClicks() + " | " + CPSModule.getRightClicks());
            int height = 10;
            boolean inBounds = (mouseX >= CPSModule.posX && mouseX <= CPSModule.posX + width &&
                                mouseY >= CPSModule.posY && mouseY <= CPSModule.posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("CPS"))) {
                drawModuleHighlight(CPSModule.posX, CPSModule.posY, width, height, mouseX, mouseY);
            }
        }
        
        if (ClockModule.isEnabled) {
            int width = fr.getStringWidth(ClockModule.getTimeString());
            int height = 10;
            // Mirrors the -1 defaults used when hit-testing the clock, so the outline appears
            // where the clock is drawn before it has a saved position.
            int clockX = ClockModule.posX == -1 ? sr.getScaledWidth() - width - 2 : ClockModule.posX;
            int clockY = ClockModule.posY == -1 ? 2 : ClockModule.posY;
            boolean inBounds = (mouseX >= clockX && mouseX <= clockX + width &&
                                mouseY >= clockY && mouseY <= clockY + height);
            if (inBounds || (dragging != null && dragging.name.equals("Clock"))) {
                drawModuleHighlight(clockX, clockY, width, height, mouseX, mouseY);
            }
        }
        
        if (KeyStrokesModule.isEnabled) {
            int width = KeyStrokesModule.getWidth();
            int height = KeyStrokesModule.getHeight();
            boolean inBounds = (mouseX >= KeyStrokesModule.posX && mouseX <= KeyStrokesModule.posX + width &&
                                mouseY >= KeyStrokesModule.posY && mouseY <= KeyStrokesModule.posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("KeyStrokes"))) {
                drawModuleHighlight(KeyStrokesModule.posX, KeyStrokesModule.posY, width, height, mouseX, mouseY);
            }
        }
        
        if (ArmorHUDModule.instance.isEnabled) {
            int width = ArmorHUDModule.instance.getWidth();
            int height = ArmorHUDModule.instance.getHeight();
            boolean inBounds = (mouseX >= ArmorHUDModule.instance.posX && mouseX <= ArmorHUDModule.instance.posX + width &&
                                mouseY >= ArmorHUDModule.instance.posY && mouseY <= ArmorHUDModule.instance.posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("ArmorHUD"))) {
                drawModuleHighlight(ArmorHUDModule.instance.posX, ArmorHUDModule.instance.posY, width, height, mouseX, mouseY);
            }
        }

        if (ArmorStatusModule.instance.isEnabled) {
            // The size is taken from the current `Minecraft` instance via `getMinecraft()`, not
            // from the `mc` parameter.
            int width = ArmorStatusModule.instance.getWidth(Minecraft.getMinecraft());
            int height = ArmorStatusModule.instance.getHeight(Minecraft.getMinecraft());
            int posX = ArmorStatusModule.instance.posX;
            int posY = ArmorStatusModule.instance.posY;
            boolean inBounds = (mouseX >= posX && mouseX <= posX + width &&
                                mouseY >= posY && mouseY <= posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("ArmorStatus"))) {
                drawModuleHighlight(posX, posY, width, height, mouseX, mouseY);
            }
        }

        if (StatusHUD.isEnabled) {
            // The computed bounding box is used here, as in the hit test, because StatusHUD's
            // stored position is an anchor rather than a corner.
            StatusHUD.Bounds bounds = StatusHUD.getBounds(fr);
            int width = bounds.width;
            int height = bounds.height;
            int posX = bounds.x;
            int posY = bounds.y;
            boolean inBounds = (mouseX >= posX && mouseX <= posX + width &&
                                mouseY >= posY && mouseY <= posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("StatusHUD"))) {
                drawModuleHighlight(posX, posY, width, height, mouseX, mouseY);
            }
        }

        if (AddressModule.instance.isEnabled) {
            int width = AddressModule.instance.getWidth();
            int height = AddressModule.instance.getHeight();
            int posX = AddressModule.instance.posX;
            int posY = AddressModule.instance.posY;
            boolean inBounds = (mouseX >= posX && mouseX <= posX + width &&
                                mouseY >= posY && mouseY <= posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("Address"))) {
                drawModuleHighlight(posX, posY, width, height, mouseX, mouseY);
            }
        }

        if (ScoreboardModule.isScoreboardVisible) {
            int width = SidebarRenderer.instance.getWidth();
            int height = SidebarRenderer.instance.getHeight();
            int posX = SidebarRenderer.instance.getRenderX(sr);
            int posY = SidebarRenderer.instance.getRenderY(sr);
            boolean inBounds = (mouseX >= posX && mouseX <= posX + width &&
                                mouseY >= posY && mouseY <= posY + height);
            if (inBounds || (dragging != null && dragging.name.equals("scoreboard"))) {
                drawModuleHighlight(posX, posY, width, height, mouseX, mouseY);
            }
        }
    }

    /**
     * Passes the cursor position through so the helper can draw the box relative to it.
     */
    private static void drawModuleHighlight(int x, int y, int width, int height, int mouseX, int mouseY) {
        HudEditHelper.drawModuleHighlight(x, y, width, height, mouseX, mouseY);
    }

    private static void drawLine(int x1, int y1, int x2, int y2, int color) {
        HudEditHelper.drawLine(x1, y1, x2, y2, color);
    }

    /**
     * Draws a one-unit border just inside the rectangle (x1,y1)-(x2,y2) as four filled bands: top,
     * bottom, left and right. The corner pixels are painted twice, which has no visible effect
     * with an opaque colour.
     */
    private static void drawOutline(int x1, int y1, int x2, int y2, int color) {
        drawRect(x1, y1, x2, y1 + 1, color);
        drawRect(x1, y2 - 1, x2, y2, color);
        drawRect(x1, y1, x1 + 1, y2, color);
        drawRect(x2 - 1, y1, x2, y2, color);
    }

    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        Gui.drawRect(x1, y1, x2, y2, color);
    }

    /**
     * Lets other code check whether edit mode is on, so it can behave differently while elements
     * are being moved.
     */
    public static boolean isEditMode() {
        return isEditMode;
    }
}
