// Stand-in for net.minecraft.world.entity.item.ItemEntity (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity holding a stack; a player within reach picks it up once its pickup delay has run out. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    private UUID thrower;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        // The item starts at rest here; Minecraft gives a new item entity a small random sideways
        // push and 0.2 upward.
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        m_20334_(dx, dy, dz);
    }

    public ItemStack m_32055_() { return stack; }
    public void m_32045_(ItemStack stack) { this.stack = stack == null ? ItemStack.f_41583_ : stack; }
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    public void m_32052_(UUID thrower) { this.thrower = thrower; }

    @Override public Component m_7755_() { return stack.m_41619_() ? super.m_7755_() : stack.m_41786_(); }

    @Override
    public void m_8119_() {
        if (stack.m_41619_()) { m_146870_(); return; }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (m_9236_().f_46443_) return;
        if (++age >= lifespan) { m_146870_(); return; }
        // Pickup is driven from here, for players within 1.3 blocks across; in Minecraft the
        // player's own tick touches the items in its widened box.
        if (pickupDelay == 0) {
            for (Player p : m_9236_().m_6907_()) {
                if (p.m_6084_() && !p.m_5833_() && Math.abs(p.m_20185_() - m_20185_()) <= 1.3 && Math.abs(p.m_20189_() - m_20189_()) <= 1.3
                        && m_20186_() >= p.m_20186_() - 0.5 && m_20186_() <= p.m_20186_() + p.m_20206_() + 0.5) {
                    m_6123_(p);
                    if (m_213877_()) break;
                }
            }
        }
    }

    /** playerTouch: the stack goes into the player's inventory, as much as fits. */
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || stack.m_41619_()) return;
        player.m_150109_().m_36054_(stack);
        if (stack.m_41619_()) m_146870_();
    }
}
