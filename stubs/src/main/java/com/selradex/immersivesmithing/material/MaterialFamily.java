// Stand-in for com.selradex.immersivesmithing.material.MaterialFamily (Immersive Smithing): written from the callers only.
package com.selradex.immersivesmithing.material;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A metal family: id (e.g. minecraft:gold), display name and RGB tint. */
public record MaterialFamily(ResourceLocation id, Component displayName, int tint) {
}
