// Stand-in for net.minecraftforge.event.entity.player.CriticalHitEvent (Forge 1.20.1): plain working replacement.
// Result ALLOW forces a critical hit, DENY prevents one, DEFAULT keeps vanilla's decision.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

@Event.HasResult
public class CriticalHitEvent extends PlayerEvent {
    private float damageModifier;
    /**
     * Unlike Forge, which returns this through getOldDamageModifier, this stub keeps the starting
     * modifier with no getter.
     */
    private final float oldDamageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(Player player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
        this.oldDamageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public void setDamageModifier(float mod) {
        this.damageModifier = mod;
    }

    public float getDamageModifier() {
        return damageModifier;
    }


    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
