// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and delivering one after a real encode and decode.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    /** The host's link between the client and its player on the server; null while no client plays. */
    public static Supplier<Player> serverSidePlayer = () -> null;
    public static Supplier<Player> clientSidePlayer = () -> null;
    /** Payloads that reached the client wait for its next tick, as they would on the game's network thread. */
    private static final Queue<Runnable> CLIENT_INBOX = new ArrayDeque<>();

    private NetworkRegistry() {}

    /**
     * The server handler runs before this returns, and not at all while no player is bound.
     */
    public static void deliverToServer(CustomPacketPayload payload) { deliver(TO_SERVER, payload, serverSidePlayer.get()).run(); }
    public static void deliverToClient(CustomPacketPayload payload, boolean clientListening) {
        Runnable handling = deliver(TO_CLIENT, payload, clientListening ? clientSidePlayer.get() : null);
        if (clientListening) CLIENT_INBOX.add(handling);
    }

    /** Drops what a client that left had not handled yet. */
    public static void clearClientInbox() { CLIENT_INBOX.clear(); }

    /** Handles the payloads the client received since its last tick. */
    public static void handleClientInbox() {
        for (Runnable r; (r = CLIENT_INBOX.poll()) != null; ) r.run();
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Runnable deliver(Map<ResourceLocation, Entry<?>> table, CustomPacketPayload payload, Player receiver) {
        Entry<T> entry = (Entry<T>) table.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        entry.codec().encode(out, (T) payload);
        T decoded = entry.codec().decode(new RegistryFriendlyByteBuf(out.toByteArray()));
        if (receiver == null) return () -> {};
        return () -> entry.handler().handle(decoded, new IPayloadContext() {
            @Override public Player player() { return receiver; }
            // Runs the task at once, while NeoForge defers it to the main thread.
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        });
    }
}
