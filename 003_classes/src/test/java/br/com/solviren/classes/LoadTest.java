/*
 * Checks, through the shared server that Game starts, that the loader loaded only solviren_classes
 * and that all 71 of its items sit in its own registry namespace. It also checks that the twelve
 * blueprint items stack to one and come back as their own crafting remainder. The creative tab
 * must list every item in registration order under its display name, and the six config files must
 * exist in the game dir.
 */
package br.com.solviren.classes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import standin.Host;

class LoadTest {
    static { Game.DIR.toFile(); }

    @Test
    void theLoaderRegistersItemsTabAndWritesTheConfigs() {
        assertEquals(List.of("solviren_classes"), Host.loadedMods());
        List<Item> items = ModItems.allItems().stream().map(DeferredHolder::value).toList();
        assertEquals(71, items.size());
        assertTrue(items.stream().allMatch(i -> BuiltInRegistries.ITEM.getKey(i).getNamespace().equals("solviren_classes")));

        // Blueprints are picked by a registry path starting with projeto_. Because each one
        // returns itself as its crafting remainder, crafting keeps it.
        List<Item> blueprints = items.stream().filter(i -> BuiltInRegistries.ITEM.getKey(i).getPath().startsWith("projeto_")).toList();
        assertEquals(12, blueprints.size());
        for (Item blueprint : blueprints) {
            ItemStack stack = new ItemStack(blueprint);
            assertEquals(1, stack.getMaxStackSize());
            assertTrue(blueprint.hasCraftingRemainingItem(stack));
            assertEquals(blueprint, blueprint.getCraftingRemainingItem(stack).getItem());
        }
        assertEquals(64, new ItemStack(ModItems.BANDAGEM.get()).getMaxStackSize());
        assertEquals("Bandagem", new ItemStack(ModItems.BANDAGEM.get()).getHoverName().getString());

        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("solviren_classes", "main"));
        assertEquals(items, tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals("SolviRen Classes", tab.getDisplayName().getString());

        for (String file : List.of("redenerds_core/tempo_sintomas.json", "redenerds_core/chances_efeitos.json", "redenerds_core/tratamentos.json",
                "redenerds_core/zumbis_infectantes.json", "solviren_classes-server.toml", "redenerds_core/zumbis_permitidos.json"))
            assertTrue(Files.isRegularFile(Game.config(file)), file);
    }
}
