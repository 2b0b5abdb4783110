// Stand-in for the host game's GLAllocation (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;

/** Display lists and direct buffers. */
public class GLAllocation {

    public static int generateDisplayLists(int range) {
        return GL11.glGenLists(range);
    }

    public static void deleteDisplayLists(int list) {
        GL11.glDeleteLists(list, 1);
    }

    public static IntBuffer createDirectIntBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
    }
}
