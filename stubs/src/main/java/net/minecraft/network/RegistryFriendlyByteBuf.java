// Stand-in for Minecraft's RegistryFriendlyByteBuf.
package net.minecraft.network;

/**
 * Carries no registry access, unlike Minecraft's.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {}
    public RegistryFriendlyByteBuf(byte[] data) { super(data); }
}
