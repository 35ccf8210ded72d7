/*
 * Declares all of the mod's items in one deferred item register. Most entries are plain items with
 * default properties, while the entries made through registerBlueprint stack to one and come back
 * from crafting. Each static field holds a DeferredItem whose Item is built by a supplier only
 * when the register, bound through register(bus), fires. allItems hands the entries to the
 * creative tab, so every item declared here also shows up there.
 */
package br.com.solviren.classes;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Ids registered here fall under the MOD_ID namespace, for example solviren_classes:bandagem;
     * each id must appear only once.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SolviRenClasses.MOD_ID);

    /**
     * Static fields initialize in declaration order, so ITEMS must stay declared above these
     * fields or register would find it null; each call adds its entry before register(bus) can
     * run.
     */
    public static final DeferredItem<Item> SUCATA_DE_ARMA = register("sucata_de_arma");
    public static final DeferredItem<Item> COMPONENTE_MECANICO = register("componente_mecanico");
    public static final DeferredItem<Item> MOLA_REFORCADA = register("mola_reforcada");
    public static final DeferredItem<Item> CONJUNTO_DE_GATILHO = register("conjunto_de_gatilho");
    public static final DeferredItem<Item> FERROLHO_LEVE = register("ferrolho_leve");
    public static final DeferredItem<Item> FERROLHO_PESADO = register("ferrolho_pesado");
    public static final DeferredItem<Item> CANO_CURTO = register("cano_curto");
    public static final DeferredItem<Item> CANO_DE_ESCOPETA = register("cano_de_escopeta");
    public static final DeferredItem<Item> CANO_DE_RIFLE = register("cano_de_rifle");
    public static final DeferredItem<Item> CANO_DE_PRECISAO = register("cano_de_precisao");
    public static final DeferredItem<Item> RECEIVER_DE_PISTOLA = register("receiver_de_pistola");
    public static final DeferredItem<Item> RECEIVER_DE_SUBMETRALHADORA = register("receiver_de_submetralhadora");
    public static final DeferredItem<Item> RECEIVER_DE_ESCOPETA = register("receiver_de_escopeta");
    public static final DeferredItem<Item> RECEIVER_DE_RIFLE = register("receiver_de_rifle");
    public static final DeferredItem<Item> RECEIVER_DE_PRECISAO = register("receiver_de_precisao");
    public static final DeferredItem<Item> EMPUNHADURA_DE_ARMA = register("empunhadura_de_arma");
    public static final DeferredItem<Item> CORONHA_DE_POLIMERO = register("coronha_de_polimero");
    public static final DeferredItem<Item> CORONHA_REFORCADA = register("coronha_reforcada");
    public static final DeferredItem<Item> MECANISMO_MILITAR = register("mecanismo_militar");
    public static final DeferredItem<Item> ARMA_INCOMPLETA = register("arma_incompleta");
    public static final DeferredItem<Item> CORPO_DE_ACESSORIO = register("corpo_de_acessorio");
    public static final DeferredItem<Item> TRILHO_DE_MONTAGEM = register("trilho_de_montagem");
    public static final DeferredItem<Item> PARAFUSOS_DE_PRECISAO = register("parafusos_de_precisao");
    public static final DeferredItem<Item> ANEL_DE_FIXACAO = register("anel_de_fixacao");
    public static final DeferredItem<Item> LENTE_OPTICA = register("lente_optica");
    public static final DeferredItem<Item> LENTE_OPTICA_REFINADA = register("lente_optica_refinada");
    public static final DeferredItem<Item> CONJUNTO_DE_LENTES = register("conjunto_de_lentes");
    public static final DeferredItem<Item> RETICULO_OPTICO = register("reticulo_optico");
    public static final DeferredItem<Item> EMISSOR_DE_PONTO_VERMELHO = register("emissor_de_ponto_vermelho");
    public static final DeferredItem<Item> CIRCUITO_OPTICO = register("circuito_optico");
    public static final DeferredItem<Item> TUBO_DE_ACO = register("tubo_de_aco");
    public static final DeferredItem<Item> DEFLETOR_ACUSTICO = register("defletor_acustico");
    public static final DeferredItem<Item> ISOLANTE_TERMICO = register("isolante_termico");
    public static final DeferredItem<Item> ADAPTADOR_DE_ROSCA = register("adaptador_de_rosca");
    public static final DeferredItem<Item> CORPO_DE_CARREGADOR_LEVE = register("corpo_de_carregador_leve");
    public static final DeferredItem<Item> CORPO_DE_CARREGADOR_PESADO = register("corpo_de_carregador_pesado");
    public static final DeferredItem<Item> MOLA_DE_CARREGADOR = register("mola_de_carregador");
    public static final DeferredItem<Item> SEGUIDOR_DE_MUNICAO = register("seguidor_de_municao");
    public static final DeferredItem<Item> BASE_DE_CARREGADOR = register("base_de_carregador");
    public static final DeferredItem<Item> DIODO_LASER = register("diodo_laser");
    public static final DeferredItem<Item> CIRCUITO_ELETRONICO = register("circuito_eletronico");
    public static final DeferredItem<Item> BATERIA_COMPACTA = register("bateria_compacta");
    public static final DeferredItem<Item> INTERRUPTOR_DE_PRESSAO = register("interruptor_de_pressao");
    public static final DeferredItem<Item> POLIMERO_MOLDADO = register("polimero_moldado");
    public static final DeferredItem<Item> REVESTIMENTO_DE_BORRACHA = register("revestimento_de_borracha");
    public static final DeferredItem<Item> TUBO_DE_CORONHA = register("tubo_de_coronha");
    public static final DeferredItem<Item> APOIO_AMORTECIDO = register("apoio_amortecido");
    public static final DeferredItem<Item> LAMINA_USINADA = register("lamina_usinada");
    public static final DeferredItem<Item> NUCLEO_PERFURANTE = register("nucleo_perfurante");
    public static final DeferredItem<Item> PONTA_EXPANSIVA = register("ponta_expansiva");
    public static final DeferredItem<Item> COMPOSTO_INCENDIARIO = register("composto_incendiario");
    public static final DeferredItem<Item> CARGA_EXPLOSIVA_COMPACTA = register("carga_explosiva_compacta");
    public static final DeferredItem<Item> PROJETIL_SLUG = register("projetil_slug");
    /**
     * Blueprint entries go through registerBlueprint, so they stack to one and are handed back
     * after crafting.
     */
    public static final DeferredItem<Item> PROJETO_DE_PISTOLA = registerBlueprint("projeto_de_pistola");
    public static final DeferredItem<Item> PROJETO_DE_SUBMETRALHADORA = registerBlueprint("projeto_de_submetralhadora");
    public static final DeferredItem<Item> PROJETO_DE_ESCOPETA = registerBlueprint("projeto_de_escopeta");
    public static final DeferredItem<Item> PROJETO_DE_RIFLE = registerBlueprint("projeto_de_rifle");
    public static final DeferredItem<Item> PROJETO_DE_PRECISAO = registerBlueprint("projeto_de_precisao");
    public static final DeferredItem<Item> PROJETO_DE_ACESSORIOS = registerBlueprint("projeto_de_acessorios");
    public static final DeferredItem<Item> PROJETO_OPTICO = registerBlueprint("projeto_optico");
    public static final DeferredItem<Item> PROJETO_MILITAR = registerBlueprint("projeto_militar");
    /**
     * Plain items again, created with default Item properties through register.
     */
    public static final DeferredItem<Item> PEDACO_DE_PANO = register("pedaco_de_pano");
    public static final DeferredItem<Item> BANDAGEM = register("bandagem");
    public static final DeferredItem<Item> ANTIBIOTICO = register("antibiotico");
    public static final DeferredItem<Item> TORNIQUETE = register("torniquete");
    public static final DeferredItem<Item> KIT_MEDICO = register("kit_medico");
    public static final DeferredItem<Item> ADRENALINA = register("adrenalina");
    /**
     * Second group of blueprints, with the same stacking and crafting rules as the first.
     */
    public static final DeferredItem<Item> PROJETO_KITMEDICO = registerBlueprint("projeto_kitmedico");
    public static final DeferredItem<Item> PROJETO_BANDAGEM = registerBlueprint("projeto_bandagem");
    public static final DeferredItem<Item> PROJETO_ADRENALINA = registerBlueprint("projeto_adrenalina");
    public static final DeferredItem<Item> PROJETO_ANTIBIOTICO = registerBlueprint("projeto_antibiotico");

    private ModItems() {
    }

    /**
     * The supplier delays building the Item until the registry event, and a new Properties per
     * call keeps items from sharing one properties object.
     */
    private static DeferredItem<Item> register(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    /**
     * stacksTo(1) caps each slot at one blueprint.
     */
    private static DeferredItem<Item> registerBlueprint(String id) {
        return ITEMS.register(id, () -> new BlueprintItem(new Item.Properties().stacksTo(1)));
    }

    // Blueprints are not consumed by crafting: one copy is returned to the grid.
    private static final class BlueprintItem extends Item {
        /**
         * Private, so instances come only from registerBlueprint.
         */
        private BlueprintItem(Properties properties) {
            super(properties);
        }

        @Override
        public boolean hasCraftingRemainingItem(ItemStack stack) {
            // True for every stack, so crafting always asks this item for a remainder.
            return true;
        }

        @Override
        public ItemStack getCraftingRemainingItem(ItemStack stack) {
            // copyWithCount gives a fresh stack with the same item and data at count 1, so a
            // renamed blueprint comes back still renamed; with stacksTo(1) the input count is
            // already 1.
            return stack.copyWithCount(1);
        }
    }

    public static void register(IEventBus bus) {
        // Must be called once with the mod bus, from the mod constructor, so the entries are
        // created during registration.
        ITEMS.register(bus);
    }

    public static List<DeferredHolder<Item, ? extends Item>> allItems() {
        // List.copyOf returns an unmodifiable snapshot of the holders; a holder resolves to its
        // item only after registration, which is why the tab calls get() inside displayItems.
        return List.copyOf(ITEMS.getEntries());
    }
}
