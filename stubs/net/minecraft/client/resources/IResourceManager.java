// Stand-in for the host game's IResourceManager (not the real game): only the members this project calls, written from its callers.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.util.ResourceLocation;

/** Finds game resources by location. */
public interface IResourceManager
{
    IResource getResource(ResourceLocation location) throws IOException;

    /** Resources from the class path, under /assets/DOMAIN/PATH. */
    class Classpath implements IResourceManager
    {
        public IResource getResource(ResourceLocation location) throws IOException
        {
            String path = location.getClasspathPath();
            final InputStream in = IResourceManager.class.getResourceAsStream(path);
            if (in == null) throw new FileNotFoundException(path);
            return new IResource()
            {
                public InputStream getInputStream()
                {
                    return in;
                }
            };
        }
    }
}
