// Stand-in for software.bernie.geckolib.animatable.GeoBlockEntity (GeckoLib 4): plain working replacement.
package software.bernie.geckolib.animatable;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A block entity animated by GeckoLib; its clock is its level's game time. */
public interface GeoBlockEntity extends GeoAnimatable {
    @Override
    default double getTick(Object blockEntity) {
        // GeckoLib returns the client render tick here instead.
        if (blockEntity instanceof BlockEntity be) {
            Level level = be.m_58904_();
            return level == null ? 0 : level.m_46467_();
        }
        return 0;
    }
}
