// The stand-in server console: reads lines from standard input and does what the game would for each verb
// (see the README); prints what players are told, the mods' log and each verb's result.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only a line that starts with a slash reaches the command dispatcher here. The game's server
 * console runs any line it is given as a command, with or without the slash. Here a line such as
 * "say hi" falls through to the verbs and fails as an unknown verb.
 */
public final class Console {
    private static final String HELP = """
            login NAME [op] | logout NAME | NAME /COMMAND ... | /COMMAND ... | tick [N]
            give NAME ITEM [COUNT] [consumable=ID] | use NAME | useon NAME TARGET | consume NAME
            attack NAME TARGET AMOUNT | hurt NAME AMOUNT [ENTITY|explosion|projectile] | fall NAME DISTANCE
            spawn ENTITY [hostile] [undead] | kill NAME ENTITY|PLAYER
            place NAME BLOCK[age=N] X Y Z | break NAME X Y Z | /setblock X Y Z BLOCK[age=N] | craft NAME ITEM | smelt NAME ITEM | show NAME
            client NAME | key CODE | click X Y | scroll X Y DELTA | rmb press|release
            inventory | close | tooltip ITEM [consumable=ID] | screenshot FILE.png [X Y] | help | quit""";
    private static final Set<String> VERBS = Set.of("login", "logout", "tick", "give", "use", "useon", "consume", "attack", "hurt", "fall", "spawn", "kill",
            "place", "break", "craft", "smelt", "show", "client", "key", "click", "scroll", "rmb", "inventory", "close", "tooltip", "screenshot", "help", "quit");

    private Console() {}

    public static void main(String[] args) throws IOException {
        Host.startServer(System.out::println, !Boolean.getBoolean("standin.noFactionControl"));
        System.out.println("Stand-in server started with " + Host.loadedMods() + ". Type help for the verbs.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                String result = run(line);
                if (result != null) System.out.println("= " + result);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Runs one console line; the verb's result. */
    public static String run(String line) {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) return "result " + Host.command(null, line);
        if (w.length > 1 && w[1].startsWith("/") && !VERBS.contains(w[0])) return "result " + Host.command(Host.player(w[0]), line.substring(line.indexOf('/')));
        return switch (w[0]) {
            case "help" -> HELP;
            case "login" -> { Host.login(w[1], w.length > 2 && w[2].equals("op")); yield "logged in"; }
            case "logout" -> { Host.logout(w[1]); yield "logged out"; }
            case "tick" -> { Host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1); yield "tick " + Host.server().getTickCount(); }
            case "give" -> {
                String consumable = Arrays.stream(w).filter(s -> s.startsWith("consumable=")).map(s -> s.substring(11)).findFirst().orElse(null);
                int count = w.length > 3 && w[3].matches("\\d+") ? Integer.parseInt(w[3]) : 1;
                yield "holding " + Host.give(Host.player(w[1]), w[2], count, consumable);
            }
            case "use" -> Host.useItem(Host.player(w[1])) ? "handled" : "nothing happened";
            case "useon" -> Host.useOn(Host.player(w[1]), Host.player(w[2])) ? "handled" : "nothing happened";
            case "consume" -> Host.consume(Host.player(w[1])) ? "used up" : "nothing held";
            case "attack" -> health(w[2], Host.attack(Host.player(w[1]), Host.player(w[2]), Float.parseFloat(w[3])));
            case "hurt" -> health(w[1], Host.hurt(Host.player(w[1]), Float.parseFloat(w[2]), w.length > 3 ? w[3] : null));
            case "fall" -> health(w[1], Host.fall(Host.player(w[1]), Float.parseFloat(w[2])));
            case "spawn" -> Host.spawn(w[1], List.of(w).contains("hostile"), List.of(w).contains("undead")) ? w[1] + " joined the level" : w[1] + " was kept out";
            case "kill" -> Host.kill(Host.player(w[1]), w[2]) ? w[2] + " killed" : "no damage";
            case "place" -> Host.place(Host.player(w[1]), Host.blockState(w[2]), pos(w, 3)) ? "placed " + w[2] : "place cancelled";
            case "break" -> Host.breakBlock(Host.player(w[1]), pos(w, 2)) ? "broken" : "not broken";
            case "craft", "smelt" -> w[0] + "ed " + Host.craft(Host.player(w[1]), w[2], w[0].equals("smelt"));
            case "show" -> Host.show(Host.player(w[1]));
            case "client" -> { ClientHost.bind(Host.player(w[1])); yield "client plays as " + w[1]; }
            case "key" -> { ClientHost.key(Integer.parseInt(w[1])); yield screen(); }
            case "click" -> { ClientHost.click(Double.parseDouble(w[1]), Double.parseDouble(w[2])); yield screen(); }
            case "scroll" -> { ClientHost.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])); yield screen(); }
            case "rmb" -> { ClientHost.rmb(w[1].equals("press")); yield "right mouse " + w[1]; }
            case "inventory" -> { ClientHost.inventory(); yield screen(); }
            case "close" -> { ClientHost.close(); yield screen(); }
            case "tooltip" -> {
                String consumable = w.length > 2 && w[2].startsWith("consumable=") ? w[2].substring(11) : null;
                yield String.join("\n", ClientHost.tooltip(Host.stack(w[1], 1, consumable)).stream().map(Component::getString).toList());
            }
            case "screenshot" -> {
                ClientHost.screenshot(Path.of(w[1]), w.length > 3 ? Double.parseDouble(w[2]) : 0, w.length > 3 ? Double.parseDouble(w[3]) : 0);
                yield "saved " + w[1];
            }
            default -> throw new IllegalArgumentException("Unknown verb " + w[0] + "; type help");
        };
    }

    private static BlockPos pos(String[] w, int from) { return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2])); }

    private static String health(String name, boolean hurt) {
        ServerPlayer p = Host.player(name);
        return (hurt ? "" : "no damage; ") + name + " health " + p.getHealth() + "/" + p.getMaxHealth();
    }

    private static String screen() { return "screen: " + ClientHost.screenName(); }
}
