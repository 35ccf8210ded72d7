// Stand-in for NeoForge's PacketDistributor: payloads go through their codecs to the server, or to the client bound to that player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.deliverToServer(payload);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliverToServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player bound = NetworkRegistry.serverSidePlayer.get();
        // Only the one bound client can receive, so payloads for any other player are encoded and
        // decoded, then dropped.
        boolean listening = bound != null && bound.getUUID().equals(player.getUUID());
        NetworkRegistry.deliverToClient(payload, listening);
        for (CustomPacketPayload p : payloads) NetworkRegistry.deliverToClient(p, listening);
    }
}
