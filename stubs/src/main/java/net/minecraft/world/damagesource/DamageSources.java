// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.20.1): makes damage sources.
// The damage-type registry and the damage-type tags are fixed here (vanilla's types and their vanilla tag membership).
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public class DamageSources {
    /** The damage types by key, with their fixed tags bound. */
    public static final MappedRegistry<DamageType> DAMAGE_TYPES = new MappedRegistry<>(Registries.f_268580_);

    static {
        Map<ResourceKey<DamageType>, DamageType> t = new LinkedHashMap<>();
        t.put(DamageTypes.IN_FIRE, new DamageType("inFire", 0.1F));
        t.put(DamageTypes.LIGHTNING_BOLT, new DamageType("lightningBolt", 0.1F));
        t.put(DamageTypes.ON_FIRE, new DamageType("onFire", 0.0F));
        t.put(DamageTypes.LAVA, new DamageType("lava", 0.1F));
        t.put(DamageTypes.HOT_FLOOR, new DamageType("hotFloor", 0.1F));
        t.put(DamageTypes.IN_WALL, new DamageType("inWall", 0.0F));
        t.put(DamageTypes.CRAMMING, new DamageType("cramming", 0.0F));
        t.put(DamageTypes.DROWN, new DamageType("drown", 0.0F));
        t.put(DamageTypes.STARVE, new DamageType("starve", 0.0F));
        t.put(DamageTypes.CACTUS, new DamageType("cactus", 0.1F));
        t.put(DamageTypes.FALL, new DamageType("fall", 0.0F));
        t.put(DamageTypes.FLY_INTO_WALL, new DamageType("flyIntoWall", 0.0F));
        t.put(DamageTypes.FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        t.put(DamageTypes.GENERIC, new DamageType("generic", 0.0F));
        t.put(DamageTypes.MAGIC, new DamageType("magic", 0.0F));
        t.put(DamageTypes.WITHER, new DamageType("wither", 0.0F));
        t.put(DamageTypes.DRAGON_BREATH, new DamageType("dragonBreath", 0.0F));
        t.put(DamageTypes.DRY_OUT, new DamageType("dryout", 0.1F));
        t.put(DamageTypes.SWEET_BERRY_BUSH, new DamageType("sweetBerryBush", 0.1F));
        t.put(DamageTypes.FREEZE, new DamageType("freeze", 0.0F));
        t.put(DamageTypes.STALAGMITE, new DamageType("stalagmite", 0.0F));
        t.put(DamageTypes.FALLING_BLOCK, new DamageType("fallingBlock", 0.1F));
        t.put(DamageTypes.FALLING_ANVIL, new DamageType("anvil", 0.1F));
        t.put(DamageTypes.FALLING_STALACTITE, new DamageType("fallingStalactite", 0.1F));
        t.put(DamageTypes.STING, new DamageType("sting", 0.1F));
        t.put(DamageTypes.MOB_ATTACK, new DamageType("mob", 0.1F));
        t.put(DamageTypes.MOB_ATTACK_NO_AGGRO, new DamageType("mob", 0.1F));
        t.put(DamageTypes.PLAYER_ATTACK, new DamageType("player", 0.1F));
        t.put(DamageTypes.ARROW, new DamageType("arrow", 0.1F));
        t.put(DamageTypes.TRIDENT, new DamageType("trident", 0.1F));
        t.put(DamageTypes.MOB_PROJECTILE, new DamageType("mob", 0.1F));
        t.put(DamageTypes.FIREWORKS, new DamageType("fireworks", 0.1F));
        t.put(DamageTypes.FIREBALL, new DamageType("fireball", 0.1F));
        t.put(DamageTypes.UNATTRIBUTED_FIREBALL, new DamageType("onFire", 0.1F));
        t.put(DamageTypes.WITHER_SKULL, new DamageType("witherSkull", 0.1F));
        t.put(DamageTypes.THROWN, new DamageType("thrown", 0.1F));
        t.put(DamageTypes.INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        t.put(DamageTypes.THORNS, new DamageType("thorns", 0.1F));
        t.put(DamageTypes.EXPLOSION, new DamageType("explosion", 0.1F));
        t.put(DamageTypes.PLAYER_EXPLOSION, new DamageType("explosion.player", 0.1F));
        t.put(DamageTypes.SONIC_BOOM, new DamageType("sonic_boom", 0.0F));
        t.put(DamageTypes.BAD_RESPAWN_POINT, new DamageType("badRespawnPoint", 0.1F));
        t.put(DamageTypes.OUTSIDE_BORDER, new DamageType("outsideBorder", 0.0F));
        t.put(DamageTypes.GENERIC_KILL, new DamageType("genericKill", 0.0F));
        for (Map.Entry<ResourceKey<DamageType>, DamageType> e : t.entrySet()) DAMAGE_TYPES.register(e.getKey(), e.getValue());

        Map<TagKey<DamageType>, List<DamageType>> tags = new HashMap<>();
        tags.put(tag("is_fire"), of(t, DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA, DamageTypes.HOT_FLOOR, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL));
        tags.put(tag("is_projectile"), of(t, DamageTypes.ARROW, DamageTypes.TRIDENT, DamageTypes.MOB_PROJECTILE, DamageTypes.UNATTRIBUTED_FIREBALL, DamageTypes.FIREBALL, DamageTypes.WITHER_SKULL, DamageTypes.THROWN));
        tags.put(tag("is_explosion"), of(t, DamageTypes.FIREWORKS, DamageTypes.EXPLOSION, DamageTypes.PLAYER_EXPLOSION, DamageTypes.BAD_RESPAWN_POINT));
        tags.put(tag("is_fall"), of(t, DamageTypes.FALL, DamageTypes.STALAGMITE));
        tags.put(tag("is_drowning"), of(t, DamageTypes.DROWN));
        tags.put(tag("is_freezing"), of(t, DamageTypes.FREEZE));
        tags.put(tag("is_lightning"), of(t, DamageTypes.LIGHTNING_BOLT));
        tags.put(tag("bypasses_armor"), of(t, DamageTypes.ON_FIRE, DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN, DamageTypes.FLY_INTO_WALL,
                DamageTypes.GENERIC, DamageTypes.WITHER, DamageTypes.DRAGON_BREATH, DamageTypes.STARVE, DamageTypes.FALL, DamageTypes.FREEZE, DamageTypes.STALAGMITE,
                DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL, DamageTypes.SONIC_BOOM, DamageTypes.OUTSIDE_BORDER));
        tags.put(tag("bypasses_invulnerability"), of(t, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL));
        tags.put(tag("bypasses_resistance"), of(t, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL));
        tags.put(tag("bypasses_effects"), of(t, DamageTypes.STARVE));
        tags.put(tag("bypasses_enchantments"), of(t, DamageTypes.SONIC_BOOM));
        tags.put(tag("bypasses_cooldown"), List.of());
        tags.put(tag("witch_resistant_to"), of(t, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.SONIC_BOOM, DamageTypes.THORNS));
        tags.put(tag("damages_helmet"), of(t, DamageTypes.FALLING_ANVIL, DamageTypes.FALLING_BLOCK, DamageTypes.FALLING_STALACTITE));
        tags.put(tag("avoids_guardian_thorns"), of(t, DamageTypes.MAGIC, DamageTypes.THORNS, DamageTypes.EXPLOSION));
        tags.put(tag("always_triggers_silverfish"), of(t, DamageTypes.MAGIC));
        // Only these tags are bound; vanilla tags such as bypasses_shield, no_impact and no_anger
        // have no entry here.
        DAMAGE_TYPES.bindTags(tags);
    }

    @SafeVarargs
    private static List<DamageType> of(Map<ResourceKey<DamageType>, DamageType> t, ResourceKey<DamageType>... keys) {
        return java.util.Arrays.stream(keys).map(t::get).toList();
    }

    /** A damage-type tag under minecraft:. */
    public static TagKey<DamageType> tag(String name) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }

    public DamageSources() {}
    /**
     * The registry access is ignored; Minecraft looks every damage type up in the registry it
     * carries.
     */
    public DamageSources(RegistryAccess access) { this(); }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(holder(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(holder(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(holder(key), direct, causing); }

    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // An unknown key throws IllegalArgumentException here, where Minecraft's registry lookup
        // throws IllegalStateException.
        return DAMAGE_TYPES.m_203636_(key).<Holder<DamageType>>map(h -> h).orElseThrow(() -> new IllegalArgumentException("Unknown damage type " + key));
    }

    /**
     * Each call builds a new source, while Minecraft hands back one cached instance for the
     * sourceless factories such as this one, so identity comparisons can differ.
     */
    public DamageSource inFire() { return source(DamageTypes.IN_FIRE); }
    public DamageSource lightningBolt() { return source(DamageTypes.LIGHTNING_BOLT); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE); }
    public DamageSource lava() { return source(DamageTypes.LAVA); }
    public DamageSource hotFloor() { return source(DamageTypes.HOT_FLOOR); }
    public DamageSource inWall() { return source(DamageTypes.IN_WALL); }
    public DamageSource cramming() { return source(DamageTypes.CRAMMING); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource cactus() { return source(DamageTypes.CACTUS); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource flyIntoWall() { return source(DamageTypes.FLY_INTO_WALL); }
    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource dragonBreath() { return source(DamageTypes.DRAGON_BREATH); }
    public DamageSource sweetBerryBush() { return source(DamageTypes.SWEET_BERRY_BUSH); }
    public DamageSource freeze() { return source(DamageTypes.FREEZE); }
    public DamageSource stalagmite() { return source(DamageTypes.STALAGMITE); }
    public DamageSource fallingBlock(Entity entity) { return source(DamageTypes.FALLING_BLOCK, entity); }
    public DamageSource anvil(Entity entity) { return source(DamageTypes.FALLING_ANVIL, entity); }
    public DamageSource fallingStalactite(Entity entity) { return source(DamageTypes.FALLING_STALACTITE, entity); }
    public DamageSource sting(LivingEntity entity) { return source(DamageTypes.STING, entity); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource arrow(AbstractArrow arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource trident(Entity trident, Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }
    public DamageSource fireworks(Entity firework, Entity owner) { return source(DamageTypes.FIREWORKS, firework, owner); }
    public DamageSource fireball(Entity fireball, Entity owner) { return owner == null ? source(DamageTypes.UNATTRIBUTED_FIREBALL, fireball) : source(DamageTypes.FIREBALL, fireball, owner); }
    public DamageSource witherSkull(Entity skull, Entity owner) { return source(DamageTypes.WITHER_SKULL, skull, owner); }
    public DamageSource thrown(Entity thrown, Entity owner) { return source(DamageTypes.THROWN, thrown, owner); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource thorns(Entity entity) { return source(DamageTypes.THORNS, entity); }
    /**
     * Only a Player causing entity selects player_explosion here; Minecraft picks it whenever both
     * entities are non-null, so a creeper's own blast is player_explosion there and plain
     * explosion here.
     */
    public DamageSource explosion(Entity direct, Entity causing) { return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing); }
    /**
     * Minecraft also offers fellOutOfWorld, dryOut, outOfBorder, badRespawnPoint, sonicBoom,
     * mobAttack, noAggroMobAttack and mobProjectile, which have no method here; their keys still
     * work through source.
     */
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
}
