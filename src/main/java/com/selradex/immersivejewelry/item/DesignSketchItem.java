/*
 * Item that teaches a jewelry design recipe. The design id is kept as a string under "Design" in
 * the stack's jewelry NBT, and the recipe is looked up by that id in the level's recipe manager.
 * Using the sketch on the server records the recipe through DesignKnowledge, then plays a sound,
 * sends feedback and awards an advancement. One sketch is used up unless the player can build
 * instantly. The display name is derived from the id alone, and the tooltip needs the recipe.
 */
package com.selradex.immersivejewelry.item;

import com.selradex.immersivejewelry.advancement.ModAdvancements;
import com.selradex.immersivejewelry.api.jewelry.JewelryNbt;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModItems;
import com.selradex.immersivejewelry.registry.ModSounds;
import com.selradex.immersivejewelry.util.Feedback;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DesignSketchItem extends Item {
    public DesignSketchItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(ResourceLocation design) {
        ItemStack stack = new ItemStack(ModItems.DESIGN_SKETCH.get());
        CompoundTag root = new CompoundTag();
        root.m_128359_("Design", design.toString());
        JewelryNbt.write(stack, root);
        return stack;
    }

    @Nullable
    public static ResourceLocation design(ItemStack stack) {
        CompoundTag root = JewelryNbt.root(stack);
        // A stored string that does not parse as an id yields null.
        return root == null ? null : ResourceLocation.m_135820_(root.m_128461_("Design"));
    }

    @Nullable
    private static JewelryDesignRecipe recipe(@Nullable Level level, ItemStack stack) {
        ResourceLocation id = design(stack);
        if (level == null || id == null) return null;
        return level.m_7465_().m_44043_(id)
                .filter(r -> r instanceof JewelryDesignRecipe)
                .map(r -> (JewelryDesignRecipe) r).orElse(null);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Example: "immersive_jewelry:designs/rings/band" becomes key
        // "design.immersive_jewelry.rings.band", since "designs/" is removed anywhere in the path
        // and the remaining slashes become dots.
        ResourceLocation id = design(stack);
        // <namespace>:designs/<rest>  ->  "design.<namespace>.<rest with dots>"
        return id == null ? super.m_7626_(stack) : Component.m_237110_(m_5524_() + ".named",
                Component.m_237115_("design." + id.m_135827_()
                        + "." + id.m_135815_().replace("designs/", "").replace('/', '.')));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client the call passes, so the lookup, learning and consumption happen only on
        // the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        JewelryDesignRecipe design = recipe(level, stack);
        if (design == null) {
            Feedback.fail(player, "sketch_unknown");
            // An unknown or missing design fails and leaves the stack untouched.
            return InteractionResultHolder.m_19100_(stack);
        }
        // learn returning false means the player already knew the design, so nothing is consumed.
        if (!DesignKnowledge.learn(player, design.m_6423_())) {
            Feedback.info(player, "sketch_known", design.name());
            return InteractionResultHolder.m_19100_(stack);
        }
        level.m_5594_(null, player.m_20183_(), ModSounds.SKETCH_LEARN.get(),
                SoundSource.PLAYERS, 0.8f, 1f);
        Feedback.info(player, "sketch_learned", design.name());
        // The advancement is awarded only to server players.
        if (player instanceof ServerPlayer sp) ModAdvancements.award(sp, "new_design");
        // Players with the instant-build ability, as in creative mode, keep the sketch.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Without a level or a resolvable recipe, only the generic sketch line below is shown.
        JewelryDesignRecipe design = recipe(level, stack);
        if (design != null) {
            lines.add(Component.m_237110_("tooltip.immersive_jewelry.sketch_design",
                    design.stones(), Component.m_237115_(
                    "setting_style.immersive_jewelry." + design.style().id())
            ).m_130940_(ChatFormatting.GRAY));
        }
        lines.add(Component.m_237115_("tooltip.immersive_jewelry.sketch")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
