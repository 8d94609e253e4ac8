// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier (playerAnimator): plain working replacement.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Optional;
import java.util.function.Function;

/** Adds a per-part rotation and offset, asked from a function of the part name, on top of the next link. */
public class AdjustmentModifier extends AbstractModifier {
    /** Rotation (radians) and position offset added to one part. */
    public record PartModifier(Vec3f rotation, Vec3f offset) {
    }

    protected final Function<String, Optional<PartModifier>> source;
    public boolean enabled = true;

    public AdjustmentModifier(Function<String, Optional<PartModifier>> source) {
        this.source = source;
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        Vec3f value = super.get3DTransform(modelName, type, tickDelta, value0);
        if (!enabled || (type != TransformType.ROTATION && type != TransformType.POSITION)) return value;
        Optional<PartModifier> modifier = source.apply(modelName);
        if (modifier.isEmpty()) return value;
        return value.add(type == TransformType.ROTATION ? modifier.get().rotation() : modifier.get().offset());
    }
}
