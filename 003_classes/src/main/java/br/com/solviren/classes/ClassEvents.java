/*
 * Turns a player's stored class and skill ranks into gameplay: attribute modifiers, class tags,
 * captain mastery effects and damage scaling. refresh is the only method that rebuilds modifiers.
 * It runs on login, after a skill purchase, and whenever the once-per-second tick check sees the
 * class and rank snapshot differ from the one saved in APPLIED_STATE. The damage handler reads
 * class ids directly on each hit and does not depend on refresh. The snapshot map is static and
 * shared by all players, and a player's entry is dropped on logout.
 */
package br.com.solviren.classes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClassEvents {
    private static final ResourceLocation HEALTH = ResourceLocation.fromNamespaceAndPath("solviren_classes","class_health");
    private static final ResourceLocation MOVE = ResourceLocation.fromNamespaceAndPath("solviren_classes","class_move");
    private static final ResourceLocation ATTACK = ResourceLocation.fromNamespaceAndPath("solviren_classes","class_attack");
    // Last applied class/skill snapshot per player, used to detect when modifiers must be reapplied
    private static final Map<UUID,String> APPLIED_STATE = new HashMap<>();
    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event){ if(event.getEntity() instanceof ServerPlayer p) refresh(p); }
    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event){ APPLIED_STATE.remove(event.getEntity().getUUID()); }
    /**
     * Runs server side only, every 20 ticks; comparing snapshot strings is much cheaper than
     * rebuilding modifiers, and a missing snapshot (null) never equals a string, so it forces a
     * refresh. Mastery effects are checked here because they last 40 ticks and must be re-added
     * once they lapse.
     */
    @SubscribeEvent public void tick(PlayerTickEvent.Post event){ if(!event.getEntity().level().isClientSide&&event.getEntity() instanceof ServerPlayer p&&p.tickCount%20==0){ if(!state(p).equals(APPLIED_STATE.get(p.getUUID()))) refresh(p); ensureCaptainMasterEffects(p); } }

    /**
     * Victim and attacker factors multiply, so a soldado hitting a soldado deals 0.85 × 1.20 =
     * 1.02 times the damage. The medico penalty applies only when the direct entity is the
     * attacker itself, so hits delivered through another direct entity keep full damage.
     */
    @SubscribeEvent public void damage(LivingDamageEvent.Pre event){ float mult=1; if(event.getEntity() instanceof ServerPlayer p){ String c=ClassData.getClassId(p); mult=c.equals("soldado")?.85f:c.equals("lobo_solitario")?.90f:1; } if(event.getSource().getEntity() instanceof ServerPlayer p){ String c=ClassData.getClassId(p); mult*=c.equals("soldado")?1.20f:c.equals("capitao")?captainDamageMultiplier(p):c.equals("fazendeiro")?.85f:c.equals("medico")&&event.getSource().getDirectEntity() instanceof LivingEntity&&event.getSource().getDirectEntity()==p?.80f:1; } if(mult!=1) event.setNewDamage(event.getNewDamage()*mult); }

    public static void refresh(ServerPlayer p){
        String c=ClassData.getClassId(p);
        // Choosing mecanico clears the player's projects and class data and continues with no
        // class, so no class tag or modifiers are added.
        if(c.equals("mecanico")){ ProjectUnlocks.removeAll(p); ClassData.reset(p); c=""; p.displayClientMessage(Component.literal("Mecanico esta EM BREVE. Escolha outra classe."),true); }
        // The matching tags are collected into a list before removal so the tag set is not changed
        // while it is streamed; afterwards at most one solviren.class tag remains.
        p.getTags().stream().filter(t->t.startsWith("solviren.class.")).toList().forEach(p::removeTag); if(!c.isBlank()) p.addTag("solviren.class."+c);
        // Old modifiers are removed before new ones are added under the same ids, so repeated
        // refreshes replace them instead of stacking.
        remove(p,Attributes.MAX_HEALTH,HEALTH); remove(p,Attributes.MOVEMENT_SPEED,MOVE); remove(p,Attributes.ATTACK_SPEED,ATTACK);
        double health=0,move=0,attack=0;
        if(c.equals("medico")) health+=ClassData.rank(p,"constituicao");
        else if(c.equals("soldado")) health+=6+ClassData.rank(p,"condicionamento");
        else if(c.equals("capitao")){ health+=4+captainDefensiveHealth(p); move-=.10-(hasCaptainMaster(p,"velocidade_masterizada")?0:.025*captainRank(p,"velocidade_1","velocidade_2","velocidade_3","velocidade_4")); }
        else if(c.equals("fazendeiro")) health+=-2+ClassData.rank(p,"vitalidade_rural");
        else if(c.equals("mecanico")){ move+=-.10+.02*ClassData.rank(p,"ergonomia_oficina"); attack-=.15; }
        else if(c.equals("engenheiro")) move+=-.10+.02*ClassData.rank(p,"equipamento_ajustado");
        else if(c.equals("lobo_solitario")) health+=ClassData.rank(p,"resiliencia");
        // Health is added as flat hit points, while both speeds scale the final attribute value,
        // so −0.10 means 10% slower.
        if(!c.isBlank()){ add(p,Attributes.MAX_HEALTH,HEALTH,health,AttributeModifier.Operation.ADD_VALUE); add(p,Attributes.MOVEMENT_SPEED,MOVE,move,AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL); add(p,Attributes.ATTACK_SPEED,ATTACK,attack,AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL); }
        // Current health is clamped after a max-health drop, and the snapshot is then recorded so
        // the tick check stays quiet until the class or a rank changes.
        if(p.getHealth()>p.getMaxHealth()) p.setHealth(p.getMaxHealth()); ensureCaptainMasterEffects(p); APPLIED_STATE.put(p.getUUID(),state(p)); ProjectUnlocks.sync(p);
    }
    private static int captainRank(ServerPlayer p,String... ids){ int total=0; for(String id:ids) total+=ClassData.rank(p,id); return total; }
    private static boolean hasCaptainMaster(ServerPlayer p,String id){ return ClassData.getClassId(p).equals("capitao")&&ClassData.rank(p,id)>0; }
    /**
     * The vida_extra ranks count for at most 4; corpo_aco_aperfeicoado tops the bonus up to 6, so
     * 4 ranks give 4 + 2 = 6.
     */
    private static double captainDefensiveHealth(ServerPlayer p){ int vida=Math.min(4,captainRank(p,"vida_extra_1","vida_extra_2","vida_extra_3","vida_extra_4")); return vida+(ClassData.rank(p,"corpo_aco_aperfeicoado")>0?Math.max(0,6-vida):0); }
    /**
     * Captains deal 80% damage plus 2.5% per dano_extra rank, so four ranks give 0.90;
     * mao_de_ferro fixes the factor at 0.80 and grants Strength through
     * ensureCaptainMasterEffects.
     */
    private static float captainDamageMultiplier(ServerPlayer p){ if(hasCaptainMaster(p,"mao_de_ferro")) return .80f; return .80f+.025f*captainRank(p,"dano_extra_1","dano_extra_2","dano_extra_3","dano_extra_4"); }
    private static void ensureCaptainMasterEffects(ServerPlayer p){
        if(!ClassData.getClassId(p).equals("capitao")) return;
        if(hasCaptainMaster(p,"velocidade_masterizada")&&!p.hasEffect(MobEffects.MOVEMENT_SPEED)) p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED,40,0,false,false,false));
        if(hasCaptainMaster(p,"mao_de_ferro")&&!p.hasEffect(MobEffects.DAMAGE_BOOST)) p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,40,0,false,false,false));
    }
    /**
     * Builds "class|node=rank|…" over the class's catalog nodes, so any rank change or class
     * switch produces a different string.
     */
    private static String state(ServerPlayer p){ String c=ClassData.getClassId(p); StringBuilder out=new StringBuilder(c); for(SkillCatalog.Node node:SkillCatalog.forClass(c)) out.append('|').append(node.id()).append('=').append(ClassData.rank(p,node.id())); return out.toString(); }
    private static void add(ServerPlayer p,Holder<Attribute> attribute,ResourceLocation id,double value,AttributeModifier.Operation op){ AttributeInstance instance=p.getAttribute(attribute); if(instance!=null) instance.addPermanentModifier(new AttributeModifier(id,value,op)); }
    private static void remove(ServerPlayer p,Holder<Attribute> attribute,ResourceLocation id){ AttributeInstance instance=p.getAttribute(attribute); if(instance!=null) instance.removeModifier(id); }
}
