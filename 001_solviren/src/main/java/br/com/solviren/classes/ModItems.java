/*
 * Registers the mod's items in a deferred registry under the mod's namespace. As the class
 * initializes, each static field queues a supplier under its id: plain items through
 * register(String), and the eight project items through registerBlueprint. Nothing reaches the
 * game registry until register(IEventBus) attaches ITEMS to the mod event bus, which
 * SolviRenClasses does first in its constructor. Each RegistryObject stays unresolved until the
 * registry event fires. The blueprint ids are the same strings that ProjectUnlocks looks up by
 * name, so renaming one here also means changing it there.
 */
package br.com.solviren.classes;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

  /**
   * Declared above every item field because static initializers run in source order; if it came
   * after them, the register calls below would dereference a null ITEMS while the class loads.
   */
  private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, SolviRenClasses.MOD_ID);

  /**
   * Each id becomes solviren_classes:<id> and is also the key for the item's model and name
   * resources; ids must be unique within ITEMS, because the deferred register rejects a repeated
   * name.
   */
  public static final RegistryObject<Item> SUCATA_DE_ARMA = register("sucata_de_arma");
  public static final RegistryObject<Item> COMPONENTE_MECANICO = register("componente_mecanico");
  public static final RegistryObject<Item> MOLA_REFORCADA = register("mola_reforcada");
  public static final RegistryObject<Item> CONJUNTO_DE_GATILHO = register("conjunto_de_gatilho");
  public static final RegistryObject<Item> FERROLHO_LEVE = register("ferrolho_leve");
  public static final RegistryObject<Item> FERROLHO_PESADO = register("ferrolho_pesado");
  public static final RegistryObject<Item> CANO_CURTO = register("cano_curto");
  public static final RegistryObject<Item> CANO_DE_ESCOPETA = register("cano_de_escopeta");
  public static final RegistryObject<Item> CANO_DE_RIFLE = register("cano_de_rifle");
  public static final RegistryObject<Item> CANO_DE_PRECISAO = register("cano_de_precisao");
  public static final RegistryObject<Item> RECEIVER_DE_PISTOLA = register("receiver_de_pistola");
  public static final RegistryObject<Item> RECEIVER_DE_SUBMETRALHADORA = register("receiver_de_submetralhadora");
  public static final RegistryObject<Item> RECEIVER_DE_ESCOPETA = register("receiver_de_escopeta");
  public static final RegistryObject<Item> RECEIVER_DE_RIFLE = register("receiver_de_rifle");
  public static final RegistryObject<Item> RECEIVER_DE_PRECISAO = register("receiver_de_precisao");
  public static final RegistryObject<Item> EMPUNHADURA_DE_ARMA = register("empunhadura_de_arma");
  public static final RegistryObject<Item> CORONHA_DE_POLIMERO = register("coronha_de_polimero");
  public static final RegistryObject<Item> CORONHA_REFORCADA = register("coronha_reforcada");
  public static final RegistryObject<Item> MECANISMO_MILITAR = register("mecanismo_militar");
  public static final RegistryObject<Item> ARMA_INCOMPLETA = register("arma_incompleta");
  public static final RegistryObject<Item> CORPO_DE_ACESSORIO = register("corpo_de_acessorio");
  public static final RegistryObject<Item> TRILHO_DE_MONTAGEM = register("trilho_de_montagem");
  public static final RegistryObject<Item> PARAFUSOS_DE_PRECISAO = register("parafusos_de_precisao");
  public static final RegistryObject<Item> ANEL_DE_FIXACAO = register("anel_de_fixacao");
  public static final RegistryObject<Item> LENTE_OPTICA = register("lente_optica");
  public static final RegistryObject<Item> LENTE_OPTICA_REFINADA = register("lente_optica_refinada");
  public static final RegistryObject<Item> CONJUNTO_DE_LENTES = register("conjunto_de_lentes");
  public static final RegistryObject<Item> RETICULO_OPTICO = register("reticulo_optico");
  public static final RegistryObject<Item> EMISSOR_DE_PONTO_VERMELHO = register("emissor_de_ponto_vermelho");
  public static final RegistryObject<Item> CIRCUITO_OPTICO = register("circuito_optico");
  public static final RegistryObject<Item> TUBO_DE_ACO = register("tubo_de_aco");
  public static final RegistryObject<Item> DEFLETOR_ACUSTICO = register("defletor_acustico");
  public static final RegistryObject<Item> ISOLANTE_TERMICO = register("isolante_termico");
  public static final RegistryObject<Item> ADAPTADOR_DE_ROSCA = register("adaptador_de_rosca");
  public static final RegistryObject<Item> CORPO_DE_CARREGADOR_LEVE = register("corpo_de_carregador_leve");
  public static final RegistryObject<Item> CORPO_DE_CARREGADOR_PESADO = register("corpo_de_carregador_pesado");
  public static final RegistryObject<Item> MOLA_DE_CARREGADOR = register("mola_de_carregador");
  public static final RegistryObject<Item> SEGUIDOR_DE_MUNICAO = register("seguidor_de_municao");
  public static final RegistryObject<Item> BASE_DE_CARREGADOR = register("base_de_carregador");
  public static final RegistryObject<Item> DIODO_LASER = register("diodo_laser");
  public static final RegistryObject<Item> CIRCUITO_ELETRONICO = register("circuito_eletronico");
  public static final RegistryObject<Item> BATERIA_COMPACTA = register("bateria_compacta");
  public static final RegistryObject<Item> INTERRUPTOR_DE_PRESSAO = register("interruptor_de_pressao");
  public static final RegistryObject<Item> POLIMERO_MOLDADO = register("polimero_moldado");
  public static final RegistryObject<Item> REVESTIMENTO_DE_BORRACHA = register("revestimento_de_borracha");
  public static final RegistryObject<Item> TUBO_DE_CORONHA = register("tubo_de_coronha");
  public static final RegistryObject<Item> APOIO_AMORTECIDO = register("apoio_amortecido");
  public static final RegistryObject<Item> LAMINA_USINADA = register("lamina_usinada");
  public static final RegistryObject<Item> NUCLEO_PERFURANTE = register("nucleo_perfurante");
  public static final RegistryObject<Item> PONTA_EXPANSIVA = register("ponta_expansiva");
  public static final RegistryObject<Item> COMPOSTO_INCENDIARIO = register("composto_incendiario");
  public static final RegistryObject<Item> CARGA_EXPLOSIVA_COMPACTA = register("carga_explosiva_compacta");
  public static final RegistryObject<Item> PROJETIL_SLUG = register("projetil_slug");
  /**
   * Blueprints go through registerBlueprint so that crafting gives them back. These eight ids
   * match ProjectUnlocks.ALL and the names its sync method grants.
   */
  public static final RegistryObject<Item> PROJETO_DE_PISTOLA = registerBlueprint("projeto_de_pistola");
  public static final RegistryObject<Item> PROJETO_DE_SUBMETRALHADORA = registerBlueprint("projeto_de_submetralhadora");
  public static final RegistryObject<Item> PROJETO_DE_ESCOPETA = registerBlueprint("projeto_de_escopeta");
  public static final RegistryObject<Item> PROJETO_DE_RIFLE = registerBlueprint("projeto_de_rifle");
  public static final RegistryObject<Item> PROJETO_DE_PRECISAO = registerBlueprint("projeto_de_precisao");
  public static final RegistryObject<Item> PROJETO_DE_ACESSORIOS = registerBlueprint("projeto_de_acessorios");
  public static final RegistryObject<Item> PROJETO_OPTICO = registerBlueprint("projeto_optico");
  public static final RegistryObject<Item> PROJETO_MILITAR = registerBlueprint("projeto_militar");

  /**
   * Only a holder of static fields, never instantiated.
   */
  private ModItems() {
  }

  /**
   * The lambda is stored, not run: new Item is built only when the registry event fires. Until
   * then the returned RegistryObject holds no value, so calling get() on it early fails.
   */
  private static RegistryObject<Item> register(String id) {
    return ITEMS.register(id, () -> new Item(new Item.Properties()));
  }

  /**
   * Same deferred pattern as register(String), but the supplier builds a BlueprintItem with
   * properties adjusted by m_41487_(1) rather than left at their defaults.
   */
  private static RegistryObject<Item> registerBlueprint(String id) {
    return ITEMS.register(id, () -> new BlueprintItem(new Item.Properties().m_41487_(1)));
  }

  /**
   * An item that always reports a crafting remainder, so a recipe that consumes a blueprint puts a
   * stack derived from it back in the grid instead of using it up.
   */
  private static final class BlueprintItem extends Item {

    private BlueprintItem(Item.Properties properties) {
      super(properties);
    }

    /**
     * Returning true for every stack makes the crafting code ask getCraftingRemainingItem after
     * each craft that uses this item.
     */
    @Override
    public boolean hasCraftingRemainingItem(ItemStack stack) {
      return true;
    }

    /**
     * The remainder is whatever m_255036_(1) returns for the consumed stack; that result is what
     * stays in the crafting slot.
     */
    @Override
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
      return stack.m_255036_(1);
    }
  }

  /**
   * Must run once during mod construction with the mod event bus; before this call none of the
   * fields above can resolve to an item.
   */
  public static void register(IEventBus bus) {
    ITEMS.register(bus);
  }
}
