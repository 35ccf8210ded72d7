/*
 * Defines the mod's network channel and its four messages. Clients send a class choice, a node
 * purchase or a data request, and the server answers with a SyncDataPacket built by sync. Each
 * server-side handler queues its work onto the main thread and ignores a packet with no sender.
 * The client handler only passes the decoded values on to ClientProgress.accept.
 */
package br.com.solviren.classes;

import br.com.solviren.classes.client.ClientProgress;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkHandler {

  /**
   * Both acceptance predicates compare against this string, so a client and a server holding
   * different values will not share this channel; change it whenever a packet layout changes.
   */
  private static final String VERSION = "2";

  public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      new ResourceLocation(SolviRenClasses.MOD_ID, "main"),
      () -> VERSION,
      VERSION::equals,
      VERSION::equals
  );

  private NetworkHandler() {
  }

  /**
   * Discriminators 0 to 3 must match on client and server; renumbering them on one side makes the
   * other decode packets as the wrong type.
   */
  public static void register() {
    CHANNEL.registerMessage(0, ChooseClassPacket.class, ChooseClassPacket::encode, ChooseClassPacket::decode, ChooseClassPacket::handle);
    CHANNEL.registerMessage(1, BuyNodePacket.class, BuyNodePacket::encode, BuyNodePacket::decode, BuyNodePacket::handle);
    CHANNEL.registerMessage(2, RequestDataPacket.class, RequestDataPacket::encode, RequestDataPacket::decode, RequestDataPacket::handle);
    CHANNEL.registerMessage(3, SyncDataPacket.class, SyncDataPacket::encode, SyncDataPacket::decode, SyncDataPacket::handle);
  }

  /**
   * Builds the ranks string from every node of the player's current class as id=rank pairs joined
   * by commas, e.g. nodes pistolas at rank 2 and smgs at rank 0 give "pistolas=2,smgs=0". It is
   * sent only to this player.
   */
  public static void sync(ServerPlayer player) {
    StringBuilder ranks = new StringBuilder();
    for (SkillCatalog.Node node : SkillCatalog.forClass(ClassData.getClassId(player))) {
      // Adds a comma only before the second and later pairs, so the string has no leading or
      // trailing separator.
      if (ranks.length() > 0) {
        ranks.append(',');
      }
      ranks.append(node.id()).append('=').append(ClassData.rank(player, node.id()));
    }
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
        new SyncDataPacket(ClassData.getClassId(player), ClassData.getLevel(player), ClassData.getXp(player),
            ClassData.getPoints(player), ranks.toString()));
  }

  public record ChooseClassPacket(String classId) {

    /**
     * The limit 32 here must equal the one in decode; the two change together.
     */
    static void encode(ChooseClassPacket p, FriendlyByteBuf b) {
      b.m_130072_(p.classId, 32);
    }

    static ChooseClassPacket decode(FriendlyByteBuf b) {
      return new ChooseClassPacket(b.m_130136_(32));
    }

    static void handle(ChooseClassPacket m, Supplier<NetworkEvent.Context> s) {
      NetworkEvent.Context c = s.get();
      // The work is queued because network handlers run off the main thread, while ClassData and
      // the player must be touched on it.
      c.enqueueWork(() -> {
        ServerPlayer p = c.getSender();
        if (p == null) {
          return;
        }
        // A class is set only if it is selectable and the player has none yet; any later choice is
        // refused, so this packet cannot switch classes.
        if (ClassType.selectable(m.classId) && ClassData.getClassId(p).isBlank()) {
          ClassData.setClass(p, m.classId);
          ClassEvents.refresh(p);
          NetworkHandler.sync(p);
          // Underscores become spaces for display, e.g. "lobo_solitario" shows as "lobo
          // solitario".
          p.m_5661_(Component.m_237113_("Classe escolhida: " + m.classId.replace('_', ' ')),
              true);
        } else {
          // mecanico gets its own refusal text; any other failure gets the generic one.
          p.m_5661_(Component.m_237113_(
              m.classId.equals("mecanico") ? "Mecanico: EM BREVE." : "Nao foi possivel escolher a classe."), true);
        }
      });
      // Marked handled at once; the queued work runs afterwards.
      c.setPacketHandled(true);
    }
  }

  public record BuyNodePacket(String id) {

    static void encode(BuyNodePacket p, FriendlyByteBuf b) {
      b.m_130072_(p.id, 64);
    }

    static BuyNodePacket decode(FriendlyByteBuf b) {
      return new BuyNodePacket(b.m_130136_(64));
    }

    static void handle(BuyNodePacket m, Supplier<NetworkEvent.Context> s) {
      NetworkEvent.Context c = s.get();
      c.enqueueWork(() -> {
        ServerPlayer p = c.getSender();
        if (p != null) {
          boolean ok = ClassData.buyNode(p, m.id);
          if (ok) {
            // Effects are refreshed only on a successful purchase, but the sync below runs either
            // way, so a client that acted on stale data gets the server's real points and ranks
            // back.
            ClassEvents.refresh(p);
          }
          p.m_5661_(Component
              .m_237113_(ok ? "Habilidade desbloqueada." : "Requisitos ou pontos insuficientes."), true);
          NetworkHandler.sync(p);
        }
      });
      c.setPacketHandled(true);
    }
  }

  public record RequestDataPacket() {

    /**
     * No payload: encode writes nothing and decode reads nothing, so both stay empty together.
     */
    static void encode(RequestDataPacket p, FriendlyByteBuf b) {
    }

    static RequestDataPacket decode(FriendlyByteBuf b) {
      return new RequestDataPacket();
    }

    static void handle(RequestDataPacket m, Supplier<NetworkEvent.Context> s) {
      NetworkEvent.Context c = s.get();
      c.enqueueWork(() -> {
        if (c.getSender() != null) {
          NetworkHandler.sync(c.getSender());
        }
      });
      c.setPacketHandled(true);
    }
  }

  public record SyncDataPacket(String cls, int level, int xp, int points, String ranks) {

    /**
     * Write order cls, level, xp, points, ranks must match the read order in decode exactly, and
     * the 32 and 2048 limits must match too.
     */
    static void encode(SyncDataPacket p, FriendlyByteBuf b) {
      b.m_130072_(p.cls, 32);
      b.m_130130_(p.level);
      b.m_130130_(p.xp);
      b.m_130130_(p.points);
      b.m_130072_(p.ranks, 2048);
    }

    static SyncDataPacket decode(FriendlyByteBuf b) {
      return new SyncDataPacket(b.m_130136_(32), b.m_130242_(), b.m_130242_(), b.m_130242_(), b.m_130136_(2048));
    }

    static void handle(SyncDataPacket m, Supplier<NetworkEvent.Context> s) {
      NetworkEvent.Context c = s.get();
      // Runs on the client; it reads no sender, and the values go through unchanged, so parsing
      // the ranks string is left to ClientProgress.
      c.enqueueWork(() -> ClientProgress.accept(m.cls, m.level, m.xp, m.points, m.ranks));
      c.setPacketHandled(true);
    }
  }
}
