// Stand-in for the host game's ModelBase (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.model;

/** A model's texture size; its parts (ModelRenderer) map their boxes into it. */
public abstract class ModelBase {
    public int textureWidth = 64;
    public int textureHeight = 32;
}
