/*
 * Places a button on a handbook page that plays the tutorial lesson named by the lesson variable,
 * passing an optional entry and the current page. resolve fills lesson and entry, onDisplayed
 * builds and registers the button, and draw adds a red notice below it when no lesson matches the
 * id.
 */
package com.selradex.immersivejewelry.client.guide;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** A button on a handbook page that plays a tutorial lesson; disabled when tutorials are unavailable. */
public class WatchButton extends GuideCard {

    String lesson;
    @Nullable
    String entry;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        lesson = variable(lookup, lesson);
        entry = variable(lookup, entry);
    }

    @Override
    public void onDisplayed(IComponentRenderContext context) {
        Lessons target = Lessons.byId(lesson);
        // An unknown lesson still gets a label, from the "missing" key, so its button can still be
        // shown disabled.
        String id = target != null ? target.id() : "missing";
        Component label = Component.m_237110_("book.immersive_jewelry.watch",
                Component.m_237115_("lesson.immersive_jewelry." + id));
        // Enabled only when the lesson exists and tutorials are available; the tooltip text
        // follows the same flag.
        boolean available = target != null && HandbookNavigator.tutorialsAvailable();
        Button button = Button.m_253074_(label, pressed -> {
                    if (target != null) {
                        // When entry is set it is converted to a resource location; otherwise null
                        // is passed.
                        HandbookNavigator.watch(target,
                                entry != null ? ResourceLocation.m_135820_(entry) : null, page);
                    }
                })
                .m_252987_(x, y, PAGE_WIDTH, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_(available
                        ? "book.immersive_jewelry.watch.tooltip"
                        : "message.immersive_jewelry.tutorials_unavailable")))
                .m_253136_();
        button.f_93623_ = available;
        context.addWidget(button, page);
    }

    @Override
    protected void draw(GuiGraphics g, IComponentRenderContext c, float t, int mouseX, int mouseY) {
        if (Lessons.byId(lesson) == null) {
            // Drawn at y + 22, just below the 20-pixel button.
            text(g, c, Component.m_237110_("book.immersive_jewelry.card.lesson_missing",
                    String.valueOf(lesson)).m_130940_(ChatFormatting.DARK_RED),
                    x, y + 22, PAGE_WIDTH, c.getTextColor());
        }
    }
}
