// Stand-in for net.minecraftforge.common.crafting.conditions.ConditionContext (Forge 1.20.1): plain working replacement.
// Answers tag questions from the registries' bound tags (Forge reads its TagManager).
package net.minecraftforge.common.crafting.conditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ConditionContext implements ICondition.IContext {
    private final RegistryAccess registryAccess;

    public ConditionContext(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    @Override
    public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> key) {
        Map<ResourceLocation, Collection<Holder<T>>> out = new LinkedHashMap<>();
        registryAccess.<T>m_6632_(key).ifPresent(registry -> registry.m_203613_().forEach(tag ->
                registry.m_203431_(tag).ifPresent(set -> {
                    Collection<Holder<T>> holders = new ArrayList<>();
                    set.forEach(holders::add);
                    out.put(tag.f_203868_(), holders);
                })));
        return out;
    }
}
