package br.com.solviren.classes;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** The stand-in game the tests share: the mod loaded once by the stand-in loader, with a game dir of its own. */
final class Game {
    /**
     * DIR is created and the server started once per test run, the first time any test class
     * touches Game.
     */
    static final Path DIR;
    /**
     * The counter makes every joined name unique, so each test gets a player with no saved state.
     */
    private static final AtomicInteger NAMES = new AtomicInteger();

    static {
        try {
            DIR = Files.createTempDirectory("solviren-game");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // This must be set before startServer so the mod writes its config files under DIR and not
        // elsewhere.
        System.setProperty("standin.gameDir", DIR.toString());
        Host.startServer(line -> {}, true);
    }

    private Game() {}

    /** A new player, never seen before, logged in. */
    static ServerPlayer join(String prefix, boolean op) { return Host.login(prefix + NAMES.incrementAndGet(), op); }

    /** Logs a player in with a class chosen through /nerddeadclass choose. */
    static ServerPlayer withClass(String cls) {
        ServerPlayer p = join(cls, false);
        Host.command(p, "nerddeadclass choose " + cls);
        return p;
    }

    /**
     * Looks the player up again by name. After a death the old ServerPlayer object is replaced, so
     * tests use this to reach the live one.
     */
    static ServerPlayer current(ServerPlayer p) { return Host.player(p.getGameProfile().getName()); }

    /**
     * The mark is an index into the server output list. since(mark) copies the lines printed after
     * it.
     */
    static int mark() { return Host.server().output().size(); }

    /** Lines printed since the mark. */
    static List<String> since(int mark) { List<String> out = Host.server().output(); return List.copyOf(out.subList(mark, out.size())); }

    static Path config(String name) { return DIR.resolve("config").resolve(name); }
}
