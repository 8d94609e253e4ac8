// Stand-in for top.theillusivec4.curios.api.SlotContext (Curios 5, Forge 1.20.1): plain working replacement.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
