// Stand-in for the host game's ResourceLocation (not the real game): only the members this project calls, written from its callers.
package net.minecraft.util;

/** A domain and a path naming a resource on the classpath at /assets/&lt;domain&gt;/&lt;path&gt;. */
public class ResourceLocation {
    private final String resourceDomain;
    private final String resourcePath;

    public ResourceLocation(String domain, String path) {
        this.resourceDomain = domain == null || domain.isEmpty() ? "minecraft" : domain.toLowerCase();
        this.resourcePath = path;
    }

    /** "path" or "domain:path". */
    public ResourceLocation(String location) {
        this(location.indexOf(':') > 0 ? location.substring(0, location.indexOf(':')) : "minecraft",
             location.indexOf(':') >= 0 ? location.substring(location.indexOf(':') + 1) : location);
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public String getResourceDomain() {
        return resourceDomain;
    }

    /** The classpath path this location maps to. */
    public String getClasspathPath() {
        return "/assets/" + resourceDomain + "/" + resourcePath;
    }

    @Override
    public String toString() {
        return resourceDomain + ":" + resourcePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceLocation)) return false;
        ResourceLocation r = (ResourceLocation) o;
        return resourceDomain.equals(r.resourceDomain) && resourcePath.equals(r.resourcePath);
    }

    @Override
    public int hashCode() {
        return 31 * resourceDomain.hashCode() + resourcePath.hashCode();
    }
}
