// Stand-in for NeoForge's FMLPaths: the game dir is the system property "standin.gameDir" (default "run").
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() {
        Path game = Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
        return game.resolve(relative);
    }
}
