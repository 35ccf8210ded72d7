// Stand-in for Minecraft's InventoryScreen: a placeholder panel with the player's 27 inventory and 9 hotbar slots,
// each item a placeholder box with the start of its id and its count; a hovered item shows its tooltip.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's inventory screen also has armour, offhand and 2x2 crafting slots and a recipe book
 * button, and lets items be clicked and moved; none of these are here.
 */
public class InventoryScreen extends AbstractContainerScreen<Inventory> {
    private final Player player;

    public InventoryScreen(Player player) { super(player.getInventory(), Component.translatable("container.crafting")); this.player = player; }

    // Slots 0-8 are the hotbar (bottom row), 9-35 the three rows above it.
    private int slotX(int slot) { return leftPos + 8 + (slot % 9) * 18; }
    private int slotY(int slot) { return topPos + (slot < 9 ? 142 : 84 + (slot / 9 - 1) * 18); }

    @Override protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF555555);
        g.fill(leftPos + 1, topPos + 1, leftPos + imageWidth - 1, topPos + imageHeight - 1, 0xFFC6C6C6);
        // Minecraft draws the player model in this black box; here it holds the player's name.
        g.fill(leftPos + 26, topPos + 8, leftPos + 75, topPos + 78, 0xFF000000);
        g.drawCenteredString(font, player.getGameProfile().getName(), leftPos + 50, topPos + 40, 0xFFFFFF);
    }

    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        ItemStack hovered = ItemStack.EMPTY;
        for (int slot = 0; slot < menu.getContainerSize(); slot++) {
            int x = slotX(slot), y = slotY(slot);
            g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF373737);
            g.fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
            ItemStack stack = menu.getItem(slot);
            if (!stack.isEmpty()) {
                ResourceLocation id = ResourceLocation.parse(stack.getItem().toString());
                g.blit(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/item/" + id.getPath() + ".png"), x, y, 0F, 0F, 16, 16, 16, 16);
                g.drawString(font, font.plainSubstrByWidth(id.getPath(), 12), x + 2, y + 1, 0xFFFFFF);
                if (stack.getCount() > 1) g.drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF);
            }
            if (mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16) {
                g.fill(x, y, x + 16, y + 16, 0x80FFFFFF);
                hovered = stack;
            }
        }
        if (!hovered.isEmpty()) g.renderComponentTooltip(font, getTooltipFromItem(minecraft, hovered), mouseX, mouseY);
    }
}
