// Stand-in for the Faction Control mod, only as far as SolviRen Classes names it: its /faction command,
// its flag block and its faction upgrade item.
package standin;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class FactionControl {
    /** Who may create a faction, as last set by "faction cancreate". */
    public static final Map<String, Boolean> CAN_CREATE = new HashMap<>();

    private FactionControl() {}

    static void registerContent() {
        Item flag = Items.register("faction_control:flag_block");
        Blocks.register("faction_control:flag_block", new Block(flag));
        Items.register("faction_control:faction_upgrade_item");
    }

    static void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("faction")
                .then(Commands.literal("cancreate").then(Commands.argument("player", StringArgumentType.word()).then(Commands.argument("value", StringArgumentType.word()).executes(c -> {
                    String player = StringArgumentType.getString(c, "player");
                    boolean value = Boolean.parseBoolean(StringArgumentType.getString(c, "value"));
                    CAN_CREATE.put(player, value);
                    c.getSource().sendSuccess(() -> Component.literal("Faction Control: " + player + " cancreate = " + value), false);
                    return 1;
                }))))
                .then(Commands.literal("create").then(ran(Commands.argument("name", StringArgumentType.word()))))
                .then(Commands.literal("invite").then(ran(Commands.argument("player", StringArgumentType.word()))))
                .then(Commands.literal("kick").then(ran(Commands.argument("player", StringArgumentType.word()))))
                .then(ran(Commands.literal("accept")).then(ran(Commands.argument("faction", StringArgumentType.word()))))
                .then(Commands.literal("set").then(ran(Commands.literal("flag")))));
    }

    private static <T extends ArgumentBuilder<CommandSourceStack, T>> T ran(T node) {
        return node.executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Faction Control: /" + c.getInput() + " ran"), false);
            return 1;
        });
    }
}
