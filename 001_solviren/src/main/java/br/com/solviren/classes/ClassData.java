/*
 * Stores each player's class progress as a compound kept under PlayerPersist.PERSISTED and then
 * ROOT. The compound holds the class id, level, XP, unspent points, a comma-joined skill list and
 * one "Skill.<id>" rank per node. Getters read that compound, and each mutator edits what data
 * returns and then calls save, which writes it back under both keys. setClass starts a fresh
 * record, reset empties it, and addXp turns XP into levels and points using required.
 */
package br.com.solviren.classes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class ClassData {
    public static final String ROOT = "SolviRenClasses";
    private ClassData() {}
    private static CompoundTag data(ServerPlayer p) { return p.getPersistentData().m_128469_(PlayerPersist.PERSISTED).m_128469_(ROOT); }
    private static void save(ServerPlayer p, CompoundTag d) { var persisted=p.getPersistentData().m_128469_(PlayerPersist.PERSISTED); persisted.m_128365_(ROOT,d); p.getPersistentData().m_128365_(PlayerPersist.PERSISTED,persisted); }
    public static String getClassId(ServerPlayer p){ return data(p).m_128461_("Class"); }
    /**
     * A missing or zero Level is reported as 1, matching the floor that addXp also applies.
     */
    public static int getLevel(ServerPlayer p){ return Math.max(1,data(p).m_128451_("Level")); }
    public static int getXp(ServerPlayer p){ return data(p).m_128451_("Xp"); }
    public static int getPoints(ServerPlayer p){ return data(p).m_128451_("Points"); }
    /**
     * A blank Skills string gives an empty set rather than a set holding one empty id; HashSet
     * keeps no order, so rewriting the list may reorder it.
     */
    public static Set<String> skills(ServerPlayer p){ var raw=data(p).m_128461_("Skills"); return raw.isBlank()? new HashSet<>() : new HashSet<>(Arrays.asList(raw.split(","))); }
    public static int rank(ServerPlayer p,String id){ return data(p).m_128451_("Skill."+id); }
    public static void setClass(ServerPlayer p,String id){ var d=new CompoundTag(); d.m_128359_("Class",id); d.m_128405_("Level",1); d.m_128405_("Xp",0); d.m_128405_("Points",1); d.m_128359_("Skills",""); save(p,d); }
    public static void reset(ServerPlayer p){ save(p,new CompoundTag()); }
    /**
     * Fails without spending when points fall short of cost or when id is already listed, because
     * add returns false for a duplicate.
     */
    public static boolean unlock(ServerPlayer p,String id,int cost){ var d=data(p); var s=skills(p); if(d.m_128451_("Points")<cost || !s.add(id)) return false; d.m_128405_("Points",d.m_128451_("Points")-cost); d.m_128359_("Skills",String.join(",",s)); save(p,d); return true; }
    /**
     * Spends one point per rank. Fails when the node is not in the catalogue for the current
     * class, is already at n.max(), no point is left, or its required node still has rank 0.
     */
    public static boolean buyNode(ServerPlayer p, String id){ var c=getClassId(p); var n=SkillCatalog.find(c,id); if(n==null) return false; var d=data(p); int rank=d.m_128451_("Skill."+id); if(rank>=n.max()||d.m_128451_("Points")<1) return false; if(!n.requires().isBlank()&&d.m_128451_("Skill."+n.requires())<1) return false; d.m_128405_("Skill."+id,rank+1); d.m_128405_("Points",d.m_128451_("Points")-1); var set=skills(p); set.add(id); d.m_128359_("Skills",String.join(",",set)); save(p,d); return true; }
    /**
     * With level 1, 0 XP and 450 added: 450 ≥ 100 leaves 350 at level 2, 350 ≥ 314 leaves 36 at
     * level 3, and 36 < 613 stops the loop, granting two points. The level stops at 100, after
     * which XP only accumulates. No class or an amount ≤ 0 returns false without saving.
     */
    public static boolean addXp(ServerPlayer p,int amount){ if(getClassId(p).isBlank()||amount<=0)return false; var d=data(p); int xp=d.m_128451_("Xp")+amount,lvl=Math.max(1,d.m_128451_("Level")); while(lvl<100&&xp>=required(lvl)){xp-=required(lvl);lvl++;d.m_128405_("Points",d.m_128451_("Points")+1);} d.m_128405_("Xp",xp); d.m_128405_("Level",lvl); save(p,d); return true; }
    // XP needed to advance past the given level
    public static int required(int level){ return (int)Math.round(100.0*Math.pow(level,1.65)); }
}
