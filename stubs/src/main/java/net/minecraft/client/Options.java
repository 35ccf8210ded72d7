// Stand-in for Minecraft's Options: the hidden-GUI toggle (F1) and the key mappings in use.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    /** The registered key mappings (NeoForge's RegisterKeyMappingsEvent adds to them). */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
