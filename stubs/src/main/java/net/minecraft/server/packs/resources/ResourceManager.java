// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: the host game is not available here.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    /** Reads root/namespace/path from the class path (root "assets" for the client, "data" for the server). */
    static ResourceManager classpath(String root) {
        ClassLoader loader = ResourceManager.class.getClassLoader();
        return location -> {
            String path = root + "/" + location.getNamespace() + "/" + location.getPath();
            if (loader.getResource(path) == null) {
                return Optional.empty();
            }
            return Optional.of(new Resource(() -> {
                InputStream stream = loader.getResourceAsStream(path);
                if (stream == null) {
                    throw new IOException("Resource vanished: " + path);
                }
                return stream;
            }));
        };
    }
}
