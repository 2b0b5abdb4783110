/*
 * Keeps a list of short-lived halos, each a world position and a start time. spawn adds one, up to
 * 64 live, and render draws and prunes them once per frame. A halo lives 650 ms and draws as two
 * rings: a flat one spreading along the ground and one turned to face the camera, both blended
 * additively so overlaps brighten. The list is guarded by its own lock; render copies a snapshot
 * under the lock and draws outside it. The GL state changed for drawing is set back to fixed
 * values at the end.
 */
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.entity.RenderManager;

import org.lwjgl.opengl.GL11;

/**
 * Renders a brief orange shockwave halo at a kill location.
 */
public final class KillHaloRenderer {
    /**
     * Each halo is dropped once more than this many milliseconds have passed since it spawned.
     */
    private static final int LIFETIME_MS = 650;
    /**
     * Quads per ring; the loops run to SEGMENTS inclusive so the last vertex pair repeats angle 0
     * and closes the strip.
     */
    private static final int SEGMENTS = 48;

    private static final class Halo {
        final double x,y,z; final long start;
        Halo(double x,double y,double z, long start){this.x=x;this.y=y;this.z=z;this.start=start;}
    }

    private static final List<Halo> halos = new ArrayList<Halo>();

    private KillHaloRenderer(){}

    /**
     * When 64 halos are live, new ones are silently dropped.
     */
    public static void spawn(double x,double y,double z){
        synchronized(halos){
            if(halos.size() < 64) halos.add(new Halo(x,y,z,System.currentTimeMillis()));
        }
    }

    public static void clear(){ synchronized(halos){ halos.clear(); } }

    public static void render(float partialTicks){
        long now = System.currentTimeMillis();
        Halo[] snapshot;
        synchronized(halos){
            if(halos.isEmpty()) return;
            Iterator<Halo> it = halos.iterator();
            // Prunes expired halos in place before copying.
            while(it.hasNext()){ if(now - it.next().start > LIFETIME_MS) it.remove(); }
            if(halos.isEmpty()) return;
            snapshot = halos.toArray(new Halo[halos.size()]);
        }

        // With no world loaded nothing draws, and unexpired halos stay listed until they age out.
        if(Minecraft.getMinecraft().theWorld == null) return;

        GL11.glPushMatrix();
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        // Source alpha times colour is added to the frame, so overlaps only brighten.
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE); // additive highlight
        // No depth test or depth writes: the rings draw over everything and hide nothing drawn
        // later.
        GL11.glDisable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(false);
        // Culling is off so the rings show from above and below.
        GL11.glDisable(GL11.GL_CULL_FACE);

        for(Halo h : snapshot){
            // Fraction of lifetime elapsed; a backwards clock is held at 0.
            float t = (now - h.start)/(float)LIFETIME_MS;
            if(t < 0) t = 0; if(t > 1) continue;
            // Ease-out quadratic
            float eased = 1f - (1f - t) * (1f - t);
            // Quadratic alpha fade
            float alpha = (1f - t) * (1f - t);
            // Camera-relative coordinates, as the world is drawn around the render position.
            double rx = h.x - RenderManager.renderPosX;
            double ry = h.y - RenderManager.renderPosY;
            double rz = h.z - RenderManager.renderPosZ;
            double maxRadius = 3.7; // horizontal expansion
            double innerBase = 0.3;
            // At t = 0.5 the outer radius is 0.3 + 0.75 * 3.7 = 3.075 and the inner 3.075 - 0.45 *
            // 0.75 = 2.7375. At t = 0 the inner radius is negative and is clamped to 0, giving a
            // filled disc.
            double outerBase = innerBase + eased * maxRadius; // grow outward directly
            double innerR = outerBase - (0.45 * (1.0 - t*0.5)); // thickness shrinks over lifetime
            double outerR = outerBase;
            // Drawn a little above the halo's y in orange.
            drawHorizontalRing(rx, ry + 0.05, rz, innerR, outerR, 1.0f, 0.55f, 0.12f, alpha);
            // Vertical upward expansion ring (billboard plane)
            drawBillboardRing(rx, ry + 0.9 /*approx eye height*/, rz, 0.3 + eased * 2.6, 0.35 * (1.0 - t*0.5), 1f, 0.80f, 0.30f, alpha * 0.9f);
        }

        // White colour and the depth, cull, blend, lighting and texture settings are reset after
        // the loop.
        GL11.glColor4f(1,1,1,1);
        GL11.glDepthMask(true);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glEnable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glEnable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glPopMatrix();
    }

    /**
     * A quad strip in the XZ plane at height cy, alternating inner and outer vertices around the
     * circle.
     */
    private static void drawHorizontalRing(double cx, double cy, double cz, double inner, double outer, float r, float g, float b, float a){
        if(inner < 0) inner = 0;
        GL11.glColor4f(r,g,b,a);
        GL11.glBegin(GL11.GL_QUAD_STRIP);
        for(int i=0;i<=SEGMENTS;i++){
            double ang = (2*Math.PI * i)/SEGMENTS;
            double sin = Math.sin(ang); double cos = Math.cos(ang);
            // inner vertex
            GL11.glVertex3d(cx + cos*inner, cy, cz + sin*inner);
            // outer vertex
            GL11.glVertex3d(cx + cos*outer, cy, cz + sin*outer);
        }
        GL11.glEnd();
    }

    /**
     * Draws in a local XY plane turned by the negated view yaw and then the view pitch, so the
     * ring faces the camera.
     */
    private static void drawBillboardRing(double cx, double cy, double cz, double outerRadius, double thickness, float r, float g, float b, float a){
        double inner = outerRadius - thickness;
        if(inner < 0) inner = 0;
        GL11.glPushMatrix();
        GL11.glTranslated(cx, cy, cz);
        // Face camera: invert yaw/pitch
        RenderManager rm = RenderManager.instance;
        GL11.glRotatef(-rm.playerViewY, 0f, 1f, 0f);
        GL11.glRotatef(rm.playerViewX, 1f, 0f, 0f);
        GL11.glColor4f(r,g,b,a);
        GL11.glBegin(GL11.GL_QUAD_STRIP);
        for(int i=0;i<=SEGMENTS;i++){
            double ang = (2*Math.PI * i)/SEGMENTS;
            double sin = Math.sin(ang); double cos = Math.cos(ang);
            // inner vertex
            GL11.glVertex3d(cos*inner, sin*inner, 0);
            // outer vertex
            GL11.glVertex3d(cos*outerRadius, sin*outerRadius, 0);
        }
        GL11.glEnd();
        GL11.glPopMatrix();
    }
}
