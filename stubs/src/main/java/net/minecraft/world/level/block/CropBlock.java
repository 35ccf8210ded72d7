// Stand-in for Minecraft's CropBlock: ages 0 to 7; a mature crop drops its produce, an unripe one its seed.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class CropBlock extends Block {
    private final Item seed;

    public CropBlock(Item produce, Item seed) { super(produce); this.seed = seed; }

    public int getMaxAge() { return 7; }
    public boolean isMaxAge(BlockState state) { return state.age() >= getMaxAge(); }

    /**
     * Fixed counts, unlike Minecraft's random extra seeds and produce.
     */
    @Override protected List<ItemStack> drops(BlockState state) { return isMaxAge(state) ? List.of(super.drops(state).get(0), new ItemStack(seed)) : List.of(new ItemStack(seed)); }
}
