/*
 * Base for the mod's JEI categories. The constructor builds the icon, slot, arrow and a blank
 * background of the given size from JEI's GUI helper, and subclasses use the protected slot and
 * arrow drawables in their own layouts. Each subclass supplies a help topic, and handleInput opens
 * it in the handbook when the handbook key is pressed over one of its recipes.
 */
package com.selradex.immersivejewelry.client.compat.jei;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivejewelry.ImmersiveJewelry;
import com.selradex.immersivejewelry.client.guide.HandbookNavigator;
import com.selradex.immersivejewelry.client.guide.HelpTopics;
import com.selradex.immersivejewelry.client.guide.Lessons;
import com.selradex.immersivejewelry.client.workstation.WorkstationKeys;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Shared plumbing for the mod's JEI categories: type, title, icon, backgrounds, handbook link. */
abstract class JeiCategory<T> implements IRecipeCategory<T> {
    protected final RecipeType<T> type;
    /**
     * Suffix of the title's translation key, e.g. "finishing" gives
     * "jei.immersive_jewelry.finishing".
     */
    private final String key;
    private final int width;
    private final int height;
    protected final IDrawable icon;
    protected final IDrawable slot;
    protected final IDrawable arrow;
    private final IDrawable background;

    JeiCategory(IGuiHelper helper, RecipeType<T> type, ItemStack icon, String key, int width, int height) {
        this.type = type;
        this.icon = helper.createDrawableItemStack(icon);
        this.slot = helper.getSlotDrawable();
        this.arrow = helper.getRecipeArrow();
        // The background draws nothing; it only gives JEI the category's width and height.
        this.background = helper.createBlankDrawable(width, height);
        this.key = key;
        this.width = width;
        this.height = height;
    }

    /** Pressing the {@link WorkstationKeys#HANDBOOK} key on a recipe opens the matching handbook topic. */
    @Override
    public boolean handleInput(T recipe, double mouseX, double mouseY, InputConstants.Key input) {
        // Any other input returns false so JEI goes on handling it; returning true consumes the
        // handbook key.
        if (!WorkstationKeys.HANDBOOK.getKey().equals(input)) return false;
        HandbookNavigator.open(helpTopic(recipe), false);
        return true;
    }

    /** The lesson and troubleshooting entry that explain the given recipe view. */
    protected abstract HelpTopics.Topic helpTopic(T recipe);

    protected static HelpTopics.Topic topic(String entry, @Nullable Lessons lesson) {
        // The entry path becomes a mod id, 0 is passed as the topic's second value, and the lesson
        // may be null.
        return new HelpTopics.Topic(ImmersiveJewelry.id(entry), 0, lesson);
    }

    @Override
    public RecipeType<T> getRecipeType() {
        return type;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("jei.immersive_jewelry." + key);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }
}
