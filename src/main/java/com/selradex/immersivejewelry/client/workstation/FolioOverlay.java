/*
 * Draws and drives the jeweler's bench folio, which has three pages: a searchable design
 * catalogue, a stone-preparation page that keeps the catalogue list on its left, and a rework page
 * for a finished piece in the clamp. Each render call clears and rebuilds the button list, and
 * mouseClicked tests clicks against that list, so a click acts on what was last drawn. designs()
 * filters FolioCatalogue and caches the result under a stamp built from every input it reads. The
 * stone-count helpers feed both the have-stones filter and the preparation page. Choices reach the
 * bench as WorkCommand messages with small CompoundTag arguments, while stars are written to the
 * client config and saved at once.
 */
package com.selradex.immersivejewelry.client.workstation;

import com.selradex.immersivejewelry.api.gem.GemData;
import com.selradex.immersivejewelry.api.jewelry.JewelryData;
import com.selradex.immersivejewelry.blockentity.JewelersBenchBlockEntity;
import com.selradex.immersivejewelry.client.guide.HandbookNavigator;
import com.selradex.immersivejewelry.client.workstation.render.DesignLayout;
import com.selradex.immersivejewelry.client.workstation.render.FrameRenderer;
import com.selradex.immersivejewelry.client.workstation.scene.ScreenOverlay;
import com.selradex.immersivejewelry.config.ClientConfig;
import com.selradex.immersivejewelry.data.JewelryDefinitions;
import com.selradex.immersivejewelry.data.finish.FinishDefinition;
import com.selradex.immersivejewelry.item.CutGemItem;
import com.selradex.immersivejewelry.item.JewelryBlankItem;
import com.selradex.immersivejewelry.item.JewelryItem;
import com.selradex.immersivejewelry.jewelry.JewelryNames;
import com.selradex.immersivejewelry.recipe.JewelryDesignRecipe;
import com.selradex.immersivejewelry.recipe.SettingStyle;
import com.selradex.immersivejewelry.util.Inventories;
import com.selradex.immersivejewelry.workstation.WorkCommand;
import com.selradex.immersivejewelry.workstation.order.BenchWork;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The design folio over the jeweler's bench: a searchable design catalogue,
 * stone preparation for a design, and rework of a finished piece on the clamp.
 * Stars are saved to the client config.
 */
final class FolioOverlay implements ScreenOverlay {
    /** Which of the three pages of the folio is open. */
    private enum Page { DESIGNS, PREPARE, REWORK }

    /**
     * Upper bound on characters the search box accepts; the constructor sets it as the EditBox
     * limit.
     */
    private static final int MAX_QUERY = 48;

    /**
     * Supplies the bench block entity and the current work order, and is the send path for every
     * WorkCommand this folio issues.
     */
    private final BenchBehavior bench;
    /**
     * Callback run from onClosed() after the search box has been unfocused.
     */
    private final Runnable onClosed;

    /**
     * Set by the constructor to REWORK or DESIGNS; only openPrepare sets PREPARE.
     */
    private Page page;
    private boolean favouritesOnly;
    private boolean knownOnly;
    /**
     * On by default, so a fresh folio lists only designs whose form matches the blank or piece in
     * the clamp. When the clamp holds neither, clampForm() returns null and this filter passes
     * every design.
     */
    private boolean fitsFrame = true;
    /**
     * When set, designs() counts stones for every design, and the cache stamp also tracks
     * inventory and bench counters.
     */
    private boolean haveStones;
    /**
     * Id of the highlighted design. The constructor seeds it from a work order; otherwise it stays
     * null until current() picks the first listed design.
     */
    @Nullable
    private ResourceLocation selected;
    /** -1 means no finish picked here; otherwise an index into the design's allowed finishes. */
    private int finishChoice = -1;
    /**
     * Index of the first visible row in the design list. designsPage clamps it on every draw and
     * pulls it toward the selection.
     */
    private int scroll;

    /**
     * Hit zones for the current frame. render clears this list first and mouseClicked reads it.
     */
    private final List<Button> buttons = new ArrayList<>();
    private final EditBox search;
    /**
     * Wall-clock time of the last m_94120_ call on the search box, which render limits to one call
     * per 50 ms.
     */
    private long lastTick;

    // Preparation page: the chosen gem family and the inventory slots the
    // player prefers, in order.
    @Nullable
    private ResourceLocation gemChoice;
    /**
     * Inventory slot indexes in the order the player marked them. Drawer stones never enter this
     * list, togglePreferred caps it at 36, and prepare() sends it as the Prefer array.
     */
    private final List<Integer> preferred = new ArrayList<>();
    /**
     * Whether drawer (staged) stones count as candidates on the preparation page; prepare() sends
     * it as FromStaging.
     */
    private boolean fromStaging;
    /**
     * Highlighted row among the at most six candidates drawn on the preparation page.
     */
    private int candidateCursor;

    // Result cache so the design page does not recompute every frame.
    private List<JewelryDesignRecipe> results = List.of();
    /**
     * Key the cached results were computed under. designs() rebuilds only when a freshly built
     * stamp differs from it, and the initial null forces the first build.
     */
    @Nullable
    private Object resultStamp;

    /**
     * Picks the opening page and seeds the selection from any work order, then builds the search
     * box at 0,0. designsPage moves the box to its place on every frame.
     */
    FolioOverlay(BenchBehavior bench, Runnable onClosed) {
        this.bench = bench;
        this.onClosed = onClosed;
        JewelersBenchBlockEntity be = bench.bench();
        // With a finished piece on the clamp and no work under way, open on rework.
        this.page = be != null && be.clamp().m_41720_() instanceof JewelryItem && bench.work() == null
                ? Page.REWORK : Page.DESIGNS;
        // An order in progress preselects its own design, so the catalogue opens on the piece
        // being made.
        BenchWork work = bench.work();
        if (work != null) {
            selected = work.design();
        }

        Font font = Minecraft.m_91087_().f_91062_;
        search = new EditBox(font, 0, 0, 120, 12, Component.m_237115_("workstation.immersive_jewelry.folio.search"));
        search.m_94199_(MAX_QUERY);
        search.m_257771_(Component.m_237115_("workstation.immersive_jewelry.folio.search_hint").m_130940_(ChatFormatting.DARK_GRAY));
        // Starts unfocused, so keys reach the folio's shortcuts until focusSearch(true) runs from
        // a click or a key.
        search.m_93692_(false);
    }

    /**
     * A clickable rectangle with its action. over() uses half-open bounds, so a point on the right
     * or bottom edge falls outside. A disabled button still swallows a click without running its
     * action.
     */
    private record Button(int x, int y, int w, int h, Component label, Runnable action, boolean enabled) {
        boolean over(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /** The form in the clamp, so the folio can limit itself to what the piece can wear. */
    @Nullable
    private ResourceLocation clampForm() {
        // Blanks and finished pieces both carry a form. Anything else in the clamp, or no bench at
        // all, gives null, which turns the frame filter off.
        JewelersBenchBlockEntity be = bench.bench();
        if (be == null) {
            return null;
        }
        ItemStack frame = be.clamp();
        if (frame.m_41720_() instanceof JewelryBlankItem blank) {
            return blank.form();
        }
        if (frame.m_41720_() instanceof JewelryItem item) {
            return item.form();
        }
        return null;
    }

    /** Every design in the catalogue that passes the current filters, in catalogue order. */
    private List<JewelryDesignRecipe> designs() {
        // Rebuilds only when the stamp changes; otherwise the cached list is returned as is.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        JewelersBenchBlockEntity be = bench.bench();
        ResourceLocation form = fitsFrame ? clampForm() : null;
        var favourites = ClientConfig.FOLIO_FAVORITES.get();
        // The stamp lists each input the filter reads: catalogue version, query text, each toggle,
        // clamp form, the favourites' hash and the known-design version. The inventory and bench
        // counters count only while haveStones is on, so stone changes do not trigger rebuilds
        // otherwise. Objects.toString turns a null form into a string because List.of rejects null
        // elements.
        Object stamp = List.of(FolioCatalogue.version(), search.m_94155_(), favouritesOnly, knownOnly, haveStones,
                Objects.toString(form), favourites.hashCode(), WorkstationClient.knownVersion(),
                haveStones && player != null ? player.m_150109_().m_36072_() : 0,
                haveStones && be != null ? be.clientVersion() : 0);
        if (stamp.equals(resultStamp)) {
            return results;
        }

        // The query is split once, and each entry is then tested against the words through
        // Entry.matches.
        String[] words = FolioCatalogue.words(search.m_94155_());
        List<JewelryDesignRecipe> out = new ArrayList<>();
        for (FolioCatalogue.Entry e : FolioCatalogue.all()) {
            JewelryDesignRecipe r = e.design();
            // Cheap checks come first; the stone count, which scans the inventory and bench for
            // each design, runs last.
            if (form != null && !r.form().equals(form)) {
                continue;
            }
            if (favouritesOnly && !favourites.contains(r.m_6423_().toString())) {
                continue;
            }
            if (knownOnly && !WorkstationClient.knows(r)) {
                continue;
            }
            if (!e.matches(words)) {
                continue;
            }
            // A design passes when a single gem family could fill every socket. With five sockets,
            // three stones of the bench's family on the tray plus two more in the inventory give 5
            // and pass. Three of one loose family and two of another give 3 and fail.
            if (haveStones && bestFamilyCount(r) < r.stones()) {
                continue;
            }
            out.add(r);
        }
        // Cached as an unmodifiable copy, so callers holding the list cannot alter the cache.
        results = List.copyOf(out);
        resultStamp = stamp;
        return results;
    }

    @Nullable
    private JewelryDesignRecipe current() {
        List<JewelryDesignRecipe> designs = designs();
        if (selected == null && !designs.isEmpty()) {
            selected = designs.get(0).m_6423_();
        }
        for (JewelryDesignRecipe d : designs) {
            if (d.m_6423_().equals(selected)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the selection is null or is not in the given list.
     */
    private int selectedIndex(List<JewelryDesignRecipe> designs) {
        for (int i = 0; i < designs.size(); i++) {
            if (designs.get(i).m_6423_().equals(selected)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps the selection by the given amount, clamped to the ends of the list. A hidden or
     * missing selection restarts at row 0 whatever the direction. With five designs and index 2
     * selected, move(4) gives 6, which is clamped to 4.
     */
    private void move(int by) {
        List<JewelryDesignRecipe> designs = designs();
        if (designs.isEmpty()) {
            return;
        }
        int at = selectedIndex(designs);
        int next = at < 0 ? 0 : Mth.m_14045_(at + by, 0, designs.size() - 1);
        select(designs.get(next).m_6423_());
    }

    /** Selects a design; a finish picked for another design does not carry over. */
    private void select(ResourceLocation id) {
        // Choosing the same id again keeps the finish already picked.
        if (!id.equals(selected)) {
            finishChoice = -1;
        }
        selected = id;
    }

    /** Finishes the design allows (all of them without a design), in catalogue order. */
    private List<FinishDefinition> finishes(@Nullable JewelryDesignRecipe design) {
        // Built fresh on each call from the client definitions. finishChoice is an index into this
        // list, so the list order is what links a drawn finish button to the finish later sent.
        List<FinishDefinition> out = new ArrayList<>();
        for (FinishDefinition f : JewelryDefinitions.client().finishes()) {
            if (design == null || design.allowsFinish(f.id())) {
                out.add(f);
            }
        }
        return out;
    }

    // -----------------------------------------------------------------
    // Stone counts

    /** The gem family already on the bench for this design, if any. */
    @Nullable
    private ResourceLocation benchFamily(JewelryDesignRecipe design) {
        // Sockets are read only when the work order is for this very design; otherwise their
        // stones belong to another plan. The first accepted stone decides the family, with sockets
        // first and then tray slots in order, so on a mixed tray the earliest slot wins.
        JewelersBenchBlockEntity be = bench.bench();
        if (be == null) {
            return null;
        }
        // Sockets of the work under way come first.
        BenchWork work = bench.work();
        if (work != null && design.m_6423_().equals(work.design())) {
            for (int s = 0; s < design.stones(); s++) {
                GemData g = CutGemItem.data(be.socket(s)).orElse(null);
                if (g != null && design.accepts(g)) {
                    return g.gem();
                }
            }
        }
        // Tray slots are scanned whether or not there is a work order.
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
            GemData g = CutGemItem.data(be.tray(i)).orElse(null);
            if (g != null && design.accepts(g)) {
                return g.gem();
            }
        }
        return null;
    }

    /** Stones of the bench's family already in the sockets or on the tray. */
    private int onBench(JewelryDesignRecipe design) {
        // Counts only stones of the family benchFamily reports. Each socket counts as one stone
        // and each tray slot adds its whole stack. When no family is found nothing matches, so the
        // result is 0. Two socketed stones plus a tray stack of three of that family give 5.
        JewelersBenchBlockEntity be = bench.bench();
        if (be == null) {
            return 0;
        }
        ResourceLocation family = benchFamily(design);
        int have = 0;
        BenchWork work = bench.work();
        if (work != null && design.m_6423_().equals(work.design())) {
            for (int s = 0; s < design.stones(); s++) {
                GemData g = CutGemItem.data(be.socket(s)).orElse(null);
                if (g != null && design.accepts(g) && g.gem().equals(family)) {
                    have++;
                }
            }
        }
        for (int i = 0; i < JewelersBenchBlockEntity.TRAY; i++) {
            GemData g = CutGemItem.data(be.tray(i)).orElse(null);
            if (g != null && design.accepts(g) && g.gem().equals(family)) {
                have += be.tray(i).m_41613_();
            }
        }
        return have;
    }

    /**
     * A fitting cut stone: an inventory slot, or a drawer slot when staged,
     * with its stack size.
     */
    private record Candidate(boolean staged, int index, GemData gem, int count) {}

    /** Every fitting cut stone in the inventory and, if asked, the drawer; best cut first. */
    private List<Candidate> candidates(JewelryDesignRecipe design, boolean withStaged) {
        // Inventory slots are scanned in index order and drawer slots after them. The list is then
        // sorted by descending cut quality. The sort is stable, so equal qualities keep inventory
        // before drawer and slot order. Without a local player the list is empty.
        List<Candidate> out = new ArrayList<>();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return out;
        }
        Inventory inv = player.m_150109_();
        // Reads each slot of the inventory list f_35974_; the slot index is kept as the Candidate
        // index that prepare() sends.
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            GemData g = CutGemItem.data(inv.f_35974_.get(i)).orElse(null);
            if (g != null && design.accepts(g)) {
                out.add(new Candidate(false, i, g, inv.f_35974_.get(i).m_41613_()));
            }
        }
        JewelersBenchBlockEntity be = bench.bench();
        if (withStaged && be != null) {
            for (int i = 0; i < JewelersBenchBlockEntity.STAGING; i++) {
                GemData g = CutGemItem.data(be.staged(i)).orElse(null);
                if (g != null && design.accepts(g)) {
                    out.add(new Candidate(true, i, g, be.staged(i).m_41613_()));
                }
            }
        }
        out.sort((a, b) -> Float.compare(b.gem().cutQuality(), a.gem().cutQuality()));
        return out;
    }

    /**
     * How many stones of one family this design could use: the bench's family
     * together with what is on the bench, otherwise the largest family available.
     */
    private int bestFamilyCount(JewelryDesignRecipe design) {
        // With a family already on the bench, the answer is that family's bench stones plus every
        // candidate of it, even if another family is more plentiful. Without one, the largest
        // single family wins, so four of one family and three of another give 4, not 7.
        ResourceLocation family = benchFamily(design);
        Map<ResourceLocation, Integer> counts = new LinkedHashMap<>();
        for (Candidate c : candidates(design, true)) {
            counts.merge(c.gem().gem(), c.count(), Integer::sum);
        }
        // Computed before the branch, but onBench finds nothing when family is null, so only the
        // first return uses it.
        int benchStones = onBench(design);
        if (family != null) {
            return benchStones + counts.getOrDefault(family, 0);
        }
        int best = 0;
        for (int n : counts.values()) {
            best = Math.max(best, n);
        }
        return best;
    }

    // -----------------------------------------------------------------
    // Rendering

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Each frame draws the panel, rebuilds the buttons while drawing the pages, then paints
        // the buttons and the key hint on top.
        Font font = Minecraft.m_91087_().f_91062_;
        boolean contrast = ClientConfig.get(ClientConfig.HIGH_CONTRAST_MINIGAMES);
        long now = Util.m_137550_();
        // The search box's m_94120_ is called at most once per 50 ms, whatever the frame rate.
        if (now - lastTick >= 50) {
            search.m_94120_();
            lastTick = now;
        }
        int screenW = g.m_280182_();
        int screenH = g.m_280206_();
        // The panel is at most 380 by 250 and shrinks on small screens. A 320-wide screen gives w
        // = 320 - 24 = 296.
        int w = Math.min(380, screenW - 24);
        int h = Math.min(250, screenH - 70);
        int x0 = 10;
        int y0 = 10;
        g.m_280509_(x0, y0, x0 + w, y0 + h, contrast ? 0xF0000000 : 0xE6201810);
        g.m_280637_(x0, y0, w, h, contrast ? 0xFFFFFFFF : 0xFFB08A50);

        // The previous frame's hit zones are dropped here, before any page adds its own.
        buttons.clear();
        // Tabs along the top of the page.
        tab(font, x0 + 6, y0 + 5, Component.m_237115_("workstation.immersive_jewelry.folio.designs"), page != Page.REWORK, () -> page = Page.DESIGNS);
        // The rework tab exists only while a finished piece is in the clamp. The designs tab is
        // underlined on both the designs and preparation pages.
        boolean piece = bench.bench() != null && bench.bench().clamp().m_41720_() instanceof JewelryItem;
        if (piece) {
            tab(font, x0 + 86, y0 + 5, Component.m_237115_("workstation.immersive_jewelry.folio.rework"), page == Page.REWORK, () -> page = Page.REWORK);
        }
        // The station is read before closeFolio runs and is then passed to the handbook together
        // with releaseAll.
        buttons.add(new Button(x0 + w - 78, y0 + 5, 14, 12, Component.m_237113_("?"), () -> {
            JewelersBenchBlockEntity station = bench.bench();
            bench.closeFolio();
            if (station != null) {
                HandbookNavigator.help(station, bench::releaseAll, false, false);
            }
        }, true));
        // Toggles favouritesOnly. The new value changes the stamp, so the next designs() call
        // filters again.
        buttons.add(new Button(x0 + w - 60, y0 + 5, 54, 12, Component.m_237115_(
                favouritesOnly ? "workstation.immersive_jewelry.folio.starred" : "workstation.immersive_jewelry.folio.all"),
                () -> favouritesOnly = !favouritesOnly, true));

        // The preparation page is drawn by way of designsPage, which keeps the catalogue list on
        // the left.
        if (page == Page.REWORK) {
            reworkPage(g, font, x0, y0 + 22, w);
        } else {
            designsPage(g, font, x0, y0 + 22, w, h - 22, mouseX, mouseY, contrast, partialTick);
        }

        // Painted after the pages so buttons sit over page text; hover is decided from this
        // frame's mouse position.
        for (Button b : buttons) {
            drawButton(g, font, b, b.over(mouseX, mouseY), contrast);
        }

        // While the search box has focus the hint says typing; otherwise it names the confirm and
        // apply keys.
        Component keys = search.m_93696_()
                ? Component.m_237115_("workstation.immersive_jewelry.folio.typing")
                : Component.m_237110_("workstation.immersive_jewelry.folio.keys",
                WorkstationKeys.name(WorkstationKeys.CONFIRM), WorkstationKeys.name(WorkstationKeys.APPLY));
        g.m_280614_(font, keys, x0 + 6, y0 + h - 11, 0xFF8A8070, false);
    }

    // -----------------------------------------------------------------
    // The design catalogue

    private void designsPage(GuiGraphics g, Font font, int x0, int y0, int w, int h, int mouseX, int mouseY, boolean contrast, float partialTick) {
        // List width shared by the search box, the row highlight and the row click zones.
        int listW = 128;
        // Repositioned every frame because the panel origin depends on the screen size.
        search.m_252865_(x0 + 5);
        search.m_253211_(y0);
        search.m_93674_(listW);
        search.m_88315_(g, mouseX, mouseY, partialTick);

        // Filter chips under the search box.
        int fy = y0 + 15;
        // Each chip flips one filter flag. The flag is part of the stamp, so the list refreshes on
        // the next designs() call.
        chip(font, x0 + 5, fy, 40, "workstation.immersive_jewelry.folio.filter_known", knownOnly, () -> knownOnly = !knownOnly);
        chip(font, x0 + 47, fy, 40, "workstation.immersive_jewelry.folio.filter_frame", fitsFrame, () -> fitsFrame = !fitsFrame);
        chip(font, x0 + 89, fy, 44, "workstation.immersive_jewelry.folio.filter_stones", haveStones, () -> haveStones = !haveStones);

        List<JewelryDesignRecipe> designs = designs();
        var favourites = ClientConfig.FOLIO_FAVORITES.get();
        // Rows are 12 pixels apart, with at least one row. The main page passes h = 228, so (228 -
        // 46) / 12 gives 15 rows.
        int listY = y0 + 30;
        int rows = Math.max(1, (h - 46) / 12);
        int at = selectedIndex(designs);
        // Scroll is clamped to the list, then shifted so the selected row is visible. With 40
        // designs, 15 rows, scroll 0 and index 20 selected, scroll becomes 20 - 15 + 1 = 6.
        scroll = Mth.m_14045_(scroll, 0, Math.max(0, designs.size() - rows));
        if (at >= 0 && at < scroll) {
            scroll = at;
        }
        if (at >= scroll + rows) {
            scroll = at - rows + 1;
        }

        for (int i = scroll; i < designs.size() && i < scroll + rows; i++) {
            JewelryDesignRecipe d = designs.get(i);
            int y = listY + (i - scroll) * 12;
            boolean known = WorkstationClient.knows(d);
            // Only the selected row gets a highlight bar.
            if (i == at) {
                g.m_280509_(x0 + 4, y - 1, x0 + 4 + listW, y + 10, contrast ? 0xFF404000 : 0x60E8C46A);
            }
            // A two-space prefix on unstarred rows keeps the names in line with starred ones.
            String star = favourites.contains(d.m_6423_().toString()) ? "★ " : "  ";
            int color = known ? (contrast ? 0xFFFFFFFF : 0xFFF0E6D0) : 0xFF8A8070;
            g.m_280614_(font, Component.m_237113_(star).m_7220_(d.name()), x0 + 6, y, color, false);
            // The id is captured for the row's click handler, which runs later, from mouseClicked.
            ResourceLocation id = d.m_6423_();
            // Choosing another design drops the finish and the preferred slots picked for the previous one.
            buttons.add(new Button(x0 + 4, y - 1, listW, 11, Component.m_237119_(), () -> {
                select(id);
                preferred.clear();
            }, true));
        }
        // Without a query the message says there are no designs; with one it says nothing matched.
        if (designs.isEmpty()) {
            g.m_280614_(font, Component.m_237115_(search.m_94155_().isBlank()
                    ? "workstation.immersive_jewelry.folio.none" : "workstation.immersive_jewelry.folio.no_match"),
                    x0 + 6, listY, 0xFF8A8070, false);
        }

        // A selection hidden by the filters gives null here, and then the right page stays empty.
        JewelryDesignRecipe design = current();
        if (design == null) {
            return;
        }
        // The detail column starts 12 pixels past the list and spans the rest of the panel width.
        int dx = x0 + listW + 12;
        int dw = w - listW - 18;
        if (page == Page.PREPARE) {
            // The right page is handed over to preparation; the catalogue stays where it is.
            preparePage(g, font, dx, y0, dw, design, contrast);
        } else {
            designPage(g, font, dx, y0, dw, design);
        }
    }

    /**
     * Draws the name, a schematic at the top right, wrapped facts, finish buttons, then the action
     * rows. All buttons are added to the shared list.
     */
    private void designPage(GuiGraphics g, Font font, int dx, int y0, int dw, JewelryDesignRecipe design) {
        int y = y0;
        g.m_280614_(font, design.name().m_6881_().m_130940_(ChatFormatting.BOLD), dx, y, 0xFFE8C46A, false);
        y += 12;
        // A 54-pixel schematic placed 4 pixels in from the right edge of the column.
        schematic(g, dx + dw - 58, y, 54, design);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("workstation.immersive_jewelry.folio.form",
                JewelryNames.formName(JewelryDefinitions.client(), design.form())));
        lines.add(Component.m_237110_("workstation.immersive_jewelry.folio.stones", design.stones(),
                Component.m_237115_("workstation.immersive_jewelry.folio.style." + design.style().id()),
                design.pointsPerStone()));
        lines.add(Component.m_237110_("workstation.immersive_jewelry.folio.cuts", cuts(design)));
        lines.add(Component.m_237115_("workstation.immersive_jewelry.folio.same_gem"));
        if (design.sketch()) {
            lines.add(WorkstationClient.knows(design)
                    ? Component.m_237115_("workstation.immersive_jewelry.folio.sketch_known").m_130940_(ChatFormatting.GREEN)
                    : Component.m_237115_("workstation.immersive_jewelry.folio.sketch_unknown").m_130940_(ChatFormatting.GOLD));
        }
        // Shows stones of the bench's family already on the bench against the design's socket
        // count.
        lines.add(Component.m_237110_("workstation.immersive_jewelry.folio.tray", onBench(design), design.stones()));
        for (Component line : lines) {
            // Text wraps 62 pixels short of the column width, which keeps it clear of the 54-pixel
            // schematic.
            for (FormattedCharSequence part : font.m_92923_(line, dw - 62)) {
                g.m_280649_(font, part, dx, y, 0xFFE0D8C8, false);
                y += 10;
            }
        }
        // Keep clear of the schematic before the finish rows begin.
        y = Math.max(y, y0 + 78) + 4;

        g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.finish"), dx, y, 0xFFE8C46A, false);
        y += 11;
        List<FinishDefinition> finishes = finishes(design);
        BenchWork work = bench.work();
        // A work order's finish is marked even when it was not picked here.
        ResourceLocation chosen = work != null ? work.finish() : null;
        int fx = dx;
        for (int i = 0; i < finishes.size(); i++) {
            FinishDefinition f = finishes.get(i);
            Component label = JewelryNames.finish(JewelryDefinitions.client(), f.id());
            int bw = font.m_92852_(label) + 10;
            // Finish buttons run left to right and wrap to a new row 14 pixels lower when the next
            // one would pass the column edge.
            if (fx + bw > dx + dw) {
                fx = dx;
                y += 14;
            }
            // A button is marked when its finish is the work order's finish or sits at the index
            // picked here.
            boolean on = f.id().equals(chosen) || i == finishChoice;
            // The loop index is copied into an effectively final local so the lambda can capture
            // it.
            int index = i;
            buttons.add(new Button(fx, y, bw, 12, on ? Component.m_237113_("▶ ").m_7220_(label) : label, () -> chooseFinish(finishes, index), true));
            fx += bw + 4;
        }

        y += 18;
        // Using a design requires a blank (not a finished piece) of the design's form in the clamp
        // and no work that has turned irreversible. The button is also disabled until the design
        // is known.
        boolean usable = clampForm() != null && clampForm().equals(design.form())
                && bench.bench() != null && bench.bench().clamp().m_41720_() instanceof JewelryBlankItem
                && (work == null || !work.irreversible());
        buttons.add(new Button(dx, y, 96, 14, Component.m_237115_("workstation.immersive_jewelry.folio.use"),
                () -> use(design), usable && WorkstationClient.knows(design)));
        // Opening preparation is always enabled; it only switches the page.
        buttons.add(new Button(dx + 100, y, 96, 14, Component.m_237115_("workstation.immersive_jewelry.folio.stage"), this::openPrepare, true));
        y += 18;
        // Without a work order neither cancel nor pack is offered.
        if (work != null) {
            if (!work.irreversible()) {
                buttons.add(new Button(dx, y, 96, 14, Component.m_237115_("workstation.immersive_jewelry.folio.cancel"),
                        () -> bench.send(WorkCommand.CANCEL_PLAN, new CompoundTag()), true));
            } else {
                // Irreversible work can no longer be cancelled, only packed up.
                buttons.add(new Button(dx, y, 96, 14, Component.m_237115_("workstation.immersive_jewelry.folio.pack"), bench::pack, true));
            }
        }
        // Read from the config each frame, so the label follows star() immediately.
        boolean starred = ClientConfig.FOLIO_FAVORITES.get().contains(design.m_6423_().toString());
        buttons.add(new Button(dx + 100, y, 96, 14, Component.m_237115_(
                starred ? "workstation.immersive_jewelry.folio.unstar" : "workstation.immersive_jewelry.folio.star"),
                () -> star(design), true));
    }

    // -----------------------------------------------------------------
    // Preparation

    /**
     * Stone preparation for a design: pick the gem family, mark preferred
     * stones and send the plan to the bench.
     */
    private void preparePage(GuiGraphics g, Font font, int dx, int y0, int dw, JewelryDesignRecipe design, boolean contrast) {
        JewelryDefinitions defs = JewelryDefinitions.client();
        int y = y0;
        g.m_280614_(font, Component.m_237110_("workstation.immersive_jewelry.folio.prepare_title", design.name())
                .m_130940_(ChatFormatting.BOLD), dx, y, 0xFFE8C46A, false);
        y += 12;

        // need is the shortfall and never negative. A four-stone design with three on the bench
        // needs 1, and at 0 the prepare button is disabled.
        int have = onBench(design);
        int need = Math.max(0, design.stones() - have);
        g.m_280614_(font, Component.m_237110_("workstation.immersive_jewelry.folio.prepare_need",
                design.stones(), have, need), dx, y, 0xFFE0D8C8, false);
        y += 12;

        // What is available, by gem family.
        ResourceLocation fixed = benchFamily(design);
        // Uses the drawer stones only while fromStaging is on, so the family counts shown below
        // depend on that toggle.
        List<Candidate> all = candidates(design, fromStaging);
        Map<ResourceLocation, Integer> families = new LinkedHashMap<>();
        // While a family is fixed, every other family is skipped, so only one family button can
        // appear.
        for (Candidate c : all) {
            if (fixed != null && !fixed.equals(c.gem().gem())) {
                continue;
            }
            families.merge(c.gem().gem(), c.count(), Integer::sum);
        }
        // A family already on the bench is fixed; otherwise a choice that is
        // no longer available is dropped.
        if (fixed != null) {
            gemChoice = fixed;
        } else if (gemChoice != null && !families.containsKey(gemChoice)) {
            gemChoice = null;
        }
        int fx = dx;
        // The best option appears only when no family is fixed. Choosing it clears the choice and
        // the preferred slots, so prepare() then sends no Gem key.
        if (fixed == null) {
            Component best = Component.m_237115_("workstation.immersive_jewelry.folio.prepare_best");
            int bw = font.m_92852_(best) + 10;
            buttons.add(new Button(fx, y, bw, 12, gemChoice == null ? Component.m_237113_("▶ ").m_7220_(best) : best,
                    () -> {
                        gemChoice = null;
                        preferred.clear();
                    }, true));
            fx += bw + 4;
        }
        for (Map.Entry<ResourceLocation, Integer> family : families.entrySet()) {
            Component label = Component.m_237110_("workstation.immersive_jewelry.folio.prepare_gem",
                    JewelryNames.gem(defs, family.getKey()), family.getValue());
            int bw = font.m_92852_(label) + 10;
            if (fx + bw > dx + dw) {
                fx = dx;
                y += 14;
            }
            ResourceLocation gem = family.getKey();
            boolean on = gem.equals(gemChoice);
            // Switching family drops preferred slots that no longer hold an accepted stone of the
            // new family, checked against the live inventory. These buttons are disabled while the
            // family is fixed.
            buttons.add(new Button(fx, y, bw, 12, on ? Component.m_237113_("▶ ").m_7220_(label) : label, () -> {
                gemChoice = gem;
                preferred.removeIf(slot -> !candidateGem(design, slot, gem));
            }, fixed == null));
            fx += bw + 4;
        }
        y += 16;

        // The candidates of the chosen family, best cut first, with the preferred order.
        List<Candidate> shown = new ArrayList<>();
        // A null choice shows candidates of every family, in the best-cut-first order from
        // candidates().
        for (Candidate c : all) {
            if (gemChoice == null || gemChoice.equals(c.gem().gem())) {
                shown.add(c);
            }
        }
        if (shown.isEmpty()) {
            g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.prepare_none"), dx, y, 0xFF8A8070, false);
            y += 11;
        }
        // Only six rows are drawn, so the cursor is clamped to 0 through min(size, 6) - 1; with no
        // candidates it stays 0.
        candidateCursor = Mth.m_14045_(candidateCursor, 0, Math.max(0, Math.min(shown.size(), 6) - 1));
        for (int i = 0; i < shown.size() && i < 6; i++) {
            Candidate c = shown.get(i);
            // Drawer stones never carry an order. An inventory stone shows its 1-based position in
            // preferred, or a dot when unmarked.
            int order = c.staged() ? -1 : preferred.indexOf(c.index());
            if (i == candidateCursor) {
                g.m_280509_(dx - 2, y - 1, dx + dw, y + 10, contrast ? 0xFF404000 : 0x40E8C46A);
            }
            Component where = Component.m_237115_(c.staged()
                    ? "workstation.immersive_jewelry.folio.prepare_in_drawer"
                    : "workstation.immersive_jewelry.folio.prepare_in_inventory");
            // Cut quality is shown as a rounded whole percentage, so 0.875 becomes 88; size is
            // printed with two decimals in the root locale.
            Component line = Component.m_237110_("workstation.immersive_jewelry.folio.prepare_stone",
                    order >= 0 ? (order + 1) + "." : "·",
                    JewelryNames.gem(defs, c.gem().gem()), JewelryNames.cut(defs, c.gem().cut()),
                    Math.round(c.gem().cutQuality() * 100),
                    c.gem().damage().displayName(),
                    String.format(Locale.ROOT, "%.2f", c.gem().size()),
                    where);
            // Flattened to a plain string and cut to the column width, so each stone stays on one
            // line; marked stones use the gold colour.
            g.m_280056_(font, font.m_92834_(line.getString(), dw), dx, y, order >= 0 ? 0xFFE8C46A : 0xFFE0D8C8, false);
            // Only inventory stones get a click zone; drawer rows can be highlighted with keys but
            // never ordered.
            if (!c.staged()) {
                int index = i;
                buttons.add(new Button(dx - 2, y - 1, dw + 2, 11, Component.m_237119_(),
                        () -> {
                            candidateCursor = index;
                            togglePreferred(c);
                        }, true));
            }
            y += 11;
        }

        // Whether drawer stones are used as well.
        y += 3;
        buttons.add(new Button(dx, y, dw, 12, Component.m_237115_(fromStaging
                ? "workstation.immersive_jewelry.folio.prepare_staged_on"
                : "workstation.immersive_jewelry.folio.prepare_staged_off"), () -> fromStaging = !fromStaging, true));
        y += 16;

        // The finish material, and how much of it is in the supply jars.
        FinishDefinition finish = chosenFinish(design);
        Component material;
        // Three cases: no finish at all; a finish with no real cost (no ingredient, a count of
        // zero or less, or an empty ingredient); and a costed finish, whose matching supply jars
        // are summed by stack size.
        if (finish == null) {
            material = Component.m_237115_("workstation.immersive_jewelry.folio.prepare_finish_none");
        } else if (finish.cost() == null || finish.costCount() <= 0 || Inventories.isEmpty(finish.cost())) {
            material = Component.m_237110_("workstation.immersive_jewelry.folio.prepare_finish_free",
                    JewelryNames.finish(defs, finish.id()));
        } else {
            int inJars = 0;
            JewelersBenchBlockEntity be = bench.bench();
            if (be != null) {
                for (int i = 0; i < JewelersBenchBlockEntity.SUPPLIES; i++) {
                    if (finish.cost().test(be.supply(i))) {
                        inJars += be.supply(i).m_41613_();
                    }
                }
            }
            material = Component.m_237110_("workstation.immersive_jewelry.folio.prepare_finish",
                    JewelryNames.finish(defs, finish.id()), finish.costCount(),
                    Inventories.display(finish.cost(), finish.costCount()).m_41786_(), inJars);
        }
        for (FormattedCharSequence part : font.m_92923_(material, dw)) {
            g.m_280649_(font, part, dx, y, 0xFFB0A898, false);
            y += 10;
        }
        y += 4;

        // Disabled when need is 0, since the bench already holds enough stones.
        buttons.add(new Button(dx, y, 110, 14, Component.m_237110_(
                "workstation.immersive_jewelry.folio.prepare_go", need), () -> prepare(design), need > 0));
        buttons.add(new Button(dx + 114, y, 60, 14, Component.m_237115_("workstation.immersive_jewelry.folio.back"), () -> page = Page.DESIGNS, true));
        y += 17;
        g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.prepare_note"), dx, y, 0xFF8A8070, false);
    }

    /** Does this inventory slot hold a gem of the given family that the design accepts? */
    private boolean candidateGem(JewelryDesignRecipe design, int slot, ResourceLocation gem) {
        // The slot is bounds-checked because preferred holds indexes from earlier frames and is
        // tested against the inventory as it is now.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || slot < 0 || slot >= player.m_150109_().f_35974_.size()) {
            return false;
        }
        GemData g = CutGemItem.data(player.m_150109_().f_35974_.get(slot)).orElse(null);
        return g != null && design.accepts(g) && gem.equals(g.gem());
    }

    /** Put this stone next in the preparation order, or take it back out. */
    private void togglePreferred(Candidate c) {
        if (c.staged()) {
            return; // drawer stones are not ordered
        }
        // The cast makes remove match by value; remove(int) would delete whatever sits at that
        // position. A slot is appended only while fewer than 36 are held, and the first marked
        // stone also sets gemChoice when none was chosen.
        if (!preferred.remove((Integer) c.index()) && preferred.size() < 36) {
            preferred.add(c.index());
            if (gemChoice == null) {
                gemChoice = c.gem().gem();
            }
        }
    }

    /** The finish the preparation uses: the current work's, else the one picked here, else the first allowed. */
    @Nullable
    private FinishDefinition chosenFinish(JewelryDesignRecipe design) {
        // The work order's finish wins only when that order is for this very design.
        BenchWork work = bench.work();
        if (work != null && work.finish() != null && design.m_6423_().equals(work.design())) {
            // One already chosen for this very piece travels with the order.
            return JewelryDefinitions.client().finish(work.finish());
        }
        // finishChoice is used only while it is in range of this design's list; otherwise the
        // first allowed finish is used, or null when none is allowed.
        List<FinishDefinition> finishes = finishes(design);
        if (finishChoice >= 0 && finishChoice < finishes.size()) {
            return finishes.get(finishChoice);
        }
        return finishes.isEmpty() ? null : finishes.get(0);
    }

    // -----------------------------------------------------------------
    // Rework

    private void reworkPage(GuiGraphics g, Font font, int x0, int y0, int w) {
        // With no bench, or no jewelry data on the clamp stack, only a message is drawn and no
        // rework buttons are added.
        JewelersBenchBlockEntity be = bench.bench();
        JewelryData data = be == null ? null : JewelryData.get(be.clamp()).orElse(null);
        if (data == null) {
            g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.no_piece"), x0 + 6, y0, 0xFF8A8070, false);
            return;
        }
        int y = y0;
        g.m_280614_(font, be.clamp().m_41786_(), x0 + 6, y, 0xFFE8C46A, false);
        y += 14;

        // Each rework offer carries its own description.
        rework(g, font, x0 + 6, y, "retighten");
        y += 18;
        rework(g, font, x0 + 6, y, "remove");
        y += 18;
        rework(g, font, x0 + 6, y, "repair");

        y += 22;
        g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.refinish"), x0 + 6, y, 0xFFE8C46A, false);
        y += 12;
        int fx = x0 + 6;
        // The piece's current finish is left out, so only an actual change can be started.
        for (FinishDefinition f : JewelryDefinitions.client().finishes()) {
            if (f.id().equals(data.finish())) {
                continue;
            }
            Component label = JewelryNames.finish(JewelryDefinitions.client(), f.id());
            int bw = font.m_92852_(label) + 10;
            // Each button gets its own args tag, built now and sent on click, after which the
            // folio closes.
            CompoundTag args = new CompoundTag();
            args.m_128359_("Kind", "refinish");
            args.m_128359_("Finish", f.id().toString());
            buttons.add(new Button(fx, y, bw, 14, label, () -> {
                bench.send(WorkCommand.BEGIN, args);
                bench.closeFolio();
            }, true));
            fx += bw + 4;
        }
    }

    /**
     * Adds a 150-pixel button that sends BEGIN with the given Kind. Its description is drawn 158
     * pixels to the right, from a key built from the same kind.
     */
    private void rework(GuiGraphics g, Font font, int x, int y, String kind) {
        CompoundTag args = new CompoundTag();
        args.m_128359_("Kind", kind);
        Component label = Component.m_237115_("workstation.immersive_jewelry.folio.rework." + kind);
        buttons.add(new Button(x, y, 150, 14, label, () -> {
            bench.send(WorkCommand.BEGIN, args);
            bench.closeFolio();
        }, true));
        g.m_280614_(font, Component.m_237115_("workstation.immersive_jewelry.folio.rework." + kind + ".about"),
                x + 158, y + 3, 0xFFB0A898, false);
    }

    // -----------------------------------------------------------------
    // Widgets

    private void tab(Font font, int x, int y, Component label, boolean on, Runnable action) {
        // Width is the label width plus 12; the active tab is underlined.
        int w = font.m_92852_(label) + 12;
        buttons.add(new Button(x, y, w, 13, on ? label.m_6881_().m_130940_(ChatFormatting.UNDERLINE) : label, action, true));
    }

    /**
     * Fixed width; an active chip is underlined and an inactive one grey.
     */
    private void chip(Font font, int x, int y, int w, String key, boolean on, Runnable action) {
        Component label = Component.m_237115_(key);
        buttons.add(new Button(x, y, w, 12, on ? label.m_6881_().m_130940_(ChatFormatting.UNDERLINE) : label.m_6881_().m_130940_(ChatFormatting.GRAY), action, true));
    }

    private static void drawButton(GuiGraphics g, Font font, Button b, boolean hover, boolean contrast) {
        if (b.label.getString().isEmpty()) {
            return; // an invisible hot zone
        }
        // Disabled takes precedence over hover, so a disabled button does not light up under the
        // pointer.
        int bg = !b.enabled ? 0x60303030 : hover ? (contrast ? 0xFF606000 : 0xC0705030) : (contrast ? 0xFF202020 : 0x90503820);
        g.m_280509_(b.x, b.y, b.x + b.w, b.y + b.h, bg);
        g.m_280637_(b.x, b.y, b.w, b.h, contrast ? 0xFFFFFFFF : 0xFF8A6A40);
        int color = b.enabled ? (contrast ? 0xFFFFFFFF : 0xFFF0E6D0) : 0xFF7A7A7A;
        // The label is cut to the button width less a 2-pixel margin on each side.
        String text = font.m_92834_(b.label.getString(), b.w - 4);
        // Keep the formatted label when it fits; only a cut-down label becomes plain text.
        Component shown = text.length() == b.label.getString().length() ? b.label : Component.m_237113_(text);
        // Centred in both directions for 8-pixel text; a 14-high button puts the text 3 pixels
        // below its top.
        g.m_280614_(font, shown, b.x + (b.w - font.m_92852_(shown)) / 2, b.y + (b.h - 8) / 2, color, false);
    }

    /** The design's layout laid flat: the body arc and the sockets. */
    private void schematic(GuiGraphics g, int x, int y, int size, JewelryDesignRecipe design) {
        // Draws the layout built from the design's form, id, stone count and style.
        DesignLayout layout = DesignLayout.of(design.form(), design.m_6423_(), design.stones(), design.style());
        FrameRenderer.Surface s = FrameRenderer.surface(layout.body());
        // Maps 12 layout units onto the box, so a 54-pixel box gives 4.5 pixels per unit.
        float scale = size / 12.0F;
        int cx = x + size / 2;
        int cy = y + size / 2;
        g.m_280509_(x, y, x + size, y + size, 0x40000000);
        // Plots 49 dots along the mid radius of the body arc, from a0 to a1 inclusive.
        for (int i = 0; i <= 48; i++) {
            float a = s.a0() + (s.a1() - s.a0()) * i / 48.0F;
            float r = (s.rIn() + s.rOut()) * 0.5F;
            int px = cx + Math.round((s.cx() + Mth.m_14089_(a) * r * s.sx()) * scale);
            // Layout y is subtracted because screen y grows downward.
            int py = cy - Math.round((s.cy() + Mth.m_14031_(a) * r * s.sy()) * scale);
            g.m_280509_(px, py, px + 2, py + 2, 0xFFC8A060);
        }
        for (DesignLayout.Socket socket : layout.sockets()) {
            int px = cx + Math.round(socket.x() * scale);
            int py = cy - Math.round(socket.y() * scale);
            // Sockets are drawn at least 2 pixels in radius, so small stones stay visible.
            int r = Math.max(2, Math.round(socket.radius() * scale));
            // Bezel sockets are gold; every other style is drawn in blue.
            int colour = design.style() == SettingStyle.BEZEL ? 0xFFE8C46A : 0xFF8FD8E8;
            g.m_280509_(px - r, py - r, px + r, py + r, colour);
        }
    }

    private Component cuts(JewelryDesignRecipe design) {
        // An empty cut list means the design takes any cut.
        if (design.allowedCuts().isEmpty()) {
            return Component.m_237115_("workstation.immersive_jewelry.folio.any_cut");
        }
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < design.allowedCuts().size(); i++) {
            if (i > 0) {
                out.m_130946_(", ");
            }
            out.m_7220_(JewelryNames.cut(JewelryDefinitions.client(), design.allowedCuts().get(i)));
        }
        return out;
    }

    // -----------------------------------------------------------------
    // Actions

    private void use(JewelryDesignRecipe design) {
        // Sends SELECT_DESIGN first. SELECT_FINISH follows only when a finish was picked here and
        // still indexes this design's list; otherwise no finish message is sent.
        CompoundTag args = new CompoundTag();
        args.m_128359_("Design", design.m_6423_().toString());
        bench.send(WorkCommand.SELECT_DESIGN, args);
        if (finishChoice >= 0) {
            List<FinishDefinition> finishes = finishes(design);
            if (finishChoice < finishes.size()) {
                CompoundTag f = new CompoundTag();
                f.m_128359_("Finish", finishes.get(finishChoice).id().toString());
                bench.send(WorkCommand.SELECT_FINISH, f);
            }
        }
    }

    /**
     * Records the pick locally and sends it at once only when a work order exists; otherwise use()
     * carries it with the design.
     */
    private void chooseFinish(List<FinishDefinition> finishes, int index) {
        finishChoice = index;
        BenchWork work = bench.work();
        if (work != null && index < finishes.size()) {
            CompoundTag args = new CompoundTag();
            args.m_128359_("Finish", finishes.get(index).id().toString());
            bench.send(WorkCommand.SELECT_FINISH, args);
        }
    }

    /**
     * Resets the cursor so the page opens on the best candidate.
     */
    private void openPrepare() {
        page = Page.PREPARE;
        candidateCursor = 0;
    }

    /**
     * Packs the plan: design, optional gem family, up to 36 preferred slots and the drawer flag.
     * preferred is cleared after sending, while gemChoice is kept.
     */
    private void prepare(JewelryDesignRecipe design) {
        CompoundTag args = new CompoundTag();
        args.m_128359_("Design", design.m_6423_().toString());
        if (gemChoice != null) {
            args.m_128359_("Gem", gemChoice.toString());
        }
        int[] prefer = preferred.stream().mapToInt(Integer::intValue).limit(36).toArray();
        args.m_128365_("Prefer", new IntArrayTag(prefer));
        args.m_128379_("FromStaging", fromStaging);
        bench.send(WorkCommand.PREPARE, args);
        preferred.clear();
    }

    /**
     * Edits a copy of the config list, toggles the id and saves the spec at once. The changed
     * favourites hash invalidates the design cache.
     */
    private void star(JewelryDesignRecipe design) {
        List<String> favourites = new ArrayList<>(ClientConfig.FOLIO_FAVORITES.get());
        String id = design.m_6423_().toString();
        if (!favourites.remove(id)) {
            favourites.add(id);
        }
        ClientConfig.FOLIO_FAVORITES.set(favourites);
        ClientConfig.SPEC.save();
    }

    // -----------------------------------------------------------------
    // Input

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The search box gets the click first on pages that show it; any other click unfocuses it.
        if (page != Page.REWORK && search.m_5953_(mouseX, mouseY)) {
            focusSearch(true);
            search.m_6375_(mouseX, mouseY, button);
            return true;
        }
        focusSearch(false);
        // Iterates over a copy, so an action that changes the button list cannot disturb the loop.
        // The first button under the pointer wins, and a disabled one still consumes the click.
        for (Button b : List.copyOf(buttons)) {
            if (b.over(mouseX, mouseY)) {
                if (b.enabled) {
                    b.action.run();
                }
                return true;
            }
        }
        // A click over the folio is consumed.
        return mouseX < 10 + Math.min(380, Minecraft.m_91087_().m_91268_().m_85445_() - 24) && mouseY < 260.0;
    }

    @Override
    public void mouseScrolled(double mouseX, double mouseY, double amount) {
        // Wheel input goes through the same path as scroll().
        scroll(amount);
    }

    /** Moves the design selection, or the candidate cursor on the preparation page. */
    void scroll(double amount) {
        // Only the sign of the amount counts, so a wheel amount of 3.0 moves one step. A positive
        // amount moves the cursor or selection up, and the cursor stops at 0.
        if (page == Page.PREPARE) {
            candidateCursor = Math.max(0, candidateCursor - (int) Math.signum(amount));
        } else {
            move(-(int) Math.signum(amount));
        }
    }

    /**
     * True while the search box has focus, so callers can route keys to typed() and key().
     */
    boolean typing() {
        return search.m_93696_();
    }

    private void focusSearch(boolean focused) {
        // releaseAll runs only on the change into focus, not when the box is already focused.
        if (focused && !search.m_93696_()) {
            // Let go of whatever is held before typing.
            bench.releaseAll();
        }
        search.m_93692_(focused);
        if (focused) {
            // Rework has no search box, so focusing search from there switches to the designs
            // page.
            page = page == Page.REWORK ? Page.DESIGNS : page;
        }
    }

    /**
     * Returns false while unfocused, so the caller can handle the character itself.
     */
    boolean typed(int codePoint, int modifiers) {
        if (!search.m_93696_()) {
            return false;
        }
        // Characters outside the basic plane arrive as one code point and are fed to the box as
        // their two UTF-16 chars.
        if (Character.charCount(codePoint) == 1) {
            search.m_5534_((char) codePoint, modifiers);
        } else {
            for (char c : Character.toChars(codePoint)) {
                search.m_5534_(c, modifiers);
            }
        }
        return true;
    }

    boolean key(int key, int scan, int modifiers, boolean repeat) {
        // With focus, the search box takes every key. Escape and both Enter keys only unfocus it,
        // and held repeats of them are swallowed.
        if (search.m_93696_()) {
            if (key == GLFW.GLFW_KEY_ESCAPE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                if (!repeat) {
                    focusSearch(false);
                }
                return true;
            }
            search.m_7933_(key, scan, modifiers);
            return true;
        }
        // Slash, or F while Screen.m_96637_ holds, focuses search on any page that shows it.
        if (page != Page.REWORK && (key == GLFW.GLFW_KEY_SLASH || (key == GLFW.GLFW_KEY_F && Screen.m_96637_()))) {
            if (!repeat) {
                focusSearch(true);
            }
            return true;
        }

        // The preparation page has its own key map and skips the catalogue keys below.
        if (page == Page.PREPARE) {
            return prepareKey(key, scan, repeat);
        }

        if (WorkstationKeys.RAISE.m_90832_(key, scan)) {
            move(-1);
            return true;
        }
        if (WorkstationKeys.LOWER.m_90832_(key, scan)) {
            move(1);
            return true;
        }
        JewelryDesignRecipe design = current();
        // Left and right cycle the finish with wraparound. With no pick the start counts as index
        // 0, so with three finishes right gives 1 and left gives floorMod(-1, 3) = 2.
        if (WorkstationKeys.LEFT.m_90832_(key, scan) || WorkstationKeys.RIGHT.m_90832_(key, scan)) {
            List<FinishDefinition> finishes = finishes(design);
            if (!finishes.isEmpty() && !repeat) {
                int next = Math.floorMod(Math.max(finishChoice, 0)
                                + (WorkstationKeys.RIGHT.m_90832_(key, scan) ? 1 : -1), finishes.size());
                chooseFinish(finishes, next);
            }
            return true;
        }

        // Single-shot actions run only on the initial press; repeats still report the key as
        // handled so it goes no further.
        Runnable once = null;
        if (WorkstationKeys.CONFIRM.m_90832_(key, scan) && design != null) {
            once = () -> use(design);
        } else if (WorkstationKeys.APPLY.m_90832_(key, scan) && design != null) {
            once = () -> star(design);
        } else if (WorkstationKeys.TOOL.m_90832_(key, scan)) {
            // The tool key flips between designs and rework.
            once = () -> page = page == Page.DESIGNS ? Page.REWORK : Page.DESIGNS;
        } else if (WorkstationKeys.NEXT.m_90832_(key, scan) && design != null) {
            once = this::openPrepare;
        } else if (WorkstationKeys.FOLIO.m_90832_(key, scan)) {
            once = bench::closeFolio;
        }
        if (once == null) {
            return false;
        }
        if (!repeat) {
            once.run();
        }
        return true;
    }

    /** Keys on the preparation page. */
    private boolean prepareKey(int key, int scan, boolean repeat) {
        // Rebuilds the shown list the same way preparePage does, so the cursor points at the same
        // rows.
        JewelryDesignRecipe design = current();
        if (design == null) {
            return false;
        }
        List<Candidate> shown = new ArrayList<>();
        for (Candidate c : candidates(design, fromStaging)) {
            if (gemChoice == null || gemChoice.equals(c.gem().gem())) {
                shown.add(c);
            }
        }

        if (WorkstationKeys.RAISE.m_90832_(key, scan)) {
            candidateCursor = Math.max(0, candidateCursor - 1);
            return true;
        }
        if (WorkstationKeys.LOWER.m_90832_(key, scan)) {
            // The lower bound stops at the last of at most six drawn rows.
            candidateCursor = Math.min(Math.max(0, Math.min(shown.size(), 6) - 1), candidateCursor + 1);
            return true;
        }
        Runnable once = null;
        // On a drawer row this reaches togglePreferred, which ignores staged stones.
        if (WorkstationKeys.APPLY.m_90832_(key, scan) && candidateCursor < shown.size()) {
            Candidate c = shown.get(candidateCursor);
            once = () -> togglePreferred(c);
        } else if (WorkstationKeys.CONFIRM.m_90832_(key, scan) || WorkstationKeys.NEXT.m_90832_(key, scan)) {
            once = () -> prepare(design);
        } else if (WorkstationKeys.TOOL.m_90832_(key, scan)) {
            once = () -> page = Page.DESIGNS;
        } else if (WorkstationKeys.FOLIO.m_90832_(key, scan)) {
            once = bench::closeFolio;
        }
        if (once == null) {
            return false;
        }
        if (!repeat) {
            once.run();
        }
        return true;
    }

    @Override
    public void onClosed() {
        // The search box is unfocused before the owner's callback runs.
        search.m_93692_(false);
        onClosed.run();
    }
}
