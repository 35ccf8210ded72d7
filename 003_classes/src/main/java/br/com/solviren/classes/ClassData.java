/*
 * Stores each server player's class progress (class id, level, XP, skill points and per-skill
 * ranks) in a compound nested under the player's persistent data. It also applies the rules for
 * choosing a class, buying skill nodes and levelling up. Reads go through data and writes through
 * save, so any method that changes a tag must end with save. unlock wraps buyNode and, on success,
 * re-applies class attributes and faction rules.
 */
package br.com.solviren.classes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public final class ClassData {
    public static final String ROOT = "SolviRenClasses";
    public static final String PERSISTED = "PlayerPersisted";
    private ClassData() {}
    private static CompoundTag data(ServerPlayer p){ return p.getPersistentData().getCompound(PERSISTED).getCompound(ROOT); }
    /**
     * Writes the inner tag into the PlayerPersisted compound and that compound back into
     * persistent data, so the stored tree holds the new tag whether or not either level was
     * already present.
     */
    private static void save(ServerPlayer p, CompoundTag d){ CompoundTag persisted=p.getPersistentData().getCompound(PERSISTED); persisted.put(ROOT,d); p.getPersistentData().put(PERSISTED,persisted); }
    public static String getClassId(ServerPlayer p){ return data(p).getString("Class"); }
    /**
     * A stored level below 1, including an absent key that reads as 0, is reported as level 1.
     */
    public static int getLevel(ServerPlayer p){ return Math.max(1, data(p).getInt("Level")); }
    public static int getXp(ServerPlayer p){ return data(p).getInt("Xp"); }
    public static int getPoints(ServerPlayer p){ return data(p).getInt("Points"); }
    /**
     * Skill ids are kept as one comma-joined string; a blank string yields an empty set rather
     * than a set holding one empty id.
     */
    public static Set<String> skills(ServerPlayer p){ String raw=data(p).getString("Skills"); return raw.isBlank()?new HashSet<>():new HashSet<>(Arrays.asList(raw.split(","))); }
    public static int rank(ServerPlayer p,String id){ return data(p).getInt("Skill."+id); }

    /**
     * Replaces the whole tag, so ranks bought under a previous class are dropped; a new class
     * starts at level 1 with one point to spend.
     */
    public static void setClass(ServerPlayer p,String id){ CompoundTag d=new CompoundTag(); d.putString("Class",id); d.putInt("Level",1); d.putInt("Xp",0); d.putInt("Points",1); d.putString("Skills",""); save(p,d); }
    public static void reset(ServerPlayer p){ save(p,new CompoundTag()); }
    public static boolean unlock(ServerPlayer p,String id,int ignoredCost){
        boolean ok=buyNode(p,id);
        if(ok){ ClassEvents.refresh(p); FactionRestrictions.syncCanCreate(p); if(id.equals("expansao_dominio")) FactionIntegration.giveDomainExpansion(p); }
        return ok;
    }

    public static boolean buyNode(ServerPlayer p,String id){
        String c=getClassId(p); SkillCatalog.Node n=SkillCatalog.find(c,id); if(n==null) return false;
        // A purchase needs the node to exist for the current class, its rank to be below the
        // node's max, at least one point, and, if the node names a prerequisite, that prerequisite
        // at rank 1 or more.
        CompoundTag d=data(p); int rank=d.getInt("Skill."+id); if(rank>=n.max()||d.getInt("Points")<1) return false; if(!n.requires().isBlank()&&!requirementsMet(d,n.requires())) return false;
        if(c.equals("capitao")){
            // Mutually exclusive leader paths and mastery nodes that need every tier of their branch
            if(id.equals("lider_rapido")&&d.getInt("Skill.lider_auto_sustentavel")>0) return false; if(id.equals("lider_auto_sustentavel")&&d.getInt("Skill.lider_rapido")>0) return false;
            if(id.equals("lider_defensivo")&&d.getInt("Skill.lider_ofensivo")>0) return false; if(id.equals("lider_ofensivo")&&d.getInt("Skill.lider_defensivo")>0) return false;
            if(id.equals("velocidade_masterizada")&&!allAtLeast(d,"velocidade_1","velocidade_2","velocidade_3","velocidade_4")) return false;
            if(id.equals("lider_satisfeito")&&!allAtLeast(d,"saciado_1","saciado_2","saciado_3","saciado_4")) return false;
            if(id.equals("corpo_aco_aperfeicoado")&&!allAtLeast(d,"vida_extra_1","vida_extra_2","vida_extra_3","vida_extra_4")) return false;
            if(id.equals("mao_de_ferro")&&!allAtLeast(d,"dano_extra_1","dano_extra_2","dano_extra_3","dano_extra_4")) return false;
        }
        // Each purchase raises the rank by one and spends exactly one point; the id set is
        // re-read, extended and re-joined, so ids do not keep their order in the string.
        d.putInt("Skill."+id,rank+1); d.putInt("Points",d.getInt("Points")-1); Set<String> s=skills(p); s.add(id); d.putString("Skills",String.join(",",s)); save(p,d); return true;
    }
    private static boolean allAtLeast(CompoundTag d,String... ids){ for(String id:ids) if(d.getInt("Skill."+id)<1) return false; return true; }
    private static boolean requirementsMet(CompoundTag d,String requires){ return d.getInt("Skill."+requires)>0; }

    /**
     * Carries XP over level boundaries: from level 1 with 0 XP, adding 450 passes required(1)=100
     * and then required(2)=314, ending at level 3 with 36 XP and two new points. Levels stop at
     * 100 while XP keeps adding up; no class or a non-positive amount returns false without
     * saving.
     */
    public static boolean addXp(ServerPlayer p,int amount){ if(getClassId(p).isBlank()||amount<=0) return false; CompoundTag d=data(p); int xp=d.getInt("Xp")+amount; int lvl=Math.max(1,d.getInt("Level")); while(lvl<100&&xp>=required(lvl)){ xp-=required(lvl); lvl++; d.putInt("Points",d.getInt("Points")+1); } d.putInt("Xp",xp); d.putInt("Level",lvl); save(p,d); return true; }
    /**
     * The cost to leave a level grows as 100·level^1.65, rounded, so level 1 costs 100 and level 2
     * costs 314.
     */
    public static int required(int level){ return (int)Math.round(100.0*Math.pow(level,1.65)); }
}
