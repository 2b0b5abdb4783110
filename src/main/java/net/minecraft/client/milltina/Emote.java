/*
 * Turns a JSON emote definition into keyframe channels for rotation and position on each bone, and
 * samples them at a tick. The parse method reads id, name, length, loop and icon time, then builds
 * channels for each bone entry it recognizes, skipping unknown bones and leaving channels null
 * where keys are absent. Callers pass a tick through wrap, then call rotation or position with a
 * bone index constant. These write three components into a caller's array and return false when
 * that bone has no channel.
 */
package net.minecraft.client.milltina;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class Emote
{
/**
 * The order fixes each bone's index, matching the constants below, and sizes both channel arrays.
 */
public static final String[] BONES =
{"head", "body", "rightArm", "leftArm", "rightLeg", "leftLeg", "root"};
public static final int HEAD = 0, BODY = 1, RIGHT_ARM = 2, LEFT_ARM = 3, RIGHT_LEG = 4, LEFT_LEG = 5, ROOT = 6;

/**
 * SMOOTH is used whenever "interp" is missing or not one of the two known names.
 */
private static final int SMOOTH = 0, EASE = 1, LINEAR = 2;

private static final class Channel
{
    final float[] times;
    /**
     * One x, y, z triple per key, parallel to times.
     */
    final float[][] values;
    final int mode;

    Channel(float[] times, float[][] values, int mode)
    {
        this.times = times;
        this.values = values;
        this.mode = mode;
    }
}

public final String id;
public final String name;
public final float length;
public final boolean loop;
/** time of the icon pose, clamped to the animation length */
public final float iconTime;

private final Channel[] rotation = new Channel[BONES.length];

private final Channel[] position = new Channel[BONES.length];

private Emote(String id, String name, float length, boolean loop, float iconTime)
{
    this.id = id;
    this.name = name;
    this.length = length;
    this.loop = loop;
    this.iconTime = iconTime;
}

static Emote parse(JsonObject o)
{
    String id = MilltinaCapeManager.optString(o, "id");
    String name = MilltinaCapeManager.optString(o, "name");
    float length = o.has("length") ? o.get("length").getAsFloat() : 0f;
    boolean loop = o.has("loop") && o.get("loop").getAsBoolean();
    JsonElement bones = o.get("bones");
    // Rejects an emote with an empty id, a non-positive length or a missing bones object by
    // returning null.
    if (id.isEmpty() || length <= 0f || bones == null || !bones.isJsonObject()) return null;

    // Default icon pose is a quarter of the way in: length 40 gives 10, and an icon of 50 is
    // clamped to 40.
    float icon = o.has("icon") ? o.get("icon").getAsFloat() : length * 0.25f;
    Emote emote = new Emote(id, name.isEmpty() ? id : name, length, loop, Math.max(0f, Math.min(icon, length)));

    for (Map.Entry<String, JsonElement> e : bones.getAsJsonObject().entrySet())
    {
        int index = -1;
        for (int i = 0; i < BONES.length; i++) if (BONES[i].equals(e.getKey())) index = i;
        if (index < 0 || !e.getValue().isJsonObject()) continue;
        JsonObject c = e.getValue().getAsJsonObject();
        emote.rotation[index] = channel(c.get("rotation"));
        emote.position[index] = channel(c.get("position"));
    }
    return emote;
}

private static Channel channel(JsonElement el)
{
    if (el == null || !el.isJsonObject()) return null;
    JsonObject o = el.getAsJsonObject();
    JsonElement keys = o.get("keys");
    if (keys == null || !keys.isJsonArray() || keys.getAsJsonArray().size() == 0) return null;

    JsonArray arr = keys.getAsJsonArray();
    float[] times = new float[arr.size()];
    float[][] values = new float[arr.size()][3];
    for (int i = 0; i < arr.size(); i++)
    {
        JsonArray k = arr.get(i).getAsJsonArray();
        times[i] = k.get(0).getAsFloat();
        // Each key is an array of a time followed by up to three values, with missing values read
        // as 0.
        for (int c = 0; c < 3; c++) values[i][c] = k.size() > c + 1 ? k.get(c + 1).getAsFloat() : 0f;
    }
    String interp = MilltinaCapeManager.optString(o, "interp");
    int mode = "linear".equals(interp) ? LINEAR : "ease".equals(interp) ? EASE : SMOOTH;
    return new Channel(times, values, mode);
}

/** wraps looping animations, clamps non-looping ones to their ends */
public float wrap(float tick)
{
    if (loop)
    {
        // Java's % keeps the sign of the dividend, so -5 % 40 is -5, which becomes 35.
        float m = tick % length;
        return m < 0 ? m + length : m;
    }
    return Math.max(0f, Math.min(tick, length));
}

public boolean rotation(int bone, float tick, float[] out)
{
    return sample(this.rotation[bone], tick, out);
}

public boolean position(int bone, float tick, float[] out)
{
    return sample(this.position[bone], tick, out);
}

private boolean sample(Channel channel, float tick, float[] out)
{
    if (channel == null) return false;
    int n = channel.times.length;
    // A single key, or a tick at or before the first key, holds the first value.
    if (n == 1 || tick <= channel.times[0])
    {
        copy(channel.values[0], out);
        return true;
    }
    if (tick >= channel.times[n - 1])
    {
        copy(channel.values[n - 1], out);
        return true;
    }

    int i = 0;
    while (i < n - 2 && tick > channel.times[i + 1]) i++;
    // Stops two keys with the same time from causing a division by zero.
    float span = Math.max(1e-6f, channel.times[i + 1] - channel.times[i]);
    float f = (tick - channel.times[i]) / span;

    float[] a = channel.values[i];
    float[] b = channel.values[i + 1];
    if (channel.mode == LINEAR || channel.mode == EASE)
    {
        // Cosine easing maps f = 0.25 to about 0.146 and leaves 0.5 at 0.5.
        if (channel.mode == EASE) f = (1f - (float)Math.cos(Math.PI * f)) / 2f;
        for (int c = 0; c < 3; c++) out[c] = a[c] + (b[c] - a[c]) * f;
        return true;
    }

    /* smooth: catmull-rom through the neighbouring keys */
    float[] p0 = i > 0 ? channel.values[i - 1] : loop ? channel.values[n - 2] : a;
    float[] p3 = i + 2 < n ? channel.values[i + 2] : loop ? channel.values[1] : b;
    float f2 = f * f;
    float f3 = f2 * f;
    for (int c = 0; c < 3; c++)
    {
        float v0 = p0[c], v1 = a[c], v2 = b[c], v3 = p3[c];
        // Catmull-Rom gives v1 at f = 0 and v2 at f = 1.
        out[c] = 0.5f * (2f * v1 + (-v0 + v2) * f + (2f * v0 - 5f * v1 + 4f * v2 - v3) * f2 + (-v0 + 3f * v1 - 3f * v2 + v3) * f3);
    }
    return true;
}

/**
 * Copies three components, so out must hold at least three.
 */
private static void copy(float[] src, float[] out)
{
    out[0] = src[0];
    out[1] = src[1];
    out[2] = src[2];
}
}
