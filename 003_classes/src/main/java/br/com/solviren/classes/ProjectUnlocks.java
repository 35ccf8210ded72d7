/*
 * Grants one-time project items tied to the skill nodes of the player's class, and can strip them
 * again. sync maps the class id to node and project pairs and collects each project whose node has
 * rank above zero. grantOnce then hands over each project and records a marker in the persisted
 * player tag, so later syncs skip it. removeAll clears those markers and empties every inventory
 * slot holding one of the listed project items, letting a later sync grant them afresh.
 */
package br.com.solviren.classes;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ProjectUnlocks {
    /**
     * Used only by removeAll; which projects can be granted comes from the mapping in sync.
     */
    private static final String[] ALL = {"projeto_de_pistola", "projeto_de_submetralhadora", "projeto_de_escopeta", "projeto_de_rifle", "projeto_de_precisao", "projeto_de_acessorios", "projeto_optico", "projeto_militar", "projeto_kitmedico", "projeto_bandagem", "projeto_adrenalina", "projeto_antibiotico"};

    private ProjectUnlocks() {}

    public static void sync(ServerPlayer player) {
        String cls = ClassData.getClassId(player);
        // The set merges projects reached through two nodes and keeps grant order; a class other
        // than the three below gets nothing.
        Set<String> allowed = new LinkedHashSet<>();
        if (cls.equals("engenheiro")) {
            addIfRank(player, allowed, "pistolas", "projeto_de_pistola");
            addIfRank(player, allowed, "smgs", "projeto_de_submetralhadora");
            addIfRank(player, allowed, "rifles", "projeto_de_rifle");
            // One node can unlock several projects, here two at once.
            addIfRank(player, allowed, "armas_pesadas", "projeto_de_escopeta", "projeto_militar");
            addIfRank(player, allowed, "attachments", "projeto_de_acessorios");
            addIfRank(player, allowed, "optica", "projeto_optico");
            addIfRank(player, allowed, "precisao", "projeto_de_precisao");
        } else if (cls.equals("lobo_solitario")) {
            addIfRank(player, allowed, "pistolas", "projeto_de_pistola");
            addIfRank(player, allowed, "smgs", "projeto_de_submetralhadora");
            addIfRank(player, allowed, "curativos", "projeto_bandagem");
            addIfRank(player, allowed, "tratamento", "projeto_antibiotico");
        } else if (cls.equals("medico")) {
            addIfRank(player, allowed, "farmacologia", "projeto_antibiotico");
            addIfRank(player, allowed, "bandagem_militar", "projeto_bandagem");
            addIfRank(player, allowed, "farmaceutico_combate", "projeto_adrenalina");
            addIfRank(player, allowed, "kit_medico", "projeto_kitmedico");
        }
        for (String id : allowed) grantOnce(player, id);
    }

    private static void addIfRank(ServerPlayer player, Set<String> out, String node, String... projects) {
        // E.g. for lobo_solitario with pistolas rank 1 and tratamento rank 0, only
        // projeto_de_pistola is added.
        if (ClassData.rank(player, node) > 0) out.addAll(Set.of(projects));
    }

    private static void grantOnce(ServerPlayer player, String id) {
        // getCompound returns a detached empty tag when the key is absent, which is why both tags
        // are written back below after marking.
        CompoundTag persisted = player.getPersistentData().getCompound(ClassData.PERSISTED);
        CompoundTag markers = persisted.getCompound("SolviRenProjects");
        if (markers.getBoolean(id)) return;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("solviren_classes", id));
        if (item == null) return;
        ItemStack stack = new ItemStack(item);
        // With a full inventory the item is dropped at the player, and it is still marked as
        // granted.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        markers.putBoolean(id, true);
        persisted.put("SolviRenProjects", markers);
        player.getPersistentData().put(ClassData.PERSISTED, persisted);
        // A fresh stack is used for the name because adding to the inventory can shrink the
        // original stack to empty.
        player.displayClientMessage(Component.literal("Projeto desbloqueado: " + new ItemStack(item).getHoverName().getString()), true);
    }

    public static void removeAll(ServerPlayer player) {
        Set<Item> projects = new LinkedHashSet<>();
        for (String id : ALL) projects.add(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("solviren_classes", id)));
        CompoundTag persisted = player.getPersistentData().getCompound(ClassData.PERSISTED);
        // Dropping the markers lets the next sync grant every earned project again.
        persisted.remove("SolviRenProjects");
        player.getPersistentData().put(ClassData.PERSISTED, persisted);
        // Scans every slot of the inventory container and clears any stack whose item is one of
        // the project items, whatever its count.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (projects.contains(player.getInventory().getItem(slot).getItem())) player.getInventory().setItem(slot, ItemStack.EMPTY);
        }
    }
}
