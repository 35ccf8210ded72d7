/*
 * Applies class effects on the server by scaling damage from the class of the victim and of an
 * attacking player. refresh rebuilds a player's class tag and attribute bonuses from ClassData. It
 * runs at login and on a 200-tick cycle, and ClassCommands also calls it after a change. The three
 * fixed UUIDs mark this code's own modifiers so each refresh can remove them before adding new
 * values.
 */
package br.com.solviren.classes;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClassEvents {
    private static final UUID HEALTH = UUID.fromString("af9d5590-3788-498c-b919-b92f3164f021");
    private static final UUID MOVE = UUID.fromString("2668b342-bb13-49d2-9b2c-522044259ebf");
    private static final UUID ATTACK = UUID.fromString("d88badcd-f54b-4178-a9ec-82912986525c");

    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent e){ if(e.getEntity() instanceof ServerPlayer p) refresh(p); }
    /**
     * Calls refresh only in the END phase, when the level's f_46443_ flag is false and p.f_19797_
     * is a multiple of 200.
     */
    @SubscribeEvent public void tick(TickEvent.PlayerTickEvent e){ if(e.phase==TickEvent.Phase.END&&!e.player.m_9236_().f_46443_&&e.player instanceof ServerPlayer p&&p.f_19797_%200==0)refresh(p); }

    @SubscribeEvent public void damage(LivingDamageEvent e){
        if(e.getEntity() instanceof ServerPlayer p){
            String c=ClassData.getClassId(p);
            // Both blocks can apply to one hit: a soldado striking another soldado deals 0.85 ×
            // 1.2 = 1.02 times the amount.
            float mult=c.equals("soldado")?0.85f:c.equals("lobo_solitario")?0.9f:1f;
            e.setAmount(e.getAmount()*mult);
        }
        if(e.getSource().m_7639_() instanceof ServerPlayer attacker){
            String c=ClassData.getClassId(attacker);
            // A capitao scales with postura_comando: rank 0 gives 0.9, and rank 5 gives 0.9 + 0.1
            // = 1.0.
            float mult=c.equals("soldado")?1.2f:c.equals("capitao")?(float)(0.9+0.02*ClassData.rank(attacker,"postura_comando")):c.equals("fazendeiro")?0.85f:1f;
            e.setAmount(e.getAmount()*mult);
        }
    }
    public static void refresh(ServerPlayer p){
        String c=ClassData.getClassId(p);
        // Mecanico is not available yet: clear anyone who still holds it
        if(c.equals("mecanico")){ProjectUnlocks.removeAll(p);ClassData.reset(p);c="";p.m_5661_(Component.m_237113_("Mecanico esta EM BREVE. Escolha outra classe."),true);}
        // Every tag starting with solviren.class. is dropped first, so at most one such tag
        // remains. toList collects the matches before any are removed, so the tag set is not
        // changed while it is streamed.
        p.m_19880_().stream().filter(t->t.startsWith("solviren.class.")).toList().forEach(p::m_20137_);
        if(!c.isBlank())p.m_20049_("solviren.class."+c);
        // Clearing the fixed-UUID modifiers before adding means repeated refreshes replace the
        // bonuses rather than stacking them, and a player with no class ends up with none.
        remove(p,Attributes.f_22276_,HEALTH); remove(p,Attributes.f_22279_,MOVE); remove(p,Attributes.f_22283_,ATTACK);
        double health=0,move=0,attack=0;
        // Health bonuses are flat additions, while move and attack are multipliers on the total.
        // For example, a capitao gets 4 + rank extra health and −10% speed, and a fazendeiro at
        // rank 0 gets −2 health.
        if(c.equals("medico")) health+=ClassData.rank(p,"constituicao");
        else if(c.equals("soldado")) health+=6+ClassData.rank(p,"condicionamento");
        else if(c.equals("capitao")){health+=4+ClassData.rank(p,"treinamento_pessoal");move-=.1;}
        else if(c.equals("fazendeiro")) health+=-2+ClassData.rank(p,"vitalidade_rural");
        else if(c.equals("mecanico")){move+=-.1+.02*ClassData.rank(p,"ergonomia_oficina");attack-=.15;}
        else if(c.equals("engenheiro")) move+=-.1+.02*ClassData.rank(p,"equipamento_ajustado");
        else if(c.equals("lobo_solitario")) health+=ClassData.rank(p,"resiliencia");
        if(!c.isBlank()){add(p,Attributes.f_22276_,HEALTH,health,AttributeModifier.Operation.ADDITION);add(p,Attributes.f_22279_,MOVE,move,AttributeModifier.Operation.MULTIPLY_TOTAL);add(p,Attributes.f_22283_,ATTACK,attack,AttributeModifier.Operation.MULTIPLY_TOTAL);}
        // A smaller bonus can leave the current value above the new maximum, so it is brought down
        // to it here.
        if(p.m_21223_()>p.m_21233_())p.m_21153_(p.m_21233_());
        ProjectUnlocks.sync(p);
    }
    private static void add(ServerPlayer p,Attribute attribute,UUID id,double value,AttributeModifier.Operation op){AttributeInstance i=p.m_21051_(attribute);if(i!=null)i.m_22125_(new AttributeModifier(id,"SolviRen class",value,op));}
    private static void remove(ServerPlayer p,Attribute attribute,UUID id){AttributeInstance i=p.m_21051_(attribute);if(i!=null)i.m_22120_(id);}
}
