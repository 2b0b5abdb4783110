// Stand-in for the host game's IResource (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.resources;

import java.io.InputStream;

/** One resource found by the resource manager. */
public interface IResource
{
    InputStream getInputStream();
}
