// Stand-in for the host game's OpenGlHelper (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GLContext;

/**
 * Texture units, blending and framebuffer objects (GL 3.0 core, or ARB_framebuffer_object).
 * Capabilities are read from the current GL context when the class is first used, which
 * happens while rendering.
 */
public class OpenGlHelper {
    public static final int defaultTexUnit = GL13.GL_TEXTURE0;
    public static final int lightmapTexUnit = GL13.GL_TEXTURE1;

    /** Framebuffer target, renderbuffer target, colour attachment 0, depth attachment, complete status. */
    public static final int field_153198_e = GL30.GL_FRAMEBUFFER;
    public static final int field_153199_f = GL30.GL_RENDERBUFFER;
    public static final int field_153200_g = GL30.GL_COLOR_ATTACHMENT0;
    public static final int field_153201_h = GL30.GL_DEPTH_ATTACHMENT;
    public static final int field_153202_i = GL30.GL_FRAMEBUFFER_COMPLETE;

    public static boolean framebufferSupported;
    private static boolean gl30;
    private static boolean separateBlend;

    static {
        try {
            ContextCapabilities caps = GLContext.getCapabilities();
            gl30 = caps.OpenGL30;
            framebufferSupported = gl30 || caps.GL_ARB_framebuffer_object;
            separateBlend = caps.OpenGL14;
        } catch (Throwable t) {
            framebufferSupported = false;
        }
    }

    public static boolean isFramebufferEnabled() {
        return framebufferSupported;
    }

    public static void setActiveTexture(int unit) {
        GL13.glActiveTexture(unit);
    }

    public static void setClientActiveTexture(int unit) {
        GL13.glClientActiveTexture(unit);
    }

    public static void glBlendFunc(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
        if (separateBlend) GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
        else GL11.glBlendFunc(srcRgb, dstRgb);
    }

    /** Bind framebuffer. */
    public static void func_153171_g(int target, int framebuffer) {
        if (!framebufferSupported) return;
        if (gl30) GL30.glBindFramebuffer(target, framebuffer);
        else ARBFramebufferObject.glBindFramebuffer(target, framebuffer);
    }

    /** Generate a framebuffer. */
    public static int func_153165_e() {
        if (!framebufferSupported) return -1;
        return gl30 ? GL30.glGenFramebuffers() : ARBFramebufferObject.glGenFramebuffers();
    }

    /** Generate a renderbuffer. */
    public static int func_153185_f() {
        if (!framebufferSupported) return -1;
        return gl30 ? GL30.glGenRenderbuffers() : ARBFramebufferObject.glGenRenderbuffers();
    }

    /** Bind renderbuffer. */
    public static void func_153176_h(int target, int renderbuffer) {
        if (!framebufferSupported) return;
        if (gl30) GL30.glBindRenderbuffer(target, renderbuffer);
        else ARBFramebufferObject.glBindRenderbuffer(target, renderbuffer);
    }

    /** Renderbuffer storage. */
    public static void func_153186_a(int target, int internalFormat, int width, int height) {
        if (!framebufferSupported) return;
        if (gl30) GL30.glRenderbufferStorage(target, internalFormat, width, height);
        else ARBFramebufferObject.glRenderbufferStorage(target, internalFormat, width, height);
    }

    /** Attach a 2D texture to the framebuffer. */
    public static void func_153188_a(int target, int attachment, int texTarget, int texture, int level) {
        if (!framebufferSupported) return;
        if (gl30) GL30.glFramebufferTexture2D(target, attachment, texTarget, texture, level);
        else ARBFramebufferObject.glFramebufferTexture2D(target, attachment, texTarget, texture, level);
    }

    /** Attach a renderbuffer to the framebuffer. */
    public static void func_153190_b(int target, int attachment, int rbTarget, int renderbuffer) {
        if (!framebufferSupported) return;
        if (gl30) GL30.glFramebufferRenderbuffer(target, attachment, rbTarget, renderbuffer);
        else ARBFramebufferObject.glFramebufferRenderbuffer(target, attachment, rbTarget, renderbuffer);
    }

    /** Framebuffer status. */
    public static int func_153167_i(int target) {
        if (!framebufferSupported) return 0;
        return gl30 ? GL30.glCheckFramebufferStatus(target) : ARBFramebufferObject.glCheckFramebufferStatus(target);
    }

    /** Delete a framebuffer. */
    public static void func_153174_h(int framebuffer) {
        if (!framebufferSupported || framebuffer <= 0) return;
        if (gl30) GL30.glDeleteFramebuffers(framebuffer);
        else ARBFramebufferObject.glDeleteFramebuffers(framebuffer);
    }

    /** Delete a renderbuffer. */
    public static void func_153184_g(int renderbuffer) {
        if (!framebufferSupported || renderbuffer <= 0) return;
        if (gl30) GL30.glDeleteRenderbuffers(renderbuffer);
        else ARBFramebufferObject.glDeleteRenderbuffers(renderbuffer);
    }
}
