/*
 * Holds a fixed skill tree for each player class, written as pipe-separated text rows that tree()
 * turns into Node records. forClass picks the row set by class name and parses it again on every
 * call. It returns an unmodifiable list, or an empty list for an unknown name. find reuses
 * forClass and scans the result for an id, so each lookup parses the whole tree again. Ids such as
 * pistolas, smgs and kit_medico repeat across classes, so a lookup always needs the class as well
 * as the id. SurvivalEvents reads ranks by several of the fazendeiro ids, so renaming one of them
 * changes those bonuses.
 */
package br.com.solviren.classes;

import java.util.ArrayList;
import java.util.List;

public final class SkillCatalog {
    /**
     * One parsed row: max, x and y come from the third, fifth and sixth fields. requires holds
     * another row's id as plain text and is empty for a tree's first row. icon is always a copy of
     * id.
     */
    public record Node(String id, String name, String icon, int max, String requires, int x, int y) {}

    private SkillCatalog() {}

    /**
     * Switches on the exact, case-sensitive class name; a null name throws NullPointerException
     * from the string switch.
     */
    public static List<Node> forClass(String className) {
        return switch (className) {
            // Ids sustento, autossuficiencia, vida_sustentavel, cultivo and colheita_cuidadosa are
            // read by SurvivalEvents. At the maxima listed here (3, 2, 1) the exhaustion reduction
            // would sum to 60 before its cap of 40, and the crop chance to 60, under its cap of
            // 90.
            case "fazendeiro" -> tree(
                    "cultivo|Cultivo|3||0|0",
                    "sustento|Sustento|3|cultivo|1|0",
                    "colheita_cuidadosa|Colheita Cuidadosa|3|cultivo|0|1",
                    "culinaria|Culinaria|3|sustento|2|1",
                    "vitalidade_rural|Vitalidade Rural|3|sustento|1|2",
                    "automacao_agricola|Automacao Agricola|3|colheita_cuidadosa|0|2",
                    "cozinheiro_base|Cozinheiro da Base|2|culinaria|3|2",
                    "fazenda_automatizada|Fazenda Automatizada|2|automacao_agricola|0|3",
                    "mestre_culinario|Mestre Culinario|2|cozinheiro_base|3|3",
                    "autossuficiencia|Autossuficiencia|2|vitalidade_rural|1|3",
                    "vida_sustentavel|Vida Sustentavel|1|autossuficiencia|2|4");
            case "mecanico" -> tree(
                    "ergonomia_oficina|Ergonomia de Oficina|3||0|0",
                    "motores_veiculos|Motores e Veiculos|3|ergonomia_oficina|1|0",
                    "oficina_organizada|Oficina Organizada|3|ergonomia_oficina|0|1",
                    "aeronautica|Aeronautica|3|motores_veiculos|2|1",
                    "combustivel|Combustivel|3|motores_veiculos|1|2",
                    "montador|Montador|3|oficina_organizada|0|2",
                    "especialista_terrestre|Especialista Terrestre|2|combustivel|1|3",
                    "mecanico_aeronautico|Mecanico Aeronautico|2|aeronautica|3|2",
                    "manutencao|Manutencao|3|montador|0|3",
                    "conducao_economica|Conducao Economica|3|especialista_terrestre|2|4",
                    "mestre_oficina_notavel|Mestre de Oficina|1|manutencao|1|4",
                    "mestre_oficina_keystone|Oficina Suprema|1|mestre_oficina_notavel|3|4");
            case "medico" -> tree(
                    "primeiros_socorros|Primeiros Socorros|3||0|0",
                    "constituicao|Constituicao|3|primeiros_socorros|1|0",
                    "farmacologia|Farmacologia|3|primeiros_socorros|0|1",
                    "bandagem_militar|Bandagem Militar|3|primeiros_socorros|2|1",
                    "socorrista|Socorrista|3|constituicao|1|2",
                    "farmaceutico_combate|Farmaceutico de Combate|3|farmacologia|0|2",
                    "morfina|Morfina|3|farmacologia|0|3",
                    "adrenalina|Adrenalina|3|farmaceutico_combate|1|3",
                    "kit_medico|Kit Medico|3|socorrista|2|3",
                    "especialista_campo|Especialista de Campo|2|kit_medico|3|3",
                    "reanimacao|Reanimacao|1|adrenalina|2|4",
                    "tratamento_integral|Tratamento Integral|1|especialista_campo|4|4");
            // Rows are only split and parsed, so a requires value naming an id from another class,
            // or a misspelt one, is kept as text and never reported.
            case "engenheiro" -> tree(
                    "equipamento_ajustado|Equipamento Ajustado|2||0|0",
                    "ferramentas|Ferramentas|3|equipamento_ajustado|1|0",
                    "organizacao|Organizacao|3|equipamento_ajustado|0|1",
                    "pistolas|Pistolas|3|ferramentas|2|1",
                    "municao_curta|Municao Curta|3|pistolas|3|1",
                    "smgs|SMGs|3|pistolas|2|2",
                    "rifles|Rifles|3|smgs|3|2",
                    "armas_pesadas|Armas Pesadas|2|rifles|4|2",
                    "attachments|Acessorios|3|ferramentas|1|2",
                    "optica|Optica|3|attachments|1|3",
                    "precisao|Precisao|3|optica|1|4",
                    "precisao_manual|Precisao Manual|2|precisao|0|4",
                    "reparo|Reparo|3|organizacao|0|2",
                    "inspecao|Inspecao|3|reparo|0|3",
                    "preservacao|Preservacao|3|inspecao|0|4",
                    "durabilidade|Durabilidade|3|preservacao|1|5",
                    "desmontagem|Desmontagem|3|reparo|2|3",
                    "sucateiro|Sucateiro|3|desmontagem|2|4",
                    "recuperacao_maxima|Recuperacao Maxima|1|sucateiro|2|5",
                    "explosivos|Explosivos|3|organizacao|3|3",
                    "granadas_utilitarias|Granadas Utilitarias|3|explosivos|3|4",
                    "seguranca_demolicao|Seguranca de Demolicao|3|explosivos|4|4",
                    "raid|Explosivos de Raid|2|seguranca_demolicao|4|5",
                    "c4|C4|1|raid|4|6",
                    "demolidor_keystone|Demolidor|1|c4|3|6",
                    "municao_rifle|Municao de Rifle|3|rifles|3|3",
                    "municao_especial|Municao Especial|2|municao_rifle|4|3",
                    "controle_qualidade|Controle de Qualidade|2|durabilidade|1|6",
                    "seguranca_industrial|Seguranca Industrial|2|controle_qualidade|2|6",
                    "armeiro_elite_keystone|Armeiro de Elite|1|seguranca_industrial|2|7");
            case "capitao" -> tree(
                    "postura_comando|Postura de Comando|3||0|0",
                    "cadeia_comando|Cadeia de Comando|3|postura_comando|1|0",
                    "treinamento_pessoal|Treinamento Pessoal|3|postura_comando|0|1",
                    "fundacao|Fundacao|3|cadeia_comando|2|1",
                    "coordenacao|Coordenacao|3|cadeia_comando|1|2",
                    "estrategia|Estrategia|3|treinamento_pessoal|0|2",
                    "central_operacoes|Central de Operacoes|2|fundacao|3|2",
                    "inteligencia_territorial|Inteligencia Territorial|3|coordenacao|1|3",
                    "guardiao_territorio|Guardiao do Territorio|2|estrategia|0|3",
                    "comando_operacional_notavel|Comando Operacional|1|central_operacoes|3|3",
                    "comando_operacional_keystone|Comandante|1|inteligencia_territorial|2|4");
            case "soldado" -> tree(
                    "condicionamento|Condicionamento|3||0|0",
                    "linha_frente|Linha de Frente|3|condicionamento|1|0",
                    "controle_armas|Controle de Armas|3|condicionamento|0|1",
                    "linha_resistente|Linha Resistente|3|linha_frente|2|1",
                    "atirador_disciplinado|Atirador Disciplinado|3|controle_armas|0|2",
                    "logistica|Logistica|3|controle_armas|1|2",
                    "posicao_defensiva|Posicao Defensiva|3|linha_resistente|2|2",
                    "controle_maximo|Controle Maximo|2|atirador_disciplinado|0|3",
                    "ultimo_carregador|Ultimo Carregador|2|logistica|1|3",
                    "veterano|Veterano|2|posicao_defensiva|2|3",
                    "linha_de_frente_keystone|Linha de Frente|1|veterano|2|4");
            // Several ids (pistolas, smgs, rifles, precisao, kit_medico, ferramentas, combustivel,
            // cultivo, fundacao) repeat ids from other classes with different names and maxima
            // here. Any per-player state keyed by id alone would mix them up.
            case "lobo_solitario" -> tree(
                    "resistencia_knockback|Resistencia|3||0|0",
                    "resiliencia|Resiliencia|3|resistencia_knockback|1|0",
                    "preparacao|Preparacao|3|resistencia_knockback|0|1",
                    "exploracao|Exploracao|3|resiliencia|2|1",
                    "vigilancia|Vigilancia|3|exploracao|3|1",
                    "queda|Queda|3|exploracao|2|2",
                    "cartografia|Cartografia|2|vigilancia|4|2",
                    "defesa|Defesa|3|resiliencia|1|2",
                    "sobrevivencia_medica_notavel|Sobrevivencia Medica|1|preparacao|0|2",
                    "curativos|Curativos|3|sobrevivencia_medica_notavel|0|3",
                    "tratamento|Tratamento|3|curativos|0|4",
                    "emergencia|Emergencia|2|tratamento|1|4",
                    "kit_medico|Kit Medico|1|tratamento|0|5",
                    "sangue|Bolsa e Seringa|1|kit_medico|1|5",
                    "arsenal_sobrevivente_notavel|Arsenal Sobrevivente|1|preparacao|2|3",
                    "pistolas|Pistolas|3|arsenal_sobrevivente_notavel|2|4",
                    "smgs|SMGs|3|pistolas|2|5",
                    "rifles|Rifles|3|smgs|3|5",
                    "precisao|Rifles de Precisao|2|rifles|4|5",
                    "demolicao|Demolicao|3|arsenal_sobrevivente_notavel|3|4",
                    "improvisador_notavel|Improvisador|1|preparacao|1|3",
                    "ferramentas|Ferramentas|3|improvisador_notavel|1|4",
                    "reparo_armas|Reparo de Armas|3|ferramentas|1|5",
                    "combustivel|Combustivel|3|ferramentas|2|6",
                    "motores|Motores|3|combustivel|2|7",
                    "veiculos|Veiculos|2|motores|3|7",
                    "reparo_veicular|Reparo Veicular|2|veiculos|4|7",
                    "cultivo|Cultivo|3|improvisador_notavel|0|6",
                    "cozinha|Cozinha|3|cultivo|0|7",
                    "recuperacao|Recuperacao|3|cozinha|1|7",
                    "versatilidade|Versatilidade|3|defesa|2|8",
                    "autossuficiente_notavel|Autossuficiente|1|recuperacao|1|8",
                    "fundacao|Fundacao Solo|2|autossuficiente_notavel|2|9",
                    "registro|Registro de Faccao|1|fundacao|3|9",
                    "um_homem_uma_faccao_notavel|Um Homem Uma Faccao|1|registro|4|9",
                    "nomade_keystone|Nomade|1|cartografia|4|4",
                    "sobrevivente_absoluto_keystone|Sobrevivente Absoluto|1|versatilidade|2|10");
            // Unknown class names get an empty immutable list, so find then returns null rather
            // than throwing.
            default -> List.of();
        };
    }

    // Each row is "id|name|max|requires|x|y"; the id doubles as the icon name.
    private static List<Node> tree(String... rows) {
        // Worked example: "cultivo|Cultivo|3||0|0" splits into cultivo, Cultivo, 3, an empty
        // field, 0, 0, and becomes Node(cultivo, Cultivo, cultivo, 3, empty requires, 0, 0).
        List<Node> out = new ArrayList<>(rows.length);
        for (String row : rows) {
            // The -1 limit keeps trailing empty fields, so a row that ends in a separator still
            // shows up in the six-field count instead of losing parts silently.
            String[] parts = row.split("\\|", -1);
            // A malformed row throws here, and a non-integer max, x or y throws
            // NumberFormatException from parseInt. Because the rows are constants, either failure
            // would repeat on every forClass call for that class.
            if (parts.length != 6) throw new IllegalArgumentException("No invalido: " + row);
            out.add(new Node(parts[0], parts[1], parts[0], Integer.parseInt(parts[2]),
                    parts[3], Integer.parseInt(parts[4]), Integer.parseInt(parts[5])));
        }
        // The copy makes the result unmodifiable, so callers cannot add or remove nodes from what
        // they receive.
        return List.copyOf(out);
    }

    public static Node find(String className, String id) {
        // Returns the first node whose id matches, or null when the class is unknown or the id is
        // absent. The tree is rebuilt on each call, so repeated lookups cost a full parse each
        // time.
        return forClass(className).stream().filter(n -> n.id().equals(id)).findFirst().orElse(null);
    }
}
