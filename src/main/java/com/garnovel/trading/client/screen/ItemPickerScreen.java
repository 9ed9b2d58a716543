/*
 * Shows a scrollable grid of item stacks in a centred panel and passes the chosen index to a
 * callback once confirm is pressed. Browse mode lists every registry item except field_8162, built
 * once and shared across instances, and narrows it with a category column and a search box. Choose
 * mode instead shows the given stacks with their overlays and an optional wrapped hint. refilter
 * rebuilds visible as indices into items, and drawing, clicks and scrolling all work through those
 * indices while selected stays an index into items. Layout comes from the screen size in init, so
 * init must run before rendering or input, and both picking and closing return to the parent.
 */
package com.garnovel.trading.client.screen;

import com.garnovel.trading.ItemClassification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_7923;

/**
 * Grid-based item chooser.
 * Two modes:
 * <ul>
 *   <li><b>{@link #browse}</b> — search box + categories on the full item registry,
 *       searchable by name and registry id.
 *   <li><b>{@link #choose}</b> — pick one of the provided stacks, with an optional hint text.
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class ItemPickerScreen extends class_437 {

    /**
     * Cells are 18 pixels square; stacks draw at a 1-pixel inset and cell backgrounds are 17
     * pixels wide, leaving a gap line.
     */
    private static final int CELL = 18;

    /**
     * Built by the first browse call and reused by every later screen; registryCategories is
     * derived from this list on the first category filter, which only browse mode can set.
     */
    private static List<class_1799> registryItems;
    private static Map<class_1792, String> registryCategories;

    private final class_437 parent;
    private final List<class_1799> items;
    private final boolean browse;
    private final class_2561 hint;
    private final class_2561 confirmLabel;
    private final IntConsumer onPick;
    /**
     * Indices into items that pass the current filters, in list order.
     */
    private final List<Integer> visible = new ArrayList<>();

    private class_342 search;
    private class_4185 confirm;
    /**
     * Index into ItemClassification.CATEGORIES; 0 turns the category filter off.
     */
    private int category;
    /**
     * Index into items rather than visible, or -1 for none; it is kept when refiltering hides that
     * item.
     */
    private int selected;
    /**
     * Topmost grid row shown, counted in rows of visible.
     */
    private int scroll;

    // Geometry, computed in init.
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int gridX;
    private int gridY;
    private int columns;
    private int rows;
    private int categoryStep;

    private ItemPickerScreen(class_437 parent, class_2561 title, List<class_1799> items, boolean browse,
            class_2561 hint, class_2561 confirmLabel, int selected, IntConsumer onPick) {
        super(title);
        this.parent = parent;
        this.items = items;
        this.browse = browse;
        this.hint = hint;
        this.confirmLabel = confirmLabel;
        this.selected = selected;
        this.onPick = onPick;
    }

    /** Full item registry with category/search filtering; picks resolve to the item. */
    public static ItemPickerScreen browse(class_437 parent, class_2561 title, class_1792 current,
            Consumer<class_1792> onPick) {
        if (registryItems == null) {
            registryItems = new ArrayList<>();
            for (class_1792 item : class_7923.field_41178) {
                if (item != class_1802.field_8162) {
                    registryItems.add(new class_1799(item));
                }
            }
        }
        List<class_1799> all = registryItems;
        int index = -1;
        // The loop never breaks early, so with duplicates the last match wins, and a null current
        // leaves index -1.
        for (int i = 0; current != null && i < all.size(); i++) {
            if (all.get(i).method_31574(current)) {
                index = i;
            }
        }
        // The callback maps the picked index back to an item through the same shared list.
        return new ItemPickerScreen(parent, title, all, true, null,
            class_2561.method_43471("screen.garnovel_trading.picker_confirm"), index,
            idx -> onPick.accept(all.get(idx).method_7909()));
    }

    public static ItemPickerScreen choose(class_437 parent, class_2561 title, List<class_1799> stacks,
            class_2561 hint, class_2561 confirmLabel, IntConsumer onPick) {
        // The first stack is preselected unless the list is empty.
        return new ItemPickerScreen(parent, title, stacks, false, hint, confirmLabel,
            stacks.isEmpty() ? -1 : 0, onPick);
    }

    @Override
    protected void method_25426() {
        // Example in browse mode on a 480-wide screen: panelWidth is min(560, 460) = 460, catWidth
        // is min(110, 115) = 110, and columns is (460 - 32 - 118) / 18 = 17.
        panelWidth = Math.min(browse ? 560 : 360, this.field_22789 - 20);
        int catWidth = browse ? Math.min(110, panelWidth / 4) : 0;
        // Choose mode reserves 9 pixels per hint line, wrapped to the same width that render uses.
        int headerRows = browse ? 50 : 34 + (hint == null ? 0 : this.field_22793.method_1728(hint, panelWidth - 24).size() * 9);
        columns = Math.max(1, (panelWidth - 32 - (browse ? catWidth + 8 : 0)) / CELL);
        // Choose mode sizes its panel to fit at least two rows of stacks, capped by the screen,
        // while browse caps at 360.
        int gridH = Math.max(2, (items.size() + columns - 1) / columns) * CELL;
        panelHeight = browse ? Math.min(360, this.field_22790 - 20)
            : Math.min(this.field_22790 - 20, headerRows + gridH + 40);
        left = (this.field_22789 - panelWidth) / 2;
        top = (this.field_22790 - panelHeight) / 2;
        gridX = left + 12 + (browse ? catWidth + 8 : 0);
        gridY = top + headerRows;
        // Rows fill the panel down to 36 pixels above its bottom, leaving room for the footer,
        // with at least one row on tiny screens.
        rows = Math.max(1, (top + panelHeight - 36 - gridY) / CELL);
        // Category rows are spaced 9 to 14 pixels; clicks divide by the same step so hit-testing
        // matches drawing.
        categoryStep = Math.max(9, Math.min(14, (top + panelHeight - 36 - (top + 28)) / ItemClassification.CATEGORIES.length));

        if (browse) {
            search = new class_342(this.field_22793, gridX, top + 26, columns * CELL, 18,
                class_2561.method_43471("screen.garnovel_trading.wish_search"));
            search.method_47404(class_2561.method_43471("screen.garnovel_trading.wish_search")
                .method_27692(class_124.field_1063));
            // Every edit refilters, which also resets scroll to the top.
            search.method_1863(text -> refilter());
            this.method_37063(search);
            this.method_48265(search);
        }

        int buttonY = top + panelHeight - 28;
        int buttonWidth = Math.min(90, (panelWidth - 40) / 4);
        // Confirm sits left of cancel, both placed from the panel's right edge with a 4-pixel gap.
        confirm = this.method_37063(class_4185.method_46430(confirmLabel, b -> this.pick())
            .method_46434(left + panelWidth - 12 - buttonWidth * 2 - 4, buttonY, buttonWidth, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_5244.field_24335, b -> this.method_25419())
            .method_46434(left + panelWidth - 12 - buttonWidth, buttonY, buttonWidth, 20).method_46431());

        refilter();
        if (selected >= 0) {
            // Centres the preselected item on the middle row; if it is filtered out, indexOf gives
            // -1 and the max clamps scroll to 0.
            scroll = Math.max(0, visible.indexOf(selected) / columns - rows / 2);
        }
    }

    private void refilter() {
        visible.clear();
        // In choose mode search is null, so only the category filter could apply.
        String query = search == null ? "" : search.method_1882().toLowerCase(Locale.ROOT).trim();
        String wanted = category == 0 ? null : ItemClassification.CATEGORIES[category];
        // The category map covers the whole registry and is built once on first use.
        if (wanted != null && registryCategories == null) {
            registryCategories = new HashMap<>();
            for (class_1799 stack : registryItems) {
                registryCategories.put(stack.method_7909(), ItemClassification.category(stack));
            }
        }
        for (int i = 0; i < this.items.size(); i++) {
            class_1799 stack = this.items.get(i);
            if (wanted != null && !wanted.equals(registryCategories.get(stack.method_7909()))) {
                continue;
            }
            // A stack passes if the query occurs in its lowercased display name or in its registry
            // id string, which is compared as is.
            if (!query.isEmpty()
                    && !stack.method_7964().getString().toLowerCase(Locale.ROOT).contains(query)
                    && !class_7923.field_41178.method_10221(stack.method_7909()).toString().contains(query)) {
                continue;
            }
            visible.add(i);
        }
        scroll = 0;
    }

    private void pick() {
        if (selected < 0) {
            return;
        }
        // The parent is restored before the callback runs, so a callback that opens another screen
        // is not undone afterwards.
        this.field_22787.method_1507(parent);
        onPick.accept(selected);
    }

    public class_437 parent() {
        return parent;
    }

    @Override
    public void method_25419() {
        // Escape and cancel return to the parent rather than closing all screens.
        this.field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while the picker is open.
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25420(g, mouseX, mouseY, partialTick);
        g.method_25296(left, top, left + panelWidth, top + panelHeight, 0xF02A1E1A, 0xF0181110);
        g.method_49601(left, top, panelWidth, panelHeight, 0xFF8A6A50);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        g.method_27535(this.field_22793, this.field_22785, left + 12, top + 10, 0xFFE4D1B5);
        if (hint != null) {
            g.method_51440(this.field_22793, hint, left + 12, top + 24, panelWidth - 24, 0xFFC7BBAA);
        }
        if (browse) {
            for (int i = 0; i < ItemClassification.CATEGORIES.length; i++) {
                int y = top + 30 + i * categoryStep;
                boolean hover = mouseX >= left + 10 && mouseX < gridX - 6 && mouseY >= y - 2 && mouseY < y - 2 + categoryStep;
                if (i == category) {
                    g.method_25294(left + 10, y - 2, gridX - 6, y - 2 + categoryStep, 0x60C9AD8C);
                }
                class_2561 label = class_2561.method_43471("category.garnovel_trading."
                    + ItemClassification.CATEGORIES[i].replace('/', '.'));
                g.method_25303(this.field_22793,
                    this.field_22793.method_27523(label.getString(), gridX - left - 22),
                    left + 14, y, i == category ? 0xFFFFD36A : hover ? 0xFFFFFFFF : 0xFFC7BBAA);
            }
        }

        // Scroll is clamped each frame because filtering or resizing can shrink the content; 40
        // visible stacks over 17 columns make 3 rows, so with 2 grid rows scroll tops out at 1.
        scroll = Math.max(0, Math.min(scroll, (visible.size() + columns - 1) / columns - rows));
        class_1799 hovered = null;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                // Grid slot number within visible, offset by the scrolled rows.
                int slot = (scroll + row) * columns + col;
                int x = gridX + col * CELL;
                int y = gridY + row * CELL;
                g.method_25294(x, y, x + CELL - 1, y + CELL - 1, 0xFF1E1513);
                if (slot < visible.size()) {
                    int idx = visible.get(slot);
                    class_1799 stack = items.get(idx);
                    if (idx == selected) {
                        MarketplaceScreen.highlight(g, x - 1, y - 1, CELL + 1, CELL + 1);
                    } else if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                        g.method_25294(x, y, x + CELL - 1, y + CELL - 1, 0x40_FFFFFF);
                    }
                    g.method_51427(stack, x + 1, y + 1);
                    // Counts and other overlays are drawn only in choose mode, since browse stacks
                    // are single fresh items.
                    if (!browse) {
                        g.method_51431(this.field_22793, stack, x + 1, y + 1);
                    }
                    if (mouseX >= x && mouseX < x + CELL && mouseY >= y && mouseY < y + CELL) {
                        hovered = stack;
                    }
                }
            }
        }
        // Scroll bar / empty state.
        int maxScroll = (visible.size() + columns - 1) / columns - rows;
        if (maxScroll > 0) {
            // Scroll thumb right of the grid.
            int scrollX = gridX + columns * CELL + 3;
            int track = rows * CELL;
            // The thumb length is the track scaled by the visible fraction of rows, at least 10
            // pixels; 4 rows (track 72) with maxScroll 4 give 72 * 4 / 8 = 36.
            int thumb = Math.max(10, track * rows / (maxScroll + rows));
            // The thumb moves over the leftover track; with scroll 2 of 4 it sits (72 - 36) * 2 /
            // 4 = 18 pixels down.
            int thumbY = gridY + (track - thumb) * scroll / Math.max(1, maxScroll);
            g.method_25294(scrollX, gridY, scrollX + 3, gridY + track, 0xFF1E1513);
            g.method_25294(scrollX, thumbY, scrollX + 3, thumbY + thumb, 0xFFC9AD8C);
        }
        if (visible.isEmpty()) {
            g.method_27535(this.field_22793, class_2561.method_43471("screen.garnovel_trading.picker_none"),
                gridX + 4, gridY + 5, 0xFF9C948B);
        }
        // Confirm row: selected preview.
        int footerY = top + panelHeight - 26;
        if (selected >= 0) {
            class_1799 stack = items.get(selected);
            g.method_51427(stack, left + 12, footerY);
            // The name is cut to end before the confirm button.
            int labelMax = confirm.method_46426() - left - 40;
            g.method_25303(this.field_22793, this.field_22793.method_27523(stack.method_7964().getString(), labelMax),
                left + 32, footerY + 4, 0xFFFFFFFF);
        }
        // Confirm is active only while something is selected, and this is refreshed every frame.
        confirm.field_22763 = selected >= 0;
        if (hovered != null) {
            g.method_51446(this.field_22793, hovered, mouseX, mouseY);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets such as the search box and buttons get the click first.
        if (super.method_25402(mouseX, mouseY, button)) {
            return true;
        }
        // Category column.
        if (browse && mouseX >= left + 10 && mouseX < gridX - 6 && mouseY >= top + 28) {
            // Category bands start 28 below the panel top, matching the highlight drawn two pixels
            // above each label at top + 30.
            int i = ((int) mouseY - (top + 28)) / categoryStep;
            // Clicks below the last category fall through to the grid test.
            if (i < ItemClassification.CATEGORIES.length) {
                category = i;
                refilter();
                return true;
            }
        }
        int col = ((int) mouseX - gridX) / CELL;
        int row = ((int) mouseY - gridY) / CELL;
        // Negative offsets are rejected by coordinate because integer division rounds toward zero
        // and would map them to row or column 0.
        if (mouseX < gridX || mouseY < gridY || col >= columns || row >= rows) {
            return false;
        }
        int slot = (scroll + row) * columns + col;
        if (slot >= visible.size()) {
            return false;
        }
        // The item index is stored instead of the grid slot, so the selection holds through
        // scrolling and refiltering.
        selected = visible.get(slot);
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel event moves exactly one row whatever its amount; a sideways one moves none.
        scroll = Math.max(0, scroll + (verticalAmount < 0 ? 1 : verticalAmount > 0 ? -1 : 0));
        // The event is always consumed, and scrolling past the end is clamped at the next render.
        return true;
    }
}
