// Stand-in for net.minecraft.world.entity.EntityType (Minecraft 1.20.1): plain working replacement.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /** Makes an entity of a type in a level (null where the type cannot be made that way, e.g. players). */
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /**
     * The factory is null here, so calling it throws; vanilla's player type holds a factory that
     * returns null.
     */
    public static final EntityType<Player> f_20532_ = register("player", null, 0.6F, 1.8F);
    public static final EntityType<ItemEntity> f_20461_ = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = register("zombie", net.minecraft.world.entity.monster.Zombie::new, 0.6F, 1.95F);
    public static final EntityType<net.minecraft.world.entity.animal.Pig> f_20510_ = register("pig", net.minecraft.world.entity.animal.Pig::new, 0.9F, 0.9F);
    /** arrow */
    public static final EntityType<net.minecraft.world.entity.projectile.Arrow> f_20548_ = register("arrow", net.minecraft.world.entity.projectile.Arrow::new, 0.5F, 0.5F);

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", name), new EntityType<>(factory, width, height));
    }

    private final EntityFactory<T> factory;
    private final float width, height;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    public float width() { return width; }
    public float height() { return height; }

    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this);
            // An unregistered type gives entity.unregistered here, unlike vanilla's
            // entity.unregistered_sadface.
            descriptionId = id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(this); return id == null ? "EntityType[?]" : id.toString(); }
}
