// Stand-in for net.minecraft.world.phys.shapes.CollisionContext (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** The entity this context belongs to, null for the empty context (stand-in accessor). */
    @Nullable Entity entity();

    static CollisionContext m_82749_() { return EMPTY; }
    static CollisionContext m_82750_(Entity entity) { return () -> entity; }
}
