/*
 * Gives the client description text for a skill, based on the character class, the skill id and
 * the rank. details looks up a fixed string in description, passes it through fixEncoding, and
 * wraps the result in a one-element list. description checks the "capitao" class first against its
 * own table. For every other class it tries a few ids by exact or pattern test, then one large
 * switch. In that switch some entries vary by rank, through nested switches or tier, and two vary
 * by class. No state is kept, so calls can come in any order.
 */
package br.com.solviren.classes.client;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Static-only holder for the description lookup, visible only inside its package.
 */
final class SkillDescriptions {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private SkillDescriptions() {
    }

    /**
     * Both characterClass and skillId must be non-null: equals on a null class, equals on a null
     * id, or a switch on a null id each throw NullPointerException. Every branch of description
     * returns a non-null literal, so List.of never receives null here. The returned list is
     * immutable and always holds exactly one entry.
     */
    static List<String> details(String characterClass, String skillId, int rank) {
        String source = description(characterClass, skillId, rank);
        // The encoding pass runs on every result, so any text added to description that carries
        // the marker characters is rewritten before it is shown.
        return List.of(fixEncoding(source));
    }

    // Re-decodes text that was read as Latin-1 instead of UTF-8, at most three times.
    private static String fixEncoding(String text) {
        // For the strings as written in description, none contains Ã or Â, so the first check
        // returns them unchanged.
        String result = text;
        // Text decoded wrongly more than once needs one pass per layer, so the loop undoes up to
        // three layers and then returns whatever it has.
        for (int tries = 0; tries < 3; tries++) {
            // A UTF-8 accented letter read as Latin-1 turns into two characters, the first usually
            // Ã or Â. For example, é is the bytes C3 A9 in UTF-8, which Latin-1 shows as Ã
            // followed by ©. Text without either marker is taken as already correct, and the loop
            // stops early.
            if (!result.contains("Ã") && !result.contains("Â")) {
                return result;
            }
            try {
                // Latin-1 maps each character up to U+00FF to a single byte, so this step recovers
                // the original bytes. Decoding them as UTF-8 then rebuilds the letter, turning the
                // Ã© pair back into é in one pass.
                result = new String(result.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            } catch (Exception ignored) {
                // If conversion fails, the value from the last completed pass is returned rather
                // than the original input.
                return result;
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    private static String fixEncodingLegacy(String text) {
        return text
                .replace("Ã¡", "á")
                .replace("Ã¢", "â")
                .replace("Ã£", "ã")
                .replace("Ã¤", "ä")
                .replace("Ã©", "é")
                .replace("Ãª", "ê")
                .replace("Ã­", "í")
                .replace("Ã³", "ó")
                .replace("Ã´", "ô")
                .replace("Ãµ", "õ")
                .replace("Ãº", "ú")
                .replace("Ã§", "ç")
                .replace("Ã‰", "É")
                .replace("Ã€", "À")
                .replace("Ã‡", "Ç")
                .replace("Â", "");
    }

    /**
     * Returns one fixed sentence for the skill. The order of checks decides which text wins: the
     * capitao table first, then the passive ids, then the two patterns, then the shared switch.
     * Because each check returns at once, an id caught by an earlier check never reaches a later
     * one.
     */
    private static String description(String characterClass, String skillId, int rank) {
        // For "capitao" the rank is ignored, and the inner default means this class never falls
        // through to the shared table. So "fundacao" for this class always gives the flag text,
        // while other classes get the rank-based text further down.
        if (characterClass.equals("capitao")) {
            return switch (skillId) {
                case "lider_de_faccao" -> "Permite criar uma faccao.";
                case "fundacao" -> "Permite colocar a bandeira da faccao.";
                case "expansao_dominio" -> "Entrega o item para adicionar 1 chunk a faccao.";
                case "base_fortificada" -> "Permite tirar a bandeira e posiciona-la em outro local.";
                case "lider_rapido", "lider_auto_sustentavel", "lider_defensivo", "lider_ofensivo" -> "Escolha de caminho.";
                case "velocidade_1", "velocidade_2", "velocidade_3", "velocidade_4" -> "+2,5% de velocidade de movimento por ponto.";
                case "velocidade_masterizada" -> "Substitui os bonus por Speed I permanente.";
                case "saciado_1", "saciado_2", "saciado_3", "saciado_4" -> "-2,5% de fome e sede por ponto.";
                case "lider_satisfeito" -> "Substitui os bonus por 20% menos fome e sede.";
                case "vida_extra_1", "vida_extra_2", "vida_extra_3", "vida_extra_4" -> "+meio coracao de vida.";
                case "corpo_aco_aperfeicoado" -> "A ramificacao defensiva totaliza +3 coracoes.";
                case "dano_extra_1", "dano_extra_2", "dano_extra_3", "dano_extra_4" -> "+2,5% de dano por ponto.";
                case "mao_de_ferro" -> "Substitui os bonus por Forca I permanente.";
                // Any capitao id not listed gets this generic line instead of the shared fallback
                // at the end.
                default -> "Habilidade do Capitao.";
            };
        }

        // These passive ids are checked for every class except capitao and take no account of the
        // rank.
        if (skillId.equals("passive_speed")) {
            return "Você se move 3% mais rápido.";
        }
        if (skillId.equals("passive_health")) {
            return "Aumenta sua vida máxima em meio coração.";
        }
        if (skillId.equals("passive_resistance")) {
            return "Você recebe 1% menos dano.";
        }
        if (skillId.equals("passive_melee")) {
            return "Seus ataques corpo a corpo causam 1% mais dano.";
        }
        if (skillId.equals("passive_attack_speed")) {
            return "Você ataca 1% mais rápido com armas corpo a corpo.";
        }
        if (skillId.equals("passive_exhaustion")) {
            return "Correr, pular e lutar consomem 1% menos energia.";
        }
        // String.matches must match the whole id, so "resiliencia" matches but "resiliencia_2"
        // does not and goes on to the switch.
        if (skillId.matches("constituicao|condicionamento|vitalidade_rural|resiliencia|treinamento_pessoal")) {
            return "Aumenta sua vida máxima em meio coração.";
        }
        if (skillId.matches("ergonomia_oficina|equipamento_ajustado")) {
            return "Reduz em 2% sua perda de velocidade.";
        }

        // Ids listed together after one case, such as "reparo" and "reparo_armas", share one text.
        return switch (skillId) {
            // In these nested rank switches, 1 and 2 are named and default covers 3. Rank 0,
            // negative ranks and ranks above 3 also get the last text, so a rank of 5 reads the
            // same as 3.
            case "primeiros_socorros" -> switch (rank) {
                case 1 -> "Permite fabricar e usar trapos e bandagens.";
                case 2 -> "Você usa curativos básicos 10% mais rápido.";
                default -> "Cada bandagem reduz um nível de sangramento.";
            };
            case "farmacologia" -> switch (rank) {
                case 1 -> "Permite fabricar Antibiótico Caseiro.";
                case 2 -> "Permite fabricar Analgésico e Antibiótico.";
                default -> "Você aplica medicamentos em aliados 15% mais rápido.";
            };
            // tier gives the same three-way split as the nested switches, with basic at rank 1,
            // intermediate at 2 and advanced otherwise.
            case "morfina" -> tier(rank, "Permite fabricar Morfina.", "Você aplica Morfina 10% mais rápido.", "A Morfina recupera mais vida.");
            case "adrenalina" -> tier(rank, "Permite fabricar Adrenalina.", "Você revive aliados mais rápido.", "Você revive aliados ainda mais rápido.");
            case "kit_medico" -> tier(rank, "Permite fabricar Kit Médico.", "Você usa o Kit Médico 10% mais rápido.", "O Kit Médico recupera mais vida.");
            case "reanimacao" -> "A reanimação de aliados exige uma seringa de Adrenalina.";
            case "bandagem_militar" -> "Você usa bandagens 10% mais rápido.";
            case "socorrista" -> "Você trata outros jogadores 10% mais rápido.";
            case "farmaceutico_combate" -> tier(rank, "Permite fabricar medicamentos intermediários.", "Permite fabricar medicamentos avançados.", "Seus medicamentos recuperam mais vida.");
            case "especialista_campo" -> "Reduz em 15% o tempo de espera dos tratamentos.";
            case "tratamento_integral" -> "O Kit Médico também trata os ferimentos do jogador.";
            case "linha_frente" -> "Seus ataques causam 5% mais dano.";
            case "controle_armas" -> "Suas armas têm 5% menos recuo.";
            case "linha_resistente" -> "Você recebe 3% menos dano.";
            case "atirador_disciplinado" -> "Suas armas ficam 5% mais precisas.";
            case "logistica" -> "Você tem 5% de chance de não gastar a munição disparada.";
            case "posicao_defensiva" -> "Você recebe 5% menos dano enquanto estiver parado.";
            case "controle_maximo" -> "Reduz mais 5% do recuo das suas armas.";
            case "ultimo_carregador" -> "Você causa 10% mais dano com pouca munição no carregador.";
            case "veterano" -> "Você recebe 5% menos dano e causa 5% mais dano.";
            case "linha_de_frente_keystone" -> "Completa todos os bônus principais do Soldado.";
            case "postura_comando" -> switch (rank) {
                case 1 -> "Sua perda de dano cai de 10% para 8%.";
                case 2 -> "Sua perda de dano cai para 6%.";
                default -> "Sua perda de dano cai para 4%.";
            };
            case "cadeia_comando" -> "Suas habilidades de comando alcançam 5% mais longe.";
            // Only "lobo_solitario" gets the single combined text. Every other class reaching this
            // point gets the rank steps: 1 create, 2 place the flag, anything else replace a
            // destroyed flag.
            case "fundacao" -> characterClass.equals("lobo_solitario")
                    ? "Permite criar sua própria facção e mover a bandeira para outro local."
                    : switch (rank) {
                    case 1 -> "Permite criar uma facção.";
                    case 2 -> "Permite colocar a bandeira da facção.";
                    default -> "Permite colocar uma nova bandeira se a antiga for destruída.";
                };
            case "coordenacao" -> "Seus bônus alcançam aliados 5% mais longe.";
            case "estrategia" -> "Você recebe 5% menos dano dentro do território da sua facção.";
            // Two-way entries like this compare against 1 only, so rank 1 gives the first text and
            // any other rank, including 0, gives the second.
            case "central_operacoes" -> rank == 1 ? "Permite consultar os membros e territórios da facção." : "Permite usar os marcadores administrativos da facção.";
            case "inteligencia_territorial" -> "Você detecta ameaças 5% mais longe dentro do seu território.";
            case "guardiao_territorio" -> "Você recebe 5% menos dano perto da bandeira da facção.";
            case "comando_operacional_notavel" -> "Aliados na base recebem 5% de velocidade de movimento.";
            case "comando_operacional_keystone" -> "Libera todas as habilidades de comando do Capitão.";
            // This is the second entry whose text depends on the class: "lobo_solitario" gets the
            // plant-multiplying text, and every other class gets the extra-harvest chance.
            case "cultivo" -> characterClass.equals("lobo_solitario")
                    ? "Você consegue 10% mais plantas ao multiplicá-las."
                    : "Você tem 10% de chance de colher uma planta extra.";
            case "sustento" -> "Sua fome diminui 10% mais devagar.";
            case "colheita_cuidadosa" -> "Você tem 10% de chance de conseguir uma colheita extra.";
            case "culinaria" -> switch (rank) {
                case 1 -> "Permite cozinhar refeições básicas.";
                case 2 -> "Permite cozinhar refeições intermediárias.";
                default -> "Permite cozinhar refeições avançadas.";
            };
            case "automacao_agricola" -> tier(rank, "Permite automatizar cultivos básicos.", "Permite automatizar cultivos intermediários.", "Permite automatizar cultivos avançados.");
            case "cozinheiro_base" -> "Suas receitas exclusivas produzem 10% mais comida.";
            case "fazenda_automatizada" -> rank == 1 ? "Libera formas melhores de multiplicar plantas." : "Libera a automação completa da plantação.";
            case "mestre_culinario" -> rank == 1 ? "Libera as melhores refeições." : "Suas refeições avançadas rendem mais.";
            case "autossuficiencia" -> "Sua fome diminui 10% mais devagar.";
            case "vida_sustentavel" -> "Sua fome passa a diminuir 40% mais devagar.";
            case "motores_veiculos" -> switch (rank) {
                case 1 -> "Permite fabricar motores terrestres.";
                case 2 -> "Permite fabricar peças de veículos.";
                default -> "Permite montar veículos terrestres.";
            };
            case "aeronautica" -> tier(rank, "Permite fabricar peças básicas de aeronaves.", "Permite fabricar peças melhores de aeronaves.", "Permite montar aeronaves avançadas.");
            case "combustivel" -> rank == 1 ? "Permite fabricar combustível." : "Seus veículos gastam 5% menos combustível.";
            case "manutencao" -> "Seus reparos recuperam 10% mais durabilidade.";
            case "especialista_terrestre" -> "Seus reparos em veículos terrestres recuperam 10% a mais.";
            case "mecanico_aeronautico" -> "Seus reparos em aeronaves recuperam 10% a mais.";
            case "conducao_economica" -> "Veículos pilotados por você gastam 5% menos combustível.";
            case "montador" -> tier(rank, "Permite montar veículos básicos.", "Permite montar veículos intermediários.", "Permite montar veículos avançados.");
            case "oficina_organizada" -> "As máquinas da sua oficina trabalham 10% mais rápido.";
            case "mestre_oficina_notavel" -> "Libera reparos avançados de veículos.";
            case "mestre_oficina_keystone" -> "Permite montar e reparar todos os veículos liberados.";
            case "ferramentas" -> tier(rank, "Libera componentes básicos de fabricação.", "Libera componentes intermediários.", "Libera componentes avançados.");
            case "organizacao" -> "Seus processos de fabricação ficam 5% mais eficientes.";
            case "pistolas" -> tier(rank, "Permite fabricar pistolas básicas.", "Permite fabricar pistolas intermediárias.", "Permite fabricar pistolas avançadas.");
            case "smgs" -> tier(rank, "Permite fabricar submetralhadoras básicas.", "Permite fabricar submetralhadoras intermediárias.", "Permite fabricar submetralhadoras avançadas.");
            case "rifles" -> tier(rank, "Permite fabricar rifles básicos.", "Permite fabricar rifles intermediários.", "Permite fabricar rifles avançados.");
            case "armas_pesadas" -> rank == 1 ? "Permite fabricar armas pesadas básicas." : "Permite fabricar armas pesadas avançadas.";
            case "municao_curta" -> tier(rank, "Permite fabricar munição básica de pistola.", "Permite fabricar munição de submetralhadora.", "Permite fabricar munição curta avançada.");
            case "municao_rifle" -> tier(rank, "Permite fabricar munição básica de rifle.", "Permite fabricar munição intermediária de rifle.", "Permite fabricar munição avançada de rifle.");
            case "municao_especial" -> rank == 1 ? "Permite fabricar munição perfurante e expansiva." : "Permite fabricar munição slug para escopetas.";
            case "attachments" -> tier(rank, "Permite fabricar acessórios básicos.", "Permite fabricar acessórios intermediários.", "Permite fabricar acessórios avançados.");
            case "optica" -> tier(rank, "Permite fabricar miras simples.", "Permite fabricar miras intermediárias.", "Permite fabricar miras avançadas.");
            case "precisao" -> tier(rank, "Permite fabricar rifles de precisão básicos.", "Permite fabricar rifles de precisão melhores.", "Permite fabricar rifles de precisão avançados.");
            case "precisao_manual" -> rank == 1 ? "Permite fabricar miras de precisão." : "Permite fabricar os melhores equipamentos de precisão.";
            case "reparo", "reparo_armas" -> "Seus reparos recuperam 10% mais durabilidade da arma.";
            case "inspecao" -> "Você identifica melhor quanto uma arma pode ser recuperada.";
            case "preservacao" -> "Armas reparadas por você perdem menos durabilidade.";
            case "durabilidade" -> "Armas fabricadas por você recebem 5% mais durabilidade.";
            case "desmontagem" -> "Permite desmontar armas e recuperar peças aproveitáveis.";
            case "sucateiro" -> "Você recupera 10% mais peças ao desmontar armas.";
            case "recuperacao_maxima" -> "Armas bem conservadas devolvem a quantidade máxima de peças.";
            case "explosivos" -> tier(rank, "Permite fabricar explosivos básicos.", "Permite fabricar explosivos intermediários.", "Permite fabricar explosivos avançados.");
            case "granadas_utilitarias" -> tier(rank, "Permite fabricar granadas de fumaça.", "Permite fabricar granadas de luz.", "Permite fabricar todas as granadas utilitárias.");
            case "seguranca_demolicao" -> "Você recebe 10% menos dano das próprias explosões.";
            case "raid" -> rank == 1 ? "Permite fabricar explosivos básicos para invadir bases." : "Permite fabricar explosivos avançados para invadir bases.";
            case "c4" -> "Permite fabricar C4.";
            case "demolidor_keystone" -> "Libera todos os explosivos permitidos para o Engenheiro.";
            case "controle_qualidade" -> "Armas fabricadas por você têm 5% mais durabilidade.";
            case "seguranca_industrial" -> "Você recebe 10% menos dano durante demolições.";
            case "armeiro_elite_keystone" -> "Armas fabricadas por você recebem 25% mais durabilidade.";
            case "resistencia_knockback" -> "Você é empurrado 10% menos pelos ataques.";
            case "preparacao" -> "Comida, água e itens de sobrevivência duram 5% mais.";
            case "exploracao" -> "Você se move 3% mais rápido fora de uma base.";
            case "vigilancia" -> "Você percebe inimigos de uma distância maior.";
            case "queda" -> "Você recebe 10% menos dano de queda.";
            case "cartografia" -> rank == 1 ? "Permite criar e usar recursos básicos de navegação." : "Melhora sua navegação e exploração do mapa.";
            case "defesa" -> "Você recebe 3% menos dano.";
            case "sobrevivencia_medica_notavel" -> "Libera o caminho de habilidades médicas.";
            case "curativos" -> tier(rank, "Permite fabricar curativos simples.", "Permite fabricar bandagens melhores.", "Permite fabricar curativos avançados permitidos.");
            case "tratamento" -> tier(rank, "Permite fabricar medicamentos básicos.", "Permite fabricar medicamentos intermediários.", "Permite fabricar medicamentos avançados permitidos.");
            case "emergencia" -> "Você usa medicamentos em si mesmo 10% mais rápido.";
            case "sangue" -> "Permite fabricar Bolsa de Sangue e Seringa de Sangue.";
            case "arsenal_sobrevivente_notavel" -> "Libera o caminho de pistolas e submetralhadoras.";
            case "demolicao" -> tier(rank, "Permite fabricar explosivos básicos de raid.", "Permite fabricar explosivos avançados de raid.", "Permite fabricar C4.");
            case "improvisador_notavel" -> "Libera o caminho de ferramentas, cultivo e reparos.";
            case "motores" -> tier(rank, "Permite fabricar peças básicas de motor.", "Permite fabricar peças melhores de motor.", "Permite fabricar motores permitidos.");
            case "veiculos" -> rank == 1 ? "Permite fabricar peças de veículos permitidos." : "Permite montar veículos permitidos.";
            case "reparo_veicular" -> "Permite realizar reparos avançados em veículos.";
            case "cozinha" -> tier(rank, "Permite cozinhar comidas básicas.", "Permite cozinhar comidas intermediárias.", "Permite cozinhar comidas avançadas permitidas.");
            case "recuperacao" -> "Você recupera 5% mais vida e energia ao se alimentar.";
            case "versatilidade" -> "Aumenta em 2% seus bônus de sobrevivência.";
            case "autossuficiente_notavel" -> "Libera a criação da sua facção solo.";
            case "nomade_keystone" -> "Você explora o mapa mais rápido e sofre menos com quedas.";
            case "sobrevivente_absoluto_keystone" -> "Você recebe 10% menos dano e gasta 20% menos energia.";
            // Any id not matched above, including unknown or misspelled ones, gets this generic
            // prerequisite sentence rather than an error, so a missing entry shows up only as this
            // text.
            default -> "Necessário para desbloquear a próxima habilidade deste caminho.";
        };
    }

    /**
     * Picks one of three texts by rank: 1 gives basic, 2 gives intermediate, and every other value
     * gives advanced. For example, rank 3 and rank 0 both return advanced.
     */
    private static String tier(int rank, String basic, String intermediate, String advanced) {
        return rank == 1 ? basic : rank == 2 ? intermediate : advanced;
    }
}
