/*
 * Decides medic status by matching a player's class id from ClassData exactly against "medico".
 */
package br.com.solviren.medico;

import br.com.solviren.classes.ClassData;

import net.minecraft.server.level.ServerPlayer;

public final class ClassResolver {
    private ClassResolver() {}

    public static boolean isMedic(ServerPlayer player) {
        return ClassData.getClassId(player).equals("medico");
    }
}
