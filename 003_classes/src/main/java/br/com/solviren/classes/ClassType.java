/*
 * Lists the seven class ids that ClassData stores. valid accepts any of them, while selectable
 * excludes mecanico, matching refresh, which clears players who hold it.
 */
package br.com.solviren.classes;

import java.util.Arrays;

public enum ClassType {
    MEDICO("medico"), SOLDADO("soldado"), CAPITAO("capitao"), FAZENDEIRO("fazendeiro"),
    MECANICO("mecanico"), ENGENHEIRO("engenheiro"), LOBO_SOLITARIO("lobo_solitario");
    public final String id;
    ClassType(String id){this.id=id;}
    public static boolean valid(String id){return Arrays.stream(values()).anyMatch(v->v.id.equals(id));}
    public static boolean selectable(String id){ return valid(id) && !MECANICO.id.equals(id); }
}
