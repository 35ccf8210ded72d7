/*
 * Registers the mod's single creative tab through a deferred register that the mod constructor
 * binds to the mod bus. The tab is built when the register fires, with a SUCATA_DE_ARMA icon and
 * every entry from ModItems.allItems as its contents.
 */
package br.com.solviren.classes;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, SolviRenClasses.MOD_ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .icon(() -> new ItemStack(ModItems.SUCATA_DE_ARMA.get()))
            .title(Component.translatable("itemGroup.solviren_classes.main"))
            .displayItems((parameters, output) -> ModItems.allItems().forEach(item -> output.accept(item.get())))
            .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus bus) {
        TABS.register(bus);
    }
}
