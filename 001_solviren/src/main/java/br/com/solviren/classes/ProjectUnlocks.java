/*
 * Grants blueprint items to a player once per project, based on the player's class and which skill
 * nodes have a rank above zero. Each grant is recorded as a marker under SolviRenProjects inside
 * the PERSISTED compound, so repeated sync calls do not hand out copies again. removeAll undoes
 * this by dropping the markers and clearing every project item from the player's slots, after
 * which a later sync grants them anew.
 */
package br.com.solviren.classes;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ProjectUnlocks {

  /**
   * The same eight ids ModItems registers as blueprints; removeAll strips only the items listed
   * here.
   */
  private static final String[] ALL = {
      "projeto_de_pistola", "projeto_de_submetralhadora", "projeto_de_escopeta",
      "projeto_de_rifle", "projeto_de_precisao", "projeto_de_acessorios",
      "projeto_optico", "projeto_militar"
  };

  private ProjectUnlocks() {
  }

  public static void sync(ServerPlayer player) {
    String cls = ClassData.getClassId(player);
    // An insertion-ordered set: grants and their messages follow the order of the calls below, and
    // a project reached through two nodes is granted once.
    Set<String> allowed = new LinkedHashSet<>();
    if (cls.equals("engenheiro")) {
      addIfRank(player, allowed, "pistolas", "projeto_de_pistola");
      addIfRank(player, allowed, "smgs", "projeto_de_submetralhadora");
      addIfRank(player, allowed, "rifles", "projeto_de_rifle");
      addIfRank(player, allowed, "armas_pesadas", "projeto_de_escopeta", "projeto_militar");
      addIfRank(player, allowed, "attachments", "projeto_de_acessorios");
      addIfRank(player, allowed, "optica", "projeto_optico");
      addIfRank(player, allowed, "precisao", "projeto_de_precisao");
    } else if (cls.equals("lobo_solitario")) {
      addIfRank(player, allowed, "pistolas", "projeto_de_pistola");
      addIfRank(player, allowed, "smgs", "projeto_de_submetralhadora");
    }

    for (String id : allowed) {
      grantOnce(player, id);
    }
  }

  private static void addIfRank(ServerPlayer player, Set<String> out, String node, String... projects) {
    if (ClassData.rank(player, node) > 0) {
      // Set.of rejects duplicate or null elements, so each call must pass distinct project ids.
      out.addAll(Set.of(projects));
    }
  }

  private static void grantOnce(ServerPlayer player, String id) {
    CompoundTag persisted = player.getPersistentData()
        .m_128469_(PlayerPersist.PERSISTED);
    CompoundTag markers = persisted.m_128469_("SolviRenProjects");
    // Already granted: returning here keeps each project to one copy until removeAll clears the
    // markers.
    if (markers.m_128471_(id)) {
      return;
    }
    Item item = BuiltInRegistries.f_257033_
        .m_7745_(new ResourceLocation(SolviRenClasses.MOD_ID, id));
    // An unknown id is skipped without setting a marker, so a later sync tries again.
    if (item == null) {
      return;
    }
    ItemStack stack = new ItemStack(item);
    // If m_36054_ returns false, the stack is handed to m_36176_ instead.
    if (!player.m_150109_().m_36054_(stack)) {
      player.m_36176_(stack, false);
    }
    // Both compounds are written back up the chain so the new marker ends up in the player's
    // persistent data.
    markers.m_128379_(id, true);
    persisted.m_128365_("SolviRenProjects", markers);
    player.getPersistentData().m_128365_(PlayerPersist.PERSISTED, persisted);
    player.m_5661_(Component
        .m_237113_("Projeto desbloqueado: " + new ItemStack(item).m_41786_().getString()), true);
  }

  public static void removeAll(ServerPlayer player) {
    Set<Item> projects = new LinkedHashSet<>();
    for (String id : ALL) {
      projects.add(BuiltInRegistries.f_257033_
          .m_7745_(new ResourceLocation(SolviRenClasses.MOD_ID, id)));
    }
    // Dropping the whole SolviRenProjects compound clears every marker at once.
    CompoundTag persisted = player.getPersistentData().m_128469_(PlayerPersist.PERSISTED);
    persisted.m_128473_("SolviRenProjects");
    player.getPersistentData().m_128365_(PlayerPersist.PERSISTED, persisted);
    // Each slot whose stack holds one of the project items is replaced with ItemStack.f_41583_.
    for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
      if (projects.contains(player.m_150109_().m_8020_(i).m_41720_())) {
        player.m_150109_().m_6836_(i, ItemStack.f_41583_);
      }
    }
  }
}
