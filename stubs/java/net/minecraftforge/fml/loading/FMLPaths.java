// Stand-in for FML's FMLPaths: game and config folders under a folder the host chooses.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static Path gameDir = Path.of(System.getProperty("ixdatix.gameDir", "run")).toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path path = gameDir.resolve(relative);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /** Host-only: choose the game folder (default: system property ixdatix.gameDir, else ./run). */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
