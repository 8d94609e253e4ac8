/*
 * Registers one command tree under the literal immersivejewelry with Brigadier, and implements
 * each subcommand as a static handler. Each handler reads its arguments from the CommandContext,
 * looks up the server-side JewelryDefinitions and replies with command.immersive_jewelry.*
 * translation keys. The give and givegem handlers build a single ItemStack and pass it to giveAll,
 * which hands a copy to each target. The read-only reports format their values through debug, so
 * they share one set of formatting rules. Errors go through fail, which sends an error message and
 * returns 0; any other result is 1 or a count of players, items or leases.
 */
package com.selradex.immersivejewelry.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.BlankData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.data.DefinitionEvents;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.cut.CutDefinition;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.data.form.FormDefinition;
import com.selradex.immersivejewelry.data.gem.GemDefinition;
import com.selradex.immersivejewelry.data.metal.MetalDefinition;
import com.selradex.immersivejewelry.effect.JewelryWearers;
import com.selradex.immersivejewelry.equipment.JewelryEquipment;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.RoughGemItem;
import com.selradex.immersivejewelry.jewelry.JewelryFactory;
import com.selradex.immersivejewelry.jewelry.JewelryResolver;
import com.selradex.immersivejewelry.jewelry.ResolvedJewelry;
import com.selradex.immersivejewelry.network.ModNetwork;
import com.selradex.immersivejewelry.network.packet.SyncDefinitionsPacket;
import com.selradex.immersivejewelry.quality.Workmanship;
import com.selradex.immersivejewelry.recipe.DesignKnowledge;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.registry.ModRecipeTypes;
import com.selradex.immersivejewelry.workstation.CutPlanner;
import com.selradex.immersivejewelry.workstation.WorkSessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Has only static members, and the private constructor at the end keeps it from being
 * instantiated.
 */
public final class JewelryCommands {
    /**
     * Each provider reads JewelryDefinitions.server() only when suggestions are requested, not
     * when the class loads, so no list of ids is captured ahead of time.
     */
    private static final SuggestionProvider<CommandSourceStack> GEMS = (c, b) -> SharedSuggestionProvider.m_82957_(
            JewelryDefinitions.server().gems().stream().map(g -> g.id()), b);
    private static final SuggestionProvider<CommandSourceStack> CUTS = (c, b) -> SharedSuggestionProvider.m_82957_(
            JewelryDefinitions.server().cuts().stream().map(cut -> cut.id()), b);
    private static final SuggestionProvider<CommandSourceStack> FORMS = (c, b) -> SharedSuggestionProvider.m_82957_(
            JewelryDefinitions.server().forms().stream().map(FormDefinition::id), b);
    private static final SuggestionProvider<CommandSourceStack> FINISHES = (c, b) -> SharedSuggestionProvider.m_82957_(
            JewelryDefinitions.server().finishes().stream().map(FinishDefinition::id), b);
    private static final SuggestionProvider<CommandSourceStack> METALS = (c, b) -> SharedSuggestionProvider.m_82957_(
            JewelryDefinitions.server().metals().stream().map(MetalDefinition::id), b);
    /**
     * Design suggestions come from the recipes of type ModRecipeTypes.JEWELRY_DESIGN, each mapped
     * to its id through m_6423_; learn compares against this same id.
     */
    private static final SuggestionProvider<CommandSourceStack> DESIGNS = (c, b) -> SharedSuggestionProvider.m_82957_(
            c.getSource().m_81377_().m_129894_()
                    .m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get()).stream().map(JewelryDesignRecipe::m_6423_), b);

    /**
     * Builds a single tree in which every branch sits under the same root literal and the same
     * requires predicate, so that check covers every subcommand. In give, the arguments from cut
     * onward are optional, and each executes step fills in what is missing: form, metal and gem
     * alone pass a null cut, a null finish and quality 0.75F; adding cut and finish still uses
     * 0.75F until quality is given.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
        // For givegem, a call without cut takes the rough-stone path, where the 0F quality is
        // never read; a cut without quality defaults to 0.8F. The stage of setquality is a free
        // word, so words other than the four suggested ones reach setQuality and fail there. The
        // literal all in learn passes a null design, meaning every design.
        dispatcher.register(Commands.m_82127_("immersivejewelry")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("form", ResourceLocationArgument.m_106984_()).suggests(FORMS)
                                        .then(Commands.m_82129_("metal", ResourceLocationArgument.m_106984_()).suggests(METALS)
                                                .then(Commands.m_82129_("gem", ResourceLocationArgument.m_106984_()).suggests(GEMS)
                                                        .executes(c -> give(c, null, null, 0.75F))
                                                        .then(Commands.m_82129_("cut", ResourceLocationArgument.m_106984_()).suggests(CUTS)
                                                                .executes(c -> give(c, id(c, "cut"), null, 0.75F))
                                                                .then(Commands.m_82129_("finish", ResourceLocationArgument.m_106984_()).suggests(FINISHES)
                                                                        .executes(c -> give(c, id(c, "cut"), id(c, "finish"), 0.75F))
                                                                        .then(Commands.m_82129_("quality", FloatArgumentType.floatArg(0F, 1F))
                                                                                .executes(c -> give(c, id(c, "cut"), id(c, "finish"), FloatArgumentType.getFloat(c, "quality")))))))))))
                .then(Commands.m_82127_("givegem")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("gem", ResourceLocationArgument.m_106984_()).suggests(GEMS)
                                        .executes(c -> giveGem(c, null, 0F))
                                        .then(Commands.m_82129_("cut", ResourceLocationArgument.m_106984_()).suggests(CUTS)
                                                .executes(c -> giveGem(c, id(c, "cut"), 0.8F))
                                                .then(Commands.m_82129_("quality", FloatArgumentType.floatArg(0F, 1F))
                                                        .executes(c -> giveGem(c, id(c, "cut"), FloatArgumentType.getFloat(c, "quality"))))))))
                .then(Commands.m_82127_("inspect").executes(JewelryCommands::inspect))
                .then(Commands.m_82127_("setquality").then(Commands.m_82129_("stage", StringArgumentType.word())
                        .suggests((c, b) -> SharedSuggestionProvider.m_82970_(List.of("smithing", "cut", "setting", "integrity"), b))
                        .then(Commands.m_82129_("value", FloatArgumentType.floatArg(0F, 1F))
                                .executes(c -> setQuality(c, StringArgumentType.getString(c, "stage"), FloatArgumentType.getFloat(c, "value"))))))
                .then(Commands.m_82127_("appraise").executes(JewelryCommands::appraise))
                .then(Commands.m_82127_("listgems").executes(JewelryCommands::listGems))
                .then(Commands.m_82127_("listcuts").executes(JewelryCommands::listCuts))
                .then(Commands.m_82127_("reloaddebug").executes(JewelryCommands::reloadDebug))
                .then(Commands.m_82127_("sessions").executes(JewelryCommands::sessions))
                .then(Commands.m_82127_("worn").then(Commands.m_82129_("target", EntityArgument.m_91466_()).executes(JewelryCommands::worn)))
                .then(Commands.m_82127_("learn").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82127_("all").executes(c -> learn(c, null)))
                        .then(Commands.m_82129_("design", ResourceLocationArgument.m_106984_()).suggests(DESIGNS).executes(c -> learn(c, id(c, "design"))))))
        );
    }

    /**
     * Only called for arguments that exist on the matched branch; for example, the cut lambdas
     * appear only on branches that include cut.
     */
    private static ResourceLocation id(CommandContext<CommandSourceStack> c, String name) {
        return ResourceLocationArgument.m_107011_(c, name);
    }

    /**
     * Resolves the gem, then the cut, then the finish, and asks JewelryFactory for the piece,
     * which giveAll then hands out.
     */
    private static int give(CommandContext<CommandSourceStack> c, ResourceLocation cutId,
                            ResourceLocation finishId, float quality) throws CommandSyntaxException {
        JewelryDefinitions defs = JewelryDefinitions.server();
        GemDefinition gem = defs.gem(id(c, "gem"));
        if (gem == null) return fail(c, "unknown_gem", id(c, "gem"));
        // With no cut argument, the gem's preferred cut from JewelryFactory is used; the null
        // check below covers both this case and an explicit id that has no definition.
        CutDefinition cut = cutId != null ? defs.cut(cutId) : JewelryFactory.preferredCut(defs, gem);
        if (cut == null) return fail(c, "unknown_cut", String.valueOf(cutId));
        // Without a finish argument, immersive_jewelry:polished is used.
        ResourceLocation finish = finishId != null ? finishId : new ResourceLocation("immersive_jewelry", "polished");
        // The same quality goes to sampleCut and to both quality parameters of jewelry, so quality
        // 0.75 sets all three to 0.75. The gem list holds exactly one cut stone, and the design
        // argument is null.
        ItemStack stack = JewelryFactory.jewelry(id(c, "form"), JewelryFactory.metal(defs, id(c, "metal")),
                List.of(JewelryFactory.sampleCut(gem, cut, quality)), null, finish, quality, quality,
                c.getSource().m_81368_());
        // An empty result is reported as an unknown form; only the form id appears in this
        // message.
        if (stack.m_41619_()) return fail(c, "unknown_form", id(c, "form"));
        return giveAll(c, stack);
    }

    /**
     * Without a cut, CutPlanner.appraise rolls a rough stone from the gem and the level's f_46441_
     * value, and quality is ignored; with a cut, a CutGemItem is built from sampleCut at the given
     * quality.
     */
    private static int giveGem(CommandContext<CommandSourceStack> c, ResourceLocation cutId, float quality) throws CommandSyntaxException {
        JewelryDefinitions defs = JewelryDefinitions.server();
        GemDefinition gem = defs.gem(id(c, "gem"));
        if (gem == null) return fail(c, "unknown_gem", id(c, "gem"));
        ItemStack stack;
        if (cutId == null) {
            stack = RoughGemItem.create(CutPlanner.appraise(gem, c.getSource().m_81372_().f_46441_));
        } else {
            CutDefinition cut = defs.cut(cutId);
            if (cut == null) return fail(c, "unknown_cut", cutId);
            stack = CutGemItem.create(JewelryFactory.sampleCut(gem, cut, quality));
        }
        return giveAll(c, stack);
    }

    /**
     * Each target gets stack.m_41777_() rather than the template itself; when m_36054_ returns
     * false, that same copy goes to m_36176_. The result is the number of targets, so three
     * players return 3.
     */
    private static int giveAll(CommandContext<CommandSourceStack> c, ItemStack stack) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        for (ServerPlayer player : targets) {
            ItemStack copy = stack.m_41777_();
            if (!player.m_150109_().m_36054_(copy)) player.m_36176_(copy, false);
        }
        // The message names the template stack and the number of targets, with true as the second
        // argument.
        c.getSource().m_288197_(() -> Component.m_237110_("command.immersive_jewelry.given",
                stack.m_41786_(), targets.size()), true);
        return targets.size();
    }

    /**
     * Gathers lines in order of priority: jewelry data first, then blank data only if there is no
     * jewelry data, then rough or cut stone data only if no line has been added yet. A held item
     * that matches none of these fails with not_jewelry.
     */
    private static int inspect(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        List<Component> lines = new ArrayList<>();
        JewelryData.get(held).ifPresent(d -> {
            // Power, stability, responsiveness, inertness and expressions come from
            // JewelryResolver resolving the stored data against the current server definitions;
            // the other values are read straight from the data.
            ResolvedJewelry r = JewelryResolver.resolve(d, JewelryDefinitions.server());
            lines.add(debug("piece", d.form(), d.metal().id(), d.design(), d.finish()));
            lines.add(debug("quality", d.smithingQuality(), d.cutQuality(), d.settingQuality(),
                    d.workmanship(), d.integrity(), d.reworks()));
            lines.add(debug("power", r.basePower(), r.stability(), r.responsiveness(), r.inert(), d.defects()));
            // Each set stone gets its own stone line from describe.
            for (GemData g : d.gems()) lines.add(describe(g));
            // A metal-sourced effect gets the from_metal label, and any other effect gets
            // Component.m_237119_(), so the translation always receives four arguments.
            for (var e : r.expressions()) lines.add(debug("effect", e.definition().type(),
                    e.definition().category().id(), e.power(),
                    e.fromMetal() ? Component.m_237115_("command.immersive_jewelry.debug.from_metal") : Component.m_237119_()));
        });
        // The filter reads JewelryData again, so a stack that carries both blank and jewelry data
        // is shown only as jewelry.
        BlankData.get(held).filter(b -> JewelryData.get(held).isEmpty()).ifPresent(b ->
                lines.add(debug("blank", b.metal().id(), b.smithingQuality(), b.integrity(),
                        b.reworks(), b.fallback())));
        // Rough data is tried before cut data, and only the first one present is described.
        if (lines.isEmpty()) RoughGemItem.data(held).or(() -> CutGemItem.data(held))
                .ifPresent(g -> lines.add(describe(g)));
        if (lines.isEmpty()) return fail(c, "not_jewelry", held.m_41786_());
        // Each collected line is sent as its own message with false as the second argument.
        for (Component line : lines) c.getSource().m_288197_(() -> line, false);
        return 1;
    }

    // Floats are shown with three decimals, booleans as yes/no and nulls as "none".
    private static Component debug(String key, Object... values) {
        // The varargs array is rewritten in place, so by the end every entry is either a Component
        // or a String; for example, 0.5F becomes "0.500" and a ResourceLocation becomes its
        // toString text.
        for (int i = 0; i < values.length; i++) {
            // Locale.ROOT keeps the decimal separator a dot whatever the default locale is.
            if (values[i] instanceof Float || values[i] instanceof Double)
                values[i] = String.format(Locale.ROOT, "%.3f", values[i]);
            else if (values[i] instanceof Boolean b)
                values[i] = Component.m_237115_(b ? "gui.yes" : "gui.no");
            else if (values[i] == null) values[i] = Component.m_237115_("command.immersive_jewelry.debug.none");
            else if (!(values[i] instanceof Component)) values[i] = values[i].toString();
        }
        // The caller's key is appended to command.immersive_jewelry.debug., so "stone" names the
        // entry command.immersive_jewelry.debug.stone.
        return Component.m_237110_("command.immersive_jewelry.debug." + key, values);
    }

    /**
     * Used by inspect for both set stones and loose stones, so both print the same nine values in
     * the same order.
     */
    private static Component describe(GemData g) {
        return debug("stone", g.gem(), g.size(), g.originalSize(), g.naturalQuality(),
                g.inclusions(), g.cut(), g.cutQuality(), g.damage().id(), g.qualityCap());
    }

    /**
     * Rebuilds the held jewelry data with one stage replaced, recomputes workmanship from the
     * smithing, cut and setting qualities, writes the result back to the held stack and then marks
     * the player dirty.
     */
    private static int setQuality(CommandContext<CommandSourceStack> c, String stage, float value) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        JewelryData d = JewelryData.get(held).orElse(null);
        if (d == null) return fail(c, "not_jewelry", held.m_41786_());
        JewelryData next = switch (stage) {
            // Uses the full constructor, copying every field from d except two: value goes into
            // the smithing-quality position, and workmanship is recomputed from value, the current
            // cut quality and the current setting quality.
            case "smithing" -> new JewelryData(d.form(), d.metal(), d.gems(), d.design(), d.finish(),
                    value, d.settingQuality(), Workmanship.compute(value, d.cutQuality(), d.settingQuality()),
                    d.integrity(), d.reworks(), d.defects(), d.maker(), d.legacyConverted(), d.smithing());
            case "cut" -> {
                // Every gem gets the same cut quality. Workmanship then reads out.cutQuality()
                // from the rebuilt data rather than value, so it uses whatever JewelryData derives
                // from its gems.
                JewelryData out = d.withGems(d.gems().stream().map(g -> g.withCutQuality(value)).toList());
                yield out.withSetting(d.settingQuality(), Workmanship.compute(d.smithingQuality(),
                        out.cutQuality(), d.settingQuality()), d.defects());
            }
            // Keeps the defects as they are and recomputes workmanship with the new setting
            // quality.
            case "setting" -> d.withSetting(value, Workmanship.compute(d.smithingQuality(), d.cutQuality(), value), d.defects());
            // Integrity does not feed Workmanship.compute, so workmanship stays as it was.
            case "integrity" -> d.withIntegrity(value);
            default -> null;
        };
        // Any stage outside the four cases arrives here as null.
        if (next == null) return fail(c, "unknown_stage", stage);
        next.apply(held);
        // Runs only after apply has written the rebuilt data to the held stack, so the player is
        // flagged after the change.
        JewelryWearers.markDirty(player);
        c.getSource().m_288197_(() -> Component.m_237110_(
                "command.immersive_jewelry.quality_set", stage, value), false);
        return 1;
    }

    /**
     * Looks up the gem through gemForSource for the held item, calls held.m_41774_(1), and rolls a
     * rough stone with player.m_217043_(). The stone goes into the inventory, or to m_36176_ when
     * m_36054_ returns false, just as in giveAll. Unlike the other handlers that change items, it
     * sends no success message.
     */
    private static int appraise(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        GemDefinition gem = JewelryDefinitions.server().gemForSource(held);
        if (gem == null) return fail(c, "not_gem_source", held.m_41786_());
        held.m_41774_(1);
        ItemStack stone = RoughGemItem.create(CutPlanner.appraise(gem, player.m_217043_()));
        if (!player.m_150109_().m_36054_(stone)) player.m_36176_(stone, false);
        return 1;
    }

    /**
     * Sends one line per gem. An empty supportedCuts list is shown with the debug.all label.
     * Rarity is translated from its enum name in lower case, so a constant named X uses the key
     * command.immersive_jewelry.rarity.x.
     */
    private static int listGems(CommandContext<CommandSourceStack> c) {
        for (GemDefinition g : JewelryDefinitions.server().gems()) {
            Component line = debug("gem", g.id(), g.trait(), g.hardness(), g.brittleness(),
                    Component.m_237115_("command.immersive_jewelry.rarity." + g.rarity().name().toLowerCase(Locale.ROOT)),
                    g.supportedCuts().isEmpty() ? Component.m_237115_("command.immersive_jewelry.debug.all")
                            : g.supportedCuts(),
                    g.auto() ? Component.m_237115_("command.immersive_jewelry.debug.auto") : Component.m_237119_());
            c.getSource().m_288197_(() -> line, false);
        }
        // The gem count is read again through server(), and that count is the command result.
        return JewelryDefinitions.server().gems().size();
    }

    /**
     * Sends one line per cut, translating the pattern enum name in lower case the same way
     * listGems does for rarity; the result is the number of cuts.
     */
    private static int listCuts(CommandContext<CommandSourceStack> c) {
        for (CutDefinition cut : JewelryDefinitions.server().cuts()) {
            Component line = debug("cut", cut.id(), cut.facets(),
                    Component.m_237115_("command.immersive_jewelry.pattern." + cut.pattern().name().toLowerCase(Locale.ROOT)),
                    cut.difficulty(), cut.qualityModifier(), cut.sizeRetention(), cut.stability());
            c.getSource().m_288197_(() -> line, false);
        }
        return JewelryDefinitions.server().cuts().size();
    }

    /**
     * The order of steps matters. The server definitions are rebuilt first, then all wearer state
     * is invalidated, and only then is a SyncDefinitionsPacket built from server() and sent to all
     * clients, so clients receive the rebuilt set.
     */
    private static int reloadDebug(CommandContext<CommandSourceStack> c) {
        DefinitionEvents.rebuildServer();
        JewelryWearers.invalidateAll();
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(),
                SyncDefinitionsPacket.of(JewelryDefinitions.server()));
        // Read after the rebuild, so the six reported counts describe the new definitions.
        JewelryDefinitions d = JewelryDefinitions.server();
        c.getSource().m_288197_(() -> Component.m_237110_(
                "command.immersive_jewelry.reloaded", d.gems().size(), d.cuts().size(),
                d.finishes().size(), d.forms().size(), d.traits().size(), d.metals().size()), true);
        return 1;
    }

    /**
     * Reports the number of leases, then one line per lease. When the station's level is found and
     * holds a JewelersBenchBlockEntity, it adds a second line with the counts of filled supply and
     * staging slots, the drawer state and the lease's last command.
     */
    private static int sessions(CommandContext<CommandSourceStack> c) {
        Collection<WorkSessionManager.Lease> all = WorkSessionManager.all();
        c.getSource().m_288197_(() -> Component.m_237110_(
                "command.immersive_jewelry.sessions", all.size()), false);
        for (WorkSessionManager.Lease lease : all) {
            // If no player is found for lease.player, the lookup gives null, and the line shows
            // lease.player.toString() instead of a name.
            ServerPlayer player = c.getSource().m_81377_().m_6846_().m_11259_(lease.player);
            Component line = debug("lease", player != null ? player.m_36316_().getName() : lease.player.toString(),
                    lease.station.m_122640_().m_135782_(), lease.station.m_122646_().m_123344_(),
                    lease.nextStep(), lease.lastSeq());
            c.getSource().m_288197_(() -> line, false);
            ServerLevel level = c.getSource().m_81377_().m_129880_(lease.station.m_122640_());
            // A lease whose level is null, or whose block entity has another type, gets no storage
            // line.
            if (level != null && level.m_7702_(lease.station.m_122646_()) instanceof JewelersBenchBlockEntity bench) {
                int supplies = 0;
                int staged = 0;
                // Counts over the fixed slot counts SUPPLIES and STAGING; for example, two
                // non-empty supply slots give supplies 2.
                for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) if (!bench.supply(i).m_41619_()) supplies++;
                for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) if (!bench.staged(i).m_41619_()) staged++;
                Component storage = debug("bench_storage", supplies, staged, bench.drawerOpen(), lease.lastCommand());
                c.getSource().m_288197_(() -> storage, false);
            }
        }
        return all.size();
    }

    /**
     * Calls refreshNow before reading, so the activePieces count in the header is taken after the
     * refresh. It then sends one line per slot from JewelryEquipment.worn, and the result is the
     * number of worn slots.
     */
    private static int worn(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "target");
        JewelryWearers.refreshNow(target);
        Map<String, ItemStack> worn = JewelryEquipment.worn(target);
        c.getSource().m_288197_(() -> Component.m_237110_("command.immersive_jewelry.worn",
                target.m_5446_(), worn.size(), JewelryWearers.activePieces(target)), false);
        worn.forEach((slot, stack) -> c.getSource().m_288197_(
                () -> debug("slot", slot, stack.m_41786_()), false));
        return worn.size();
    }

    /**
     * Counts successful learns over every pair of target player and recipe. With design null,
     * every JEWELRY_DESIGN recipe is tried for each player. Only pairs where DesignKnowledge.learn
     * returns true are counted: two players and three designs, with true for five of the six
     * pairs, return 5.
     */
    private static int learn(CommandContext<CommandSourceStack> c, ResourceLocation design) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.m_91477_(c, "targets");
        List<JewelryDesignRecipe> all = c.getSource().m_81377_().m_129894_()
                .m_44013_(ModRecipeTypes.JEWELRY_DESIGN.get());
        int count = 0;
        // When a design id matches no recipe, learn is never called and the count stays 0, which
        // the message still reports.
        for (ServerPlayer p : targets) for (JewelryDesignRecipe r : all)
            if ((design == null || r.m_6423_().equals(design)) && DesignKnowledge.learn(p, r.m_6423_())) count++;
        // Copied into an effectively final local, because the feedback lambda cannot capture
        // count, which is changed in the loop.
        int learned = count;
        c.getSource().m_288197_(() -> Component.m_237110_(
                "command.immersive_jewelry.learned", learned), true);
        return learned;
    }

    /**
     * Component arguments pass through unchanged, and anything else goes through String.valueOf.
     * Returning 0 lets a handler end with return fail(...) as its command result.
     */
    private static int fail(CommandContext<CommandSourceStack> c, String key, Object arg) {
        c.getSource().m_81352_(Component.m_237110_("command.immersive_jewelry." + key,
                arg instanceof Component ? arg : String.valueOf(arg)));
        return 0;
    }

    private JewelryCommands() {}
}
