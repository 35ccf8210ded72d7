/*
 * Registers the mod's custom network payloads and defines how each one is encoded and handled.
 * Four payloads go from client to server: class choice, skill node purchase, data request and
 * channel holding. Their handlers move onto the server thread with enqueueWork, and most end by
 * pushing fresh state back through sync. Three payloads go from server to client and feed
 * ClientProgress. register must be called on the mod bus during setup so that registerPayloads
 * runs when the registration event fires. Each record pairs a Type in the solviren_classes
 * namespace with a StreamCodec whose read order mirrors its write order.
 */
package br.com.solviren.classes;

import br.com.solviren.classes.client.ClientProgress;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Rede NeoForge: jogador escolhe classe e envia upgrades ao servidor. */
public final class NetworkHandler {
    /**
     * Passed to the registrar as the channel version, so client and server must be built with the
     * same value.
     */
    private static final String VERSION = "2";

    private NetworkHandler() {}

    public static void register(IEventBus modBus) {
        modBus.addListener(NetworkHandler::registerPayloads);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(VERSION);
        // Payload handlers are called off the main thread, so the work is enqueued before any
        // player data is read or changed.
        r.playToServer(ChooseClassPacket.TYPE, ChooseClassPacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) {
                // The choice is accepted only when the id is selectable and the player's current
                // class id is blank, so this packet can never switch an existing class.
                if (ClassType.selectable(pkt.classId()) && ClassData.getClassId(p).isBlank()) {
                    ClassData.setClass(p, pkt.classId());
                    // The class is refreshed before sync so the client receives state that already
                    // reflects the new class.
                    ClassEvents.refresh(p);
                    NetworkHandler.sync(p);
                    // Underscores become spaces for display, e.g. "lobo_solitario" shows as
                    // "Classe escolhida: lobo solitario"; true sends it to the action bar.
                    p.displayClientMessage(Component.literal("Classe escolhida: " + pkt.classId().replace('_', ' ')), true);
                } else {
                    // "mecanico" gets its own notice; every other rejection, whether an unknown id
                    // or a player who already has a class, gets the generic message.
                    p.displayClientMessage(Component.literal(pkt.classId().equals("mecanico") ? "Mecanico: EM BREVE." : "Nao foi possivel escolher a classe."), true);
                }
            }
        }));

        r.playToServer(BuyNodePacket.TYPE, BuyNodePacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) {
                // buyNode decides whether the purchase goes through; the follow-up side effects
                // below run only when it returns true.
                boolean ok = ClassData.buyNode(p, pkt.id());
                if (ok) {
                    ClassEvents.refresh(p);
                    FactionRestrictions.syncCanCreate(p);
                    // Only the "expansao_dominio" node triggers the extra domain-expansion grant.
                    if (pkt.id().equals("expansao_dominio")) FactionIntegration.giveDomainExpansion(p);
                }
                p.displayClientMessage(Component.literal(ok ? "Habilidade desbloqueada." : "Requisitos ou pontos insuficientes."), true);
                // Sync runs even on failure, so a client that showed an outdated point count is
                // corrected.
                NetworkHandler.sync(p);
            }
        }));

        // Carries no data; it only asks the server to resend the full progress snapshot.
        r.playToServer(RequestDataPacket.TYPE, RequestDataPacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer p) {
                NetworkHandler.sync(p);
            }
        }));
        r.playToServer(ChannelReleasePacket.TYPE, ChannelReleasePacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) MedicalSystem.setChannelHolding(player, pkt.holding());
        }));

        // The ranks string is handed over unparsed, in the "id=rank" comma format built by sync.
        r.playToClient(SyncDataPacket.TYPE, SyncDataPacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() ->
                ClientProgress.accept(pkt.cls(), pkt.level(), pkt.xp(), pkt.points(), pkt.ranks())));
        r.playToClient(MedicalSyncPacket.TYPE, MedicalSyncPacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() ->
                ClientProgress.acceptMedical(pkt.bleeding(), pkt.bleedingTicks(), pkt.fractureTicks(), pkt.infectedTicks())));
        r.playToClient(ChannelStatePacket.TYPE, ChannelStatePacket.CODEC, (pkt, ctx) -> ctx.enqueueWork(() ->
                ClientProgress.acceptChannel(pkt.active(), pkt.duration(), pkt.remaining())));
    }

    public static void syncMedical(ServerPlayer p) {
        // If the "SolviRenMedical" compound or any key is absent, getCompound and getInt yield an
        // empty tag and 0, so a player with no medical data is sent all zeros.
        var d = p.getPersistentData().getCompound("SolviRenMedical");
        PacketDistributor.sendToPlayer(p, new MedicalSyncPacket(
                d.getInt("bleeding_level"),
                d.getInt("bleeding_remaining_ticks"),
                d.getInt("fracture_remaining_ticks"),
                d.getInt("infected_remaining_ticks")));
    }

    public static void sync(ServerPlayer p) {
        // Ranks no formato "id=rank", separados por virgula.
        StringBuilder ranks = new StringBuilder();
        for (SkillCatalog.Node n : SkillCatalog.forClass(ClassData.getClassId(p))) {
            // A comma goes before every entry except the first, e.g. nodes pistolas rank 2 and
            // smgs rank 0 give "pistolas=2,smgs=0".
            if (ranks.length() > 0) ranks.append(',');
            ranks.append(n.id()).append('=').append(ClassData.rank(p, n.id()));
        }
        // The ranks string must fit the 2048-character limit of SyncDataPacket's codec or encoding
        // fails.
        PacketDistributor.sendToPlayer(p, new SyncDataPacket(ClassData.getClassId(p),
                ClassData.getLevel(p), ClassData.getXp(p), ClassData.getPoints(p), ranks.toString()));
    }
    public static void syncChannel(ServerPlayer player, boolean active, int duration, int remaining) {
        PacketDistributor.sendToPlayer(player, new ChannelStatePacket(active, duration, remaining));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    private interface Payload extends CustomPacketPayload {}
    /**
     * Builds every payload id under the solviren_classes namespace.
     */
    private static ResourceLocation id(String n) { return ResourceLocation.fromNamespaceAndPath("solviren_classes", n); }
    /**
     * Adapts an encoder written as (value, buffer) to StreamCodec.of, which passes the buffer
     * first.
     */
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> codec(BiConsumer<T, RegistryFriendlyByteBuf> e, Function<RegistryFriendlyByteBuf, T> d) { return StreamCodec.of((b, v) -> e.accept(v, b), d::apply); }

    public record ChooseClassPacket(String classId) implements Payload {
        static final CustomPacketPayload.Type<ChooseClassPacket> TYPE = new CustomPacketPayload.Type<>(id("choose_class"));
        /**
         * Both sides cap the class id at 32 characters; a longer id fails to encode or decode.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, ChooseClassPacket> CODEC = codec((p, b) -> b.writeUtf(p.classId, 32), b -> new ChooseClassPacket(b.readUtf(32)));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record BuyNodePacket(String id) implements Payload {
        static final CustomPacketPayload.Type<BuyNodePacket> TYPE = new CustomPacketPayload.Type<>(NetworkHandler.id("buy_node"));
        /**
         * Node ids may be up to 64 characters on the wire.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, BuyNodePacket> CODEC = codec((p, b) -> b.writeUtf(p.id, 64), b -> new BuyNodePacket(b.readUtf(64)));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record RequestDataPacket() implements Payload {
        static final CustomPacketPayload.Type<RequestDataPacket> TYPE = new CustomPacketPayload.Type<>(id("request_data"));
        /**
         * Nothing is written or read; the type alone carries the meaning.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, RequestDataPacket> CODEC = codec((p, b) -> {}, b -> new RequestDataPacket());
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record SyncDataPacket(String cls, int level, int xp, int points, String ranks) implements Payload {
        static final CustomPacketPayload.Type<SyncDataPacket> TYPE = new CustomPacketPayload.Type<>(id("sync_data"));
        /**
         * Fields go out in order class, level, xp, points, ranks, with ints as varints; the
         * decoder must read them in the same order.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, SyncDataPacket> CODEC = codec((p, b) -> { b.writeUtf(p.cls, 32); b.writeVarInt(p.level); b.writeVarInt(p.xp); b.writeVarInt(p.points); b.writeUtf(p.ranks, 2048); }, b -> new SyncDataPacket(b.readUtf(32), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readUtf(2048)));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record MedicalSyncPacket(int bleeding, int bleedingTicks, int fractureTicks, int infectedTicks) implements Payload {
        static final CustomPacketPayload.Type<MedicalSyncPacket> TYPE = new CustomPacketPayload.Type<>(id("medical_sync"));
        static final StreamCodec<RegistryFriendlyByteBuf, MedicalSyncPacket> CODEC = codec((p, b) -> { b.writeVarInt(p.bleeding); b.writeVarInt(p.bleedingTicks); b.writeVarInt(p.fractureTicks); b.writeVarInt(p.infectedTicks); }, b -> new MedicalSyncPacket(b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt()));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record ChannelStatePacket(boolean active, int duration, int remaining) implements Payload {
        static final CustomPacketPayload.Type<ChannelStatePacket> TYPE = new CustomPacketPayload.Type<>(id("channel_state"));
        /**
         * Duration and remaining are sent as given by syncChannel; the server leaves their
         * interpretation to the client.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, ChannelStatePacket> CODEC = codec((p, b) -> { b.writeBoolean(p.active); b.writeVarInt(p.duration); b.writeVarInt(p.remaining); }, b -> new ChannelStatePacket(b.readBoolean(), b.readVarInt(), b.readVarInt()));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
    public record ChannelReleasePacket(boolean holding) implements Payload {
        static final CustomPacketPayload.Type<ChannelReleasePacket> TYPE = new CustomPacketPayload.Type<>(id("channel_release"));
        static final StreamCodec<RegistryFriendlyByteBuf, ChannelReleasePacket> CODEC = codec((p, b) -> b.writeBoolean(p.holding), b -> new ChannelReleasePacket(b.readBoolean()));
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
