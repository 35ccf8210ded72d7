/*
 * Hands a player one faction_control:faction_upgrade_item, or logs a warning and returns false
 * when no item is registered under that id.
 */
package br.com.solviren.classes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class FactionIntegration {
    private static final ResourceLocation DOMAIN_EXPANSION_ITEM =
            ResourceLocation.fromNamespaceAndPath("faction_control", "faction_upgrade_item");

    private FactionIntegration() {
    }

    public static boolean giveDomainExpansion(ServerPlayer player) {
        Item item = BuiltInRegistries.ITEM.getOptional(DOMAIN_EXPANSION_ITEM).orElse(null);
        if (item == null) {
            SolviRenClasses.LOGGER.warn("Nao foi encontrado o item {} para {}.", DOMAIN_EXPANSION_ITEM, player.getGameProfile().getName());
            return false;
        }
        ItemStack stack = new ItemStack(item);
        // If the inventory cannot take the stack, it is dropped at the player's position instead,
        // so the method returns true in both cases.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        return true;
    }
}
