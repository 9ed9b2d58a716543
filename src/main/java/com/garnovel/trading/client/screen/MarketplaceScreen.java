/*
 * Client marketplace screen that shows one server snapshot across six tabs: shop, own listings,
 * listing or gifting from the inventory, history, earnings and wishes. switchTab clears the
 * widgets and reruns method_25426, which lays out the panel and builds only the current tab's
 * widgets. method_25394 redraws the chosen tab every frame and also sets each action button's
 * flags from the current selection and price fields. Clicks select rows or slots, and every trade
 * action goes to the server as a MarketAction through ClientPlayNetworking. The snapshot in data
 * changes only when update swaps in a new one, which also prunes selections that no longer exist.
 */
package com.garnovel.trading.client.screen;

import com.garnovel.trading.CurrencyService;
import com.garnovel.trading.InventoryBridge;
import com.garnovel.trading.ItemClassification;
import com.garnovel.trading.MarketState;
import com.garnovel.trading.network.TradingPayloads;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7919;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class MarketplaceScreen extends class_437 {
    /**
     * Coin ids used only for icons; drawCoin draws them only when the item registry contains them,
     * so without those items the price icons are left blank and only the numbers show.
     */
    private static final class_2960 BRONZE_COIN = class_2960.method_60655("numismatic-overhaul", "bronze_coin");
    private static final class_2960 SILVER_COIN = class_2960.method_60655("numismatic-overhaul", "silver_coin");
    private static final class_2960 GOLD_COIN = class_2960.method_60655("numismatic-overhaul", "gold_coin");
    /**
     * Upper bounds for the sidebar and detail column; method_25426 may shrink both when the panel
     * is narrow.
     */
    private static final int MAX_CATEGORY_WIDTH = 126;
    private static final int MAX_DETAIL_WIDTH = 218;
    /**
     * Tabs 0 to 3 follow the order of the tabs array in method_25426 (shop, my listings, list
     * item, history); earnings and wishes get their own buttons and these two indices.
     */
    private static final int TAB_EARNINGS = 4;
    private static final int TAB_WISHES = 5;
    /**
     * Shared by the wish rows and the history or earnings rows; it formats epoch-millisecond times
     * in the system time zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(ZoneId.systemDefault());

    /**
     * Replaced only by update; every render and click reads lists from whatever snapshot is
     * current.
     */
    private TradingPayloads.MarketSnapshot data;
    private int tab;
    /**
     * Index into ItemClassification.CATEGORIES; index 0 matches every listing in matchesCategory,
     * and the value is ignored while a folder is selected.
     */
    private int category;
    private int listScroll;
    private int inventoryScroll;
    /**
     * Either 0 or 1, toggled by sourceButton; inventorySlots keeps only slots whose source equals
     * it.
     */
    private int inventorySource;
    /**
     * Held as an id rather than a view so it can be looked up again in each new snapshot.
     */
    private UUID selectedListing;
    private InventoryBridge.SlotView selectedSlot;
    private class_342 search;
    private class_342 count;
    private class_342 bronze;
    private class_342 silver;
    private class_342 gold;
    private class_4185 sourceButton;
    private class_4185 buyButton;
    private class_4185 cancelButton;
    private class_4185 broadcastButton;
    private class_4185 updatePriceButton;
    private class_4185 listButton;
    private class_4185 earningsTab;
    private class_4185 claimButton;
    private class_342 playerName;
    private class_4185 giftButton;
    // Wish tab state.
    private UUID selectedWish;
    private class_4185 fulfilButton;
    private class_4185 unwishButton;
    private class_4185 postWishButton;
    private class_1792 wishItem;
    /**
     * Rarity bounds for the wish composer as indices into ItemClassification.RARITIES, where -1
     * means any rarity.
     */
    private int wishMin = -1;
    private int wishMax = -1;
    private boolean wishPersistent;
    /**
     * Player name from the opening snapshot, copied into playerName when the list tab builds that
     * field.
     */
    private String pendingTarget = "";
    /**
     * Kept parallel to categoryCodes: entry k of one describes entry k of the other.
     */
    private final List<class_4185> categoryButtons = new ArrayList<>();

    /**
     * Where addPriceFields placed the three price fields, so renderCoinInputs can draw the coin
     * icons beside them.
     */
    private int priceX;
    private int priceY;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int categoryWidth;
    /**
     * How many category rows fit in the sidebar; categoryVisible counts rows not hidden in closed
     * folders, and categoryScroll is the first shown row.
     */
    private int categoryRows;
    private int categoryScroll;
    private int categoryVisible;
    // Category indices grouped under collapsible folders in the sidebar; a
    // folder button heads each group. Other categories are listed directly.
    private static final int[][] FOLDERS = {{4, 5, 6, 7}, {8, 9, 10}, {11, 12, 13}};
    /**
     * Static, so whether each folder is open is shared by every instance and kept when a new
     * screen is opened in the same run.
     */
    private static final boolean[] openFolders = new boolean[FOLDERS.length];
    /**
     * Index into FOLDERS whose categories filter the listings, or -1 when a single category is
     * selected.
     */
    private int folder = -1;
    /**
     * A folder header stores -f-1 (folder 0 gives -1, folder 2 gives -3) and a category row stores
     * its index, so a negative code always marks a header.
     */
    private final List<Integer> categoryCodes = new ArrayList<>();
    /**
     * Row pitch of the category sidebar, also reused as the 20 px cell pitch of the inventory
     * grid.
     */
    private static final int CATEGORY_STEP = 20;
    private int detailWidth;
    /**
     * Horizontal distance between the bronze, silver and gold fields, set by addPriceFields.
     */
    private int priceStep;

    /**
     * A snapshot that names a target opens straight on the list tab (2), keeping the name for the
     * player name field.
     */
    public MarketplaceScreen(TradingPayloads.MarketSnapshot data) {
        super(class_2561.method_43471("screen.garnovel_trading.market"));
        this.data = data;
        if (!data.target().isEmpty()) {
            this.tab = 2;
            this.pendingTarget = data.target();
        }
    }

    /**
     * Drops selections whose listing or wish no longer exists, so the detail panel and action
     * buttons never point at something gone, and gives the selected slot its new stack. A target
     * in the snapshot overwrites the name field only once that field has been built.
     */
    public void update(TradingPayloads.MarketSnapshot replacement) {
        this.data = replacement;
        if (this.selectedSlot != null) {
            // Matched by source and index because the new snapshot carries new slot views; the
            // selection becomes null when that slot is gone.
            this.selectedSlot = replacement.inventory().stream().filter(slot -> slot.source() == this.selectedSlot.source()
                    && slot.index() == this.selectedSlot.index()).findFirst().orElse(null);
        }
        if (this.selectedListing != null
                && replacement.listings().stream().noneMatch(value -> value.id().equals(this.selectedListing))) {
            this.selectedListing = null;
        }
        // Refreshes the earnings tab's label and tooltip, which depend on the new pending
        // earnings.
        this.updateEarningsTab();
        if (this.selectedWish != null
                && replacement.wishes().stream().noneMatch(value -> value.id().equals(this.selectedWish))) {
            this.selectedWish = null;
        }
        if (!replacement.target().isEmpty() && this.playerName != null) {
            this.playerName.method_1852(replacement.target());
        }
    }

    @Override
    protected void method_25426() {
        // With a 1000 by 600 window the panel is 960 by 580 at left 20, top 10; the sidebar is
        // then min(126, 920 / 4) = 126 wide and the detail column min(218, 306) = 218.
        this.panelWidth = Math.min(960, this.field_22789 - 20);
        this.panelHeight = Math.min(580, this.field_22790 - 20);
        this.left = (this.field_22789 - this.panelWidth) / 2;
        this.top = (this.field_22790 - this.panelHeight) / 2;
        this.categoryWidth = Math.max(84, Math.min(MAX_CATEGORY_WIDTH, (this.panelWidth - 40) / 4));
        this.detailWidth = Math.max(130, Math.min(MAX_DETAIL_WIDTH, (this.panelWidth - 40) / 3));
        int minimumListingWidth = 120;
        // Columns plus a 120 px listing area and 46 px of gaps must fit. With a 400 px window:
        // panel 380, sidebar 85, detail 130, overflow 1; the detail column is already at its 130
        // minimum, so the sidebar drops to 84.
        int overflow = this.categoryWidth + this.detailWidth + minimumListingWidth + 46 - this.panelWidth;
        if (overflow > 0) {
            int detailReduction = Math.min(overflow, this.detailWidth - 130);
            this.detailWidth -= detailReduction;
            overflow -= detailReduction;
            this.categoryWidth = Math.max(84, this.categoryWidth - overflow);
        }
        // With a 580 px panel, (580 - 100) / 20 gives 24 sidebar rows.
        this.categoryRows = Math.max(1, (this.panelHeight - 100) / CATEGORY_STEP);

        int tabY = this.top + 30;
        // Six equal tab buttons share the width, at most 108 each: a 960 px panel gives (960 - 78)
        // / 6 = 147, capped to 108.
        int tabWidth = Math.max(30, Math.min(108, (this.panelWidth - 78) / 6));
        String[] tabs = {
            "screen.garnovel_trading.shop",
            "screen.garnovel_trading.my_listings",
            "screen.garnovel_trading.list_item",
            "screen.garnovel_trading.history"
        };
        for (int i = 0; i < tabs.length; i++) {
            this.method_37063(this.tabButton(tabs[i], this.left + 16 + i * (tabWidth + 4), tabY, tabWidth, i));
        }
        // Built here rather than by tabButton because its label and tooltip come from
        // updateEarningsTab, which must run after this field is set or it returns without doing
        // anything.
        this.earningsTab = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> this.switchTab(TAB_EARNINGS))
                .method_46434(this.left + 16 + 4 * (tabWidth + 4), tabY, tabWidth, 20).method_46431());
        this.updateEarningsTab();
        this.method_37063(this.tabButton("screen.garnovel_trading.wishes",
                this.left + 16 + 5 * (tabWidth + 4), tabY, tabWidth, TAB_WISHES));
        // Asks the server for a fresh snapshot; nothing changes locally until update receives it.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("\u21bb"),
                        button -> send(new TradingPayloads.MarketAction("refresh", nil(), 0, 0, 0, 0)))
                .method_46434(this.left + this.panelWidth - 38, tabY, 22, 20).method_46431());

        // Tabs 0 and 1 share the shop widgets; tab 3 (history) gets no widgets beyond the tab row.
        if (this.tab < 2) {
            this.initShopWidgets();
        } else if (this.tab == 2) {
            this.initListingWidgets();
        } else if (this.tab == TAB_WISHES) {
            this.initWishWidgets();
        } else if (this.tab == TAB_EARNINGS) {
            this.claimButton = this.method_37063(class_4185.method_46430(
                            class_2561.method_43471("screen.garnovel_trading.claim_all"),
                            button -> send(new TradingPayloads.MarketAction("claim", nil(), 0, 0, 0, 0)))
                    .method_46434(this.detailX(), this.top + 150, this.detailWidth - 20, 20).method_46431());
        }
    }

    /**
     * With pending earnings the label is the pending key, fitted to the button and then styled,
     * and the tooltip shows the entry count and formatted total; otherwise the tooltip repeats the
     * full label, which fit may have cut short.
     */
    private void updateEarningsTab() {
        if (this.earningsTab == null) return;
        boolean waiting = !this.data.earnings().isEmpty();
        class_2561 full = class_2561.method_43471(waiting
                ? "screen.garnovel_trading.earnings_pending" : "screen.garnovel_trading.earnings");
        this.earningsTab.method_25355(waiting
                ? fit(full, this.earningsTab.method_25368() - 8).method_27692(class_124.field_1065)
                : fit(full, this.earningsTab.method_25368() - 8));
        this.earningsTab.method_47400(class_7919.method_47407(waiting
                ? class_2561.method_43469("screen.garnovel_trading.earnings_tooltip",
                        this.data.earnings().size(), CurrencyService.format(this.data.earningsTotal()))
                : full));
    }

    private void initShopWidgets() {
        // Both lists are rebuilt from scratch because this method runs again after every
        // switchTab.
        this.categoryButtons.clear();
        this.categoryCodes.clear();
        for (int i = 0; i < ItemClassification.CATEGORIES.length; i++) {
            int index = i;
            int inFolder = folderOf(i);
            // A folder's header button is added just before its first member, so each header sits
            // directly above its categories.
            if (inFolder >= 0 && FOLDERS[inFolder][0] == i) {
                this.categoryCodes.add(-inFolder - 1);
                this.categoryButtons.add(this.method_37063(class_4185.method_46430(class_2561.method_43473(),
                                button -> this.toggleFolder(inFolder))
                        .method_46434(this.left + 14, this.top + 86, this.categoryWidth, 16)
                        .method_46436(class_7919.method_47407(class_2561.method_43470(splitName(i)[0]))).method_46431()));
            }
            // Folder members are indented 10 px and narrowed by the same amount.
            int indent = inFolder >= 0 ? 10 : 0;
            this.categoryCodes.add(i);
            this.categoryButtons.add(this.method_37063(class_4185.method_46430(class_2561.method_43473(),
                            button -> this.selectCategory(index))
                    .method_46434(this.left + 14 + indent, this.top + 86, this.categoryWidth - indent, 16)
                    .method_46436(class_7919.method_47407(this.categoryText(i))).method_46431()));
        }
        // Labels are set first; then the layout, which scrolls the selected row into view.
        this.refreshCategoryButtons();
        this.layoutCategories(true);

        int listingLeft = this.listingLeft();
        int tableRight = this.tableRight();
        // The search box spans the listing column but never falls below 100 px.
        this.search = new class_342(this.field_22793, listingLeft, this.top + 58, Math.max(100, tableRight - listingLeft), 20,
                class_2561.method_43471("screen.garnovel_trading.search"));
        this.search.method_47404(class_2561.method_43471("screen.garnovel_trading.search"));
        this.method_37063(this.search);

        int detailX = this.detailX();
        this.count = this.numericField(detailX, this.top + 108, 64,
                "screen.garnovel_trading.quantity", "1");
        this.addPriceFields(detailX, this.top + 134);
        this.buyButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.garnovel_trading.buy"),
                        button -> this.buy())
                .method_46434(detailX, this.top + 162, this.detailWidth - 20, 20).method_46431());
        this.cancelButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.cancel_listing"),
                        button -> this.listingAction("cancel", 0))
                .method_46434(detailX, this.top + 188, this.detailWidth - 20, 20).method_46431());
        this.broadcastButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.broadcast"),
                        button -> this.listingAction("broadcast", 0))
                .method_46434(detailX, this.top + 214, this.detailWidth - 20, 20).method_46431());
        this.updatePriceButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.update_price"),
                        button -> this.listingAction("price", this.priceValue()))
                .method_46434(detailX, this.top + 240, this.detailWidth - 20, 20).method_46431());
    }

    private void initListingWidgets() {
        this.sourceButton = this.method_37063(class_4185.method_46430(this.sourceText(), button -> {
                // Switching source clears the selected slot and scroll, because slot indices
                // belong to the other source.
                this.inventorySource = this.inventorySource == 0 ? 1 : 0;
                button.method_25355(this.sourceText());
                this.selectedSlot = null;
                this.inventoryScroll = 0;
            }).method_46434(this.left + 18, this.top + 60, 170, 20).method_46431());
        int detailX = this.detailX();
        this.count = this.numericField(detailX, this.top + 104, 64,
                "screen.garnovel_trading.quantity", "1");
        this.addPriceFields(detailX, this.top + 132);
        this.listButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.confirm_listing"), button -> this.listSelected())
                .method_46434(detailX, this.top + 160, this.detailWidth - 20, 20).method_46431());
        this.playerName = new class_342(this.field_22793, detailX, this.top + 186,
                this.detailWidth - 20, 20, class_2561.method_43471("screen.garnovel_trading.player_name"));
        this.playerName.method_1880(16);
        // Accepts only up to 16 letters, digits and underscores.
        this.playerName.method_1890(value -> value.matches("[A-Za-z0-9_]{0,16}"));
        this.playerName.method_47404(class_2561.method_43471("screen.garnovel_trading.player_name")
                .method_27692(class_124.field_1063));
        // Prefills the target from the opening snapshot, if there was one.
        this.playerName.method_1852(this.pendingTarget);
        this.method_37063(this.playerName);
        this.giftButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.gift"), button -> this.giftSelected())
                .method_46434(detailX, this.top + 210, this.detailWidth - 20, 20).method_46431());
    }

    private void initWishWidgets() {
        int detailX = this.detailX();
        int w = this.detailWidth - 20;
        // Two buttons share a row with a 4 px gap; with a 218 px detail column w is 198 and each
        // half 97.
        int half = (w - 4) / 2;
        // Fulfil (someone else's wish) and cancel (own wish) share one spot.
        this.fulfilButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.wish_fulfil"), button -> this.fulfilSelected())
                .method_46434(detailX, this.top + 132, w, 20)
                .method_46436(class_7919.method_47407(class_2561.method_43471("screen.garnovel_trading.wish_pick_one")))
                .method_46431());
        this.unwishButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.wish_cancel"), button -> {
                            if (this.selectedWish != null) {
                                send(new TradingPayloads.MarketAction("unwish", this.selectedWish, 0, 0, 0, 0));
                            }
                        })
                .method_46434(detailX, this.top + 132, w, 20).method_46431());
        // Composer for a new wish.
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.picker_choose"),
                        button -> this.field_22787.method_1507(ItemPickerScreen.browse(this,
                                class_2561.method_43471("screen.garnovel_trading.picker_title_wish"),
                                this.wishItem, item -> this.wishItem = item)))
                .method_46434(detailX, this.top + 176, w, 20).method_46431());
        // Shifted 40 px right to leave room for the quantity label that renderWishes draws at
        // detailX + 2.
        this.count = this.numericField(detailX + 40, this.top + 230, 50,
                "screen.garnovel_trading.quantity", "1");
        // Minimum and maximum rarity; each click cycles to the next rarity, then back to any.
        this.method_37063(class_4185.method_46430(this.rarityBound(true), button -> {
                    // nextRarity steps through the rarities and wraps to -1 after the last, which
                    // shows as any.
                    this.wishMin = nextRarity(this.wishMin);
                    button.method_25355(this.rarityBound(true));
                })
                .method_46434(detailX, this.top + 254, half, 20)
                .method_46436(class_7919.method_47407(
                        class_2561.method_43471("screen.garnovel_trading.wish_rarity_min_help"))).method_46431());
        this.method_37063(class_4185.method_46430(this.rarityBound(false), button -> {
                    this.wishMax = nextRarity(this.wishMax);
                    button.method_25355(this.rarityBound(false));
                })
                .method_46434(detailX + half + 4, this.top + 254, half, 20)
                .method_46436(class_7919.method_47407(
                        class_2561.method_43471("screen.garnovel_trading.wish_rarity_max_help"))).method_46431());
        // The same three price fields as the other tabs; here their total is the reward offered
        // for the wish.
        this.addPriceFields(detailX, this.top + 278);
        this.method_37063(class_4185.method_46430(this.persistentLabel(), button -> {
            // Only flips the flag sent with postWish and relabels the button.
            this.wishPersistent = !this.wishPersistent;
            button.method_25355(this.persistentLabel());
        }).method_46434(detailX, this.top + 302, half, 20)
                .method_46436(class_7919.method_47407(
                        class_2561.method_43471("screen.garnovel_trading.wish_persistent_help"))).method_46431());
        this.postWishButton = this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.garnovel_trading.wish_post"), button -> this.postWish())
                .method_46434(detailX + half + 4, this.top + 302, half, 20).method_46431());
    }

    private static int nextRarity(int index) {
        // With three rarities, clicks cycle -1, 0, 1, 2, then back to -1.
        return index + 1 >= ItemClassification.RARITIES.size() ? -1 : index + 1;
    }

    private static class_2561 rarityName(int index) {
        if (index < 0) return class_2561.method_43471("screen.garnovel_trading.rarity_any");
        // The key uses the lower-cased code, and the code with its first letter upper-cased is
        // passed too: "RARE" gives key suffix "rare" and "Rare".
        String code = ItemClassification.RARITIES.get(index).toLowerCase(Locale.ROOT);
        return class_2561.method_48321("rarity.garnovel_affixes." + code,
                Character.toUpperCase(code.charAt(0)) + code.substring(1));
    }

    // Labels for the composer toggles, and one line for synced wishes.
    private class_2561 rarityBound(boolean min) {
        return class_2561.method_43469(min ? "screen.garnovel_trading.rarity_min"
                        : "screen.garnovel_trading.rarity_max",
                rarityName(min ? this.wishMin : this.wishMax));
    }

    private static class_2561 rarityRange(TradingPayloads.WishView wish) {
        // Collapses to a single any only when both bounds are unset; with one bound set, the other
        // side still prints as any.
        if (wish.minRarity() < 0 && wish.maxRarity() < 0) return rarityName(-1);
        return class_2561.method_43469("screen.garnovel_trading.rarity_range",
                rarityName(wish.minRarity()), rarityName(wish.maxRarity()));
    }

    private class_2561 persistentLabel() {
        return class_2561.method_43471(this.wishPersistent ? "screen.garnovel_trading.wish_persistent_on"
                : "screen.garnovel_trading.wish_persistent_off");
    }

    private TradingPayloads.WishView selectedWishView() {
        return this.selectedWish == null ? null : this.data.wishes().stream()
                .filter(w -> w.id().equals(this.selectedWish)).findFirst().orElse(null);
    }

    // Inventory slots whose stack would fulfil the wish.
    private List<InventoryBridge.SlotView> wishCandidates(TradingPayloads.WishView wish) {
        // Each slot of the snapshot's inventory is tested by ItemClassification.wishAccepts
        // against the wish's item and rarity bounds.
        return this.data.inventory().stream()
                .filter(slot -> ItemClassification.wishAccepts(slot.stack(), wish.item().method_7909(),
                        wish.minRarity(), wish.maxRarity()))
                .toList();
    }

    private void fulfilSelected() {
        TradingPayloads.WishView wish = this.selectedWishView();
        if (wish == null) return;
        // Sorted by ascending rarityIndex so the lowest rarities come first in the picker.
        List<InventoryBridge.SlotView> candidates = this.wishCandidates(wish).stream()
                .sorted(Comparator.comparingInt(slot -> ItemClassification.rarityIndex(slot.stack())))
                .toList();
        // The id and candidate list are captured now, so the picker's index i refers to this list
        // even if a newer snapshot arrives meanwhile.
        UUID id = wish.id();
        this.field_22787.method_1507(ItemPickerScreen.choose(this,
                class_2561.method_43471("screen.garnovel_trading.picker_title_fulfil"),
                candidates.stream().map(InventoryBridge.SlotView::stack).toList(),
                wish.count() > 1
                        ? class_2561.method_43469("screen.garnovel_trading.picker_fulfil_hint", wish.count())
                        : class_2561.method_43471("screen.garnovel_trading.picker_fulfil_hint_one"),
                class_2561.method_43471("screen.garnovel_trading.picker_submit"),
                i -> send(new TradingPayloads.MarketAction("fulfil", id,
                        candidates.get(i).source(), candidates.get(i).index(), 0, 0))));
    }

    private void postWish() {
        // Needs a chosen item and a positive reward; otherwise the click does nothing.
        if (this.wishItem == null || this.priceValue() <= 0L) return;
        // The quantity is clamped to 1..999: blank or unparseable gives 1, "0" gives 1 and "5000"
        // gives 999.
        int amount = Math.max(1, Math.min(999, parseInt(this.count.method_1882(), 1)));
        send(new TradingPayloads.MarketAction("wish", nil(),
                this.wishMin, this.wishMax, amount, this.priceValue(),
                class_7923.field_41178.method_10221(this.wishItem).toString(),
                this.wishPersistent));
    }

    private class_342 numericField(int x, int y, int width, String label, String initial) {
        class_342 field = new class_342(this.field_22793, x, y, width, 20, class_2561.method_43471(label));
        // Allows an empty field or up to 12 digits, so signs and letters never enter; the parse
        // helpers fall back when the text can't be read.
        field.method_1890(value -> value.isBlank() || value.matches("[0-9]{0,12}"));
        field.method_1852(initial);
        this.method_37063(field);
        return field;
    }

    private void addPriceFields(int x, int y) {
        this.priceX = x;
        this.priceY = y;
        // With a 218 px detail column the step is max(34, 198 / 3) = 66 and each field 44 wide, at
        // x + 18, x + 84 and x + 150; the 18 px gap holds the coin icon.
        this.priceStep = Math.max(34, (this.detailWidth - 20) / 3);
        int fieldWidth = Math.max(14, this.priceStep - 22);
        this.bronze = this.numericField(x + 18, y, fieldWidth, "screen.garnovel_trading.bronze", "0");
        this.silver = this.numericField(x + this.priceStep + 18, y, fieldWidth, "screen.garnovel_trading.silver", "0");
        this.gold = this.numericField(x + this.priceStep * 2 + 18, y, fieldWidth, "screen.garnovel_trading.gold", "0");
    }

    /**
     * Scroll positions, the selected listing and the selected slot are reset; method_37067 then
     * method_25426 rebuild the widgets for the new tab.
     */
    private void switchTab(int newTab) {
        this.tab = newTab;
        this.listScroll = 0;
        this.inventoryScroll = 0;
        this.selectedListing = null;
        this.selectedSlot = null;
        this.method_37067();
        this.method_25426();
    }

    private static int folderOf(int index) {
        // Linear search of FOLDERS; returns the folder holding the category, or -1 when it is in
        // none.
        for (int f = 0; f < FOLDERS.length; f++) {
            for (int i : FOLDERS[f]) {
                if (i == index) return f;
            }
        }
        return -1;
    }

    // Outline drawn above rendered items, used to mark a selected slot.
    static void highlight(class_332 context, int x, int y, int width, int height) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
        context.method_49601(x, y, width, height, 0xFFFFC857);
        context.method_51448().method_22909();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Fills the whole window with a vertical gradient; method_25394 calls this itself before
        // drawing the panel.
        context.method_25296(0, 0, this.field_22789, this.field_22790, 0xD017100E, 0xEE0F0A09);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        context.method_25294(this.left + 7, this.top + 8, this.left + this.panelWidth + 9,
                this.top + this.panelHeight + 10, 0x86000000);
        context.method_25296(this.left, this.top, this.left + this.panelWidth, this.top + this.panelHeight,
                0xFF4A342B, 0xFF251A17);
        context.method_49601(this.left, this.top, this.panelWidth, this.panelHeight, 0xFF17100E);
        context.method_49601(this.left + 2, this.top + 2, this.panelWidth - 4, this.panelHeight - 4, 0xFF9A735B);
        context.method_25296(this.left + 4, this.top + 4, this.left + this.panelWidth - 4, this.top + 24, 0xFF3A2922, 0xFF261B18);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.top + 9, 0xFFE4D1B5);
        // The balance is right-aligned 12 px inside the panel's top bar.
        class_2561 balance = class_2561.method_43469("screen.garnovel_trading.balance",
                CurrencyService.format(this.data.balance()));
        context.method_27535(this.field_22793, balance,
                this.left + this.panelWidth - 12 - this.field_22793.method_27525(balance), this.top + 10, 0xFFFFD36A);

        // Tabs 0 and 1 show listings, 2 the inventory, 5 the wishes, and 3 and 4 the history or
        // earnings entries.
        if (this.tab < 2) {
            this.renderListings(context, mouseX, mouseY);
        } else if (this.tab == 2) {
            this.renderInventory(context, mouseX, mouseY);
        } else if (this.tab == TAB_WISHES) {
            this.renderWishes(context);
        } else {
            this.renderEntries(context, this.tab == TAB_EARNINGS ? this.data.earnings() : this.data.history());
        }
        // The widgets alone, since the parent's render would draw the background again over the panel.
        for (class_364 child : this.method_25396()) if (child instanceof class_4068 widget) widget.method_25394(context, mouseX, mouseY, delta);
        // Coin icons and tooltips come after the widgets so they are painted over them.
        this.renderCoinInputs(context);
        this.renderTooltip(context, mouseX, mouseY);
    }

    private void renderListings(class_332 context, int mouseX, int mouseY) {
        context.method_25296(this.left + 10, this.top + 82, this.left + 18 + this.categoryWidth, this.top + this.panelHeight - 12, 0xFF3A2922, 0xFF261B18);
        context.method_49601(this.left + 10, this.top + 82, this.categoryWidth + 8, this.panelHeight - 94, 0xFF6D5142);
        // Only drawn when rows overflow. With 5 rows and 8 visible entries the track is 96 px, the
        // thumb max(14, 96 * 5 / 8) = 60, and scroll 2 of a maximum 3 puts the thumb at y + 24.
        if (this.categoryVisible > this.categoryRows) {
            int x = this.left + 15 + this.categoryWidth;
            int y = this.top + 86;
            int h = this.categoryRows * CATEGORY_STEP - 4;
            context.method_25294(x, y, x + 2, y + h, 0xFF17100E);
            int thumb = Math.max(14, h * this.categoryRows / this.categoryVisible);
            int thumbY = y + (h - thumb) * this.categoryScroll / (this.categoryVisible - this.categoryRows);
            context.method_25296(x, thumbY, x + 2, thumbY + thumb, 0xFFC9AD8C, 0xFF795846);
        }

        List<TradingPayloads.ListingView> filtered = this.filteredListings();
        // Each row is 42 px; a 580 px panel fits (580 - 104) / 42 = 11 rows.
        int rows = Math.max(1, (this.panelHeight - 104) / 42);
        // Clamps the scroll set by the mouse wheel so the last page stays full: 20 listings and 11
        // rows allow offsets 0..9.
        this.listScroll = Math.max(0, Math.min(this.listScroll, Math.max(0, filtered.size() - rows)));
        int listingLeft = this.listingLeft();
        int tableRight = this.tableRight();
        for (int row = 0; row < rows && this.listScroll + row < filtered.size(); row++) {
            TradingPayloads.ListingView listing = filtered.get(this.listScroll + row);
            int y = this.top + 86 + row * 42;
            boolean selected = listing.id().equals(this.selectedListing);
            context.method_25296(listingLeft, y, tableRight, y + 38,
                    selected ? 0xFF4A342B : row % 2 == 0 ? 0xFF3A2922 : 0xFF2F211C,
                    selected ? 0xFF2F211C : 0xFF1E1513);
            context.method_49601(listingLeft, y, tableRight - listingLeft, 38, selected ? 0xFFC9AD8C : 0xFF6D5142);
            context.method_51427(listing.item(), listingLeft + 7, y + 10);
            context.method_51431(this.field_22793, listing.item(), listingLeft + 7, y + 10);
            int rowWidth = tableRight - listingLeft;
            // The name is cut to leave 190 px for the price, and the owner line below to leave 74
            // px for the count.
            String name = this.field_22793.method_27523(listing.item().method_7964().getString(), Math.max(20, rowWidth - 190));
            context.method_25303(this.field_22793, name, listingLeft + 31, y + 5, 0xFFF2E7D7);
            // A listing with a buyer adds the only-for note naming that player.
            String forWhom = listing.buyer().isEmpty() ? "" : " · "
                    + class_2561.method_43469("screen.garnovel_trading.only_for", listing.buyer()).getString();
            String owner = this.field_22793.method_27523(listing.ownerName() + " · " + this.categoryName(listing.category()) + forWhom,
                    Math.max(20, rowWidth - 74));
            context.method_25303(this.field_22793, owner, listingLeft + 31, y + 22, 0xFF9C948B);
            // The price is skipped in rows narrower than 210 px, where it would overlap the text.
            if (rowWidth >= 210) {
                this.drawPrice(context, listing.unitPrice(), tableRight - 170, y + 3);
            }
            context.method_25303(this.field_22793, "x" + listing.item().method_7947(), tableRight - 39, y + 23, 0xFFE5E5E5);
        }
        this.drawListScrollbar(context, filtered.size(), rows);

        TradingPayloads.ListingView selected = this.selected();
        // Own listings are recognised by comparing the owner with the snapshot's viewer.
        boolean own = selected != null && selected.owner().equals(this.data.viewer());
        int detailX = this.detailX();
        context.method_25296(detailX - 6, this.top + 56, this.left + this.panelWidth - 14, this.top + 280, 0xFF3A2922, 0xFF261B18);
        context.method_49601(detailX - 6, this.top + 56, this.detailWidth - 8, 224, 0xFF6D5142);
        if (selected != null) {
            context.method_51427(selected.item(), detailX + 7, this.top + 70);
            context.method_25303(this.field_22793, this.field_22793.method_27523(selected.item().method_7964().getString(), Math.max(30, this.detailWidth - 60)), detailX + 31, this.top + 67, 0xFFFFFFFF);
            context.method_25303(this.field_22793, selected.ownerName(), detailX + 31, this.top + 82, 0xFFB8AA98);
            // While no price field has focus, the fields are reset to the selected listing's unit
            // price every frame; typed values last only while one of them is focused.
            if (!this.priceFocused()) {
                this.setPriceFields(selected.unitPrice());
            }
        } else {
            context.method_51440(this.field_22793, class_2561.method_43471(this.tab == 1
                            ? "screen.garnovel_trading.help_my_listings" : "screen.garnovel_trading.help_shop"),
                    detailX + 4, this.top + 72, Math.max(30, this.detailWidth - 24), 0xFFC7BBAA);
        }
        // field_22763 on buy is set only for a listing owned by someone else; cancel, broadcast
        // and update price are set only for one's own listing, with update price also needing a
        // positive price.
        if (this.buyButton != null) this.buyButton.field_22763 = selected != null && !own;
        if (this.cancelButton != null) this.cancelButton.field_22763 = this.cancelButton.field_22764 = own;
        if (this.broadcastButton != null) this.broadcastButton.field_22763 = this.broadcastButton.field_22764 = own;
        if (this.updatePriceButton != null) {
            this.updatePriceButton.field_22763 = this.updatePriceButton.field_22764 = own && this.priceValue() > 0L;
        }
    }

    private void renderInventory(class_332 context, int mouseX, int mouseY) {
        List<InventoryBridge.SlotView> slots = this.inventorySlots();
        int gridX = this.left + 24;
        int gridY = this.top + 92;
        int visibleRows = this.visibleInventoryRows();
        // Rows needed are ceil(slots / 9), via (size + 8) / 9: 41 slots need 5 rows, so with 3
        // visible rows the offset may go up to 2.
        int maximumOffset = Math.max(0, ((slots.size() + 8) / 9) - visibleRows);
        this.inventoryScroll = Math.max(0, Math.min(this.inventoryScroll, maximumOffset));
        context.method_25296(this.left + 16, this.top + 86, this.left + 216, this.top + this.panelHeight - 16, 0xFF3A2922, 0xFF261B18);
        for (int row = 0; row < visibleRows; row++) {
            for (int column = 0; column < 9; column++) {
                // Slot number in the filtered list, counted row by row from the first scrolled
                // row.
                int visibleIndex = (this.inventoryScroll + row) * 9 + column;
                int x = gridX + column * CATEGORY_STEP;
                int y = gridY + row * CATEGORY_STEP;
                context.method_25294(x, y, x + 18, y + 18, 0xFF3A2A24);
                context.method_49601(x, y, 18, 18, 0xFF6D5142);
                if (visibleIndex < slots.size()) {
                    InventoryBridge.SlotView slot = slots.get(visibleIndex);
                    // Compared by source and index, since the selected view may come from an older
                    // snapshot than the grid.
                    if (this.selectedSlot != null && this.selectedSlot.source() == slot.source()
                            && this.selectedSlot.index() == slot.index()) {
                        highlight(context, x - 1, y - 1, CATEGORY_STEP, CATEGORY_STEP);
                    }
                    if (!slot.stack().method_7960()) {
                        context.method_51427(slot.stack(), x + 1, y + 1);
                        context.method_51431(this.field_22793, slot.stack(), x + 1, y + 1);
                    }
                }
            }
        }

        int detailX = this.detailX();
        context.method_25296(detailX - 6, this.top + 56, this.left + this.panelWidth - 14, this.top + 236, 0xFF3A2922, 0xFF261B18);
        context.method_49601(detailX - 6, this.top + 56, this.detailWidth - 8, 180, 0xFF6D5142);
        if (this.selectedSlot != null && !this.selectedSlot.stack().method_7960()) {
            context.method_51427(this.selectedSlot.stack(), detailX + 7, this.top + 68);
            context.method_25303(this.field_22793, this.field_22793.method_27523(this.selectedSlot.stack().method_7964().getString(),
                    Math.max(30, this.detailWidth - 60)), detailX + 31, this.top + 66, 0xFFFFFFFF);
            context.method_27535(this.field_22793, class_2561.method_43470(this.categoryName(ItemClassification.category(this.selectedSlot.stack())))
                    .method_27692(class_124.field_1080),
                    detailX + 31, this.top + 81, 0xFF9DA8B1);
        } else {
            context.method_51440(this.field_22793, class_2561.method_43471("screen.garnovel_trading.help_list"),
                    detailX + 4, this.top + 72, Math.max(30, this.detailWidth - 24), 0xFFC7BBAA);
        }
        boolean picked = this.selectedSlot != null && !this.selectedSlot.stack().method_7960();
        // The trimmed player name decides both buttons: listing with a name goes to that player
        // only, and gifting needs a name.
        String target = this.playerName == null ? "" : this.playerName.method_1882().trim();
        if (this.listButton != null) {
            // field_22763 on the list button needs a non-empty selected stack and a positive
            // price; on the gift button it needs a stack and a target.
            this.listButton.field_22763 = picked && this.priceValue() > 0L;
            this.listButton.method_25355(target.isEmpty()
                    ? class_2561.method_43471("screen.garnovel_trading.confirm_listing")
                    : fit(class_2561.method_43469("screen.garnovel_trading.confirm_listing_for", target),
                            this.detailWidth - 28));
        }
        if (this.giftButton != null) {
            this.giftButton.field_22763 = picked && !target.isEmpty();
            this.giftButton.method_25355(target.isEmpty()
                    ? class_2561.method_43471("screen.garnovel_trading.gift")
                    : fit(class_2561.method_43469("screen.garnovel_trading.gift_to", target), this.detailWidth - 28));
        }
    }

    private void renderWishes(class_332 context) {
        int x0 = this.left + 14;
        int x1 = this.tableRight();
        List<TradingPayloads.WishView> wishes = this.data.wishes();
        context.method_27535(this.field_22793, class_2561.method_43471("screen.garnovel_trading.wishes"), x0, this.top + 66, 0xFFE4D1B5);
        // Uses the same row height and clamping as the listing table.
        int rows = Math.max(1, (this.panelHeight - 104) / 42);
        this.listScroll = Math.max(0, Math.min(this.listScroll, Math.max(0, wishes.size() - rows)));
        if (wishes.isEmpty()) {
            context.method_27535(this.field_22793, class_2561.method_43471("screen.garnovel_trading.no_wishes"),
                    x0 + 6, this.top + 92, 0xFF9C948B);
        }
        for (int row = 0; row < rows && this.listScroll + row < wishes.size(); row++) {
            TradingPayloads.WishView wish = wishes.get(this.listScroll + row);
            int y = this.top + 86 + row * 42;
            boolean selected = wish.id().equals(this.selectedWish);
            context.method_25296(x0, y, x1, y + 38,
                    selected ? 0xFF4A342B : row % 2 == 0 ? 0xFF3A2922 : 0xFF2F211C,
                    selected ? 0xFF2F211C : 0xFF1E1513);
            context.method_49601(x0, y, x1 - x0, 38, selected ? 0xFFC9AD8C : 0xFF6D5142);
            context.method_51427(wish.item(), x0 + 7, y + 10);
            String name = wish.item().method_7964().getString() + " x" + wish.count();
            // Adds the rarity range only when at least one bound is set.
            if (wish.minRarity() >= 0 || wish.maxRarity() >= 0) {
                name = name + " [" + rarityRange(wish).getString() + "]";
            }
            context.method_25303(this.field_22793,
                    this.field_22793.method_27523(name, Math.max(20, x1 - x0 - 190)), x0 + 31, y + 5, 0xFFF2E7D7);
            // Funded wishes show owner and creation time; unfunded ones show the unfunded message
            // instead, with the persistent tag placed before either.
            class_2561 line = wish.funded()
                    ? class_2561.method_43469("screen.garnovel_trading.wish_by",
                            wish.ownerName(), TIME.format(Instant.ofEpochMilli(wish.createdAt())))
                    : class_2561.method_43471("screen.garnovel_trading.wish_unfunded");
            if (wish.persistent()) line = class_2561.method_43471("screen.garnovel_trading.wish_persistent_tag")
                    .method_10852(line);
            context.method_25303(this.field_22793, this.field_22793.method_27523(line.getString(), Math.max(20, x1 - x0 - 74)), x0 + 31, y + 22,
                    !wish.funded() ? 0xFFD9917A : wish.owner().equals(this.data.viewer()) ? 0xFFFFD36A : 0xFF9C948B);
            if (x1 - x0 >= 210) {
                this.drawPrice(context, wish.reward(), x1 - 170, y + 3);
            }
        }
        this.drawListScrollbar(context, wishes.size(), rows);

        // Detail: the wish you clicked, with how many matching items you hold,
        // or your own wish, which you can cancel.
        int detailX = this.detailX();
        context.method_25296(detailX - 6, this.top + 56, this.left + this.panelWidth - 14, this.top + 328, 0xFF3A2922, 0xFF261B18);
        context.method_49601(detailX - 6, this.top + 56, this.detailWidth - 8, 272, 0xFF6D5142);
        TradingPayloads.WishView selected = this.selectedWishView();
        boolean own = selected != null && selected.owner().equals(this.data.viewer());
        if (selected != null) {
            // Recomputed every frame from the current snapshot, so the held count follows
            // inventory changes as soon as update delivers them.
            List<InventoryBridge.SlotView> candidates = this.wishCandidates(selected);
            // Held is the total item count across all matching slots, not the number of slots.
            int held = candidates.stream().mapToInt(slot -> slot.stack().method_7947()).sum();
            context.method_51427(selected.item(), detailX + 4, this.top + 64);
            context.method_25303(this.field_22793,
                    this.field_22793.method_27523(selected.item().method_7964().getString() + " x" + selected.count(),
                            this.detailWidth - 50), detailX + 26, this.top + 62, 0xFFFFFFFF);
            context.method_25303(this.field_22793,
                    this.field_22793.method_27523(
                            class_2561.method_43469("screen.garnovel_trading.wish_have", held).getString(),
                            this.detailWidth - 50), detailX + 26, this.top + 74,
                    held >= selected.count() ? 0xFF8FCB8F : 0xFFD9917A);
            class_5250 status = class_2561.method_43469("screen.garnovel_trading.wish_rarity", rarityRange(selected));
            if (selected.persistent()) {
                status.method_27693(" ").method_10852(class_2561.method_43471("screen.garnovel_trading.wish_persistent_tag"));
            }
            if (!selected.funded()) {
                status.method_27693(" ").method_10852(class_2561.method_43471("screen.garnovel_trading.wish_unfunded"));
            }
            context.method_25303(this.field_22793,
                    this.field_22793.method_27523(status.getString(), this.detailWidth - 24),
                    detailX + 4, this.top + 86, selected.funded() ? 0xFFC7BBAA : 0xFFD9917A);
            this.drawPrice(context, selected.reward(), detailX + 4, this.top + 98);
            if (this.fulfilButton != null) {
                this.fulfilButton.field_22764 = !own;
                // field_22764 on fulfil is set only for other players' wishes; field_22763 also
                // needs the wish funded and enough matching items held.
                this.fulfilButton.field_22763 = !own && selected.funded() && held >= selected.count();
            }
            if (this.unwishButton != null) this.unwishButton.field_22764 = this.unwishButton.field_22763 = own;
        } else {
            context.method_51440(this.field_22793, class_2561.method_43471("screen.garnovel_trading.help_wishes"),
                    detailX + 4, this.top + 64, Math.max(30, this.detailWidth - 24), 0xFFC7BBAA);
            if (this.fulfilButton != null) this.fulfilButton.field_22764 = false;
            if (this.unwishButton != null) this.unwishButton.field_22764 = false;
        }
        // The composer block under the split.
        context.method_25294(detailX - 2, this.top + 158, this.left + this.panelWidth - 18, this.top + 159, 0xFF6D5142);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.garnovel_trading.wish_new"),
                detailX + 2, this.top + 164, 0xFFE4D1B5);
        // With no item chosen there is no icon, and the prompt text starts 20 px further left.
        if (this.wishItem != null) context.method_51427(new class_1799(this.wishItem), detailX + 2, this.top + 202);
        class_2561 chosen = this.wishItem == null
                ? class_2561.method_43471("screen.garnovel_trading.wish_pick") : this.wishItem.method_7848();
        context.method_25303(this.field_22793, this.field_22793.method_27523(chosen.getString(), this.detailWidth - 44),
                detailX + (this.wishItem == null ? 2 : 22), this.top + 206,
                this.wishItem == null ? 0xFF9C948B : 0xFFFFFFFF);
        context.method_27535(this.field_22793, class_2561.method_43471("screen.garnovel_trading.quantity"),
                detailX + 2, this.top + 236, 0xFFC7BBAA);
        if (this.postWishButton != null) {
            // Mirrors postWish's own guard: an item and a positive reward.
            this.postWishButton.field_22763 = this.wishItem != null && this.priceValue() > 0L;
        }
    }

    private void renderEntries(class_332 context, List<MarketState.Entry> entries) {
        boolean earnings = this.tab == TAB_EARNINGS;
        int x0 = this.left + 14;
        int x1 = this.tableRight();
        context.method_27535(this.field_22793,
                class_2561.method_43471(earnings ? "screen.garnovel_trading.earnings" : "screen.garnovel_trading.history"),
                x0, this.top + 66, 0xFFE4D1B5);
        int rows = Math.max(1, (this.panelHeight - 104) / 42);
        this.listScroll = Math.max(0, Math.min(this.listScroll, Math.max(0, entries.size() - rows)));
        if (entries.isEmpty()) {
            context.method_27535(this.field_22793, class_2561.method_43471(earnings
                    ? "screen.garnovel_trading.no_earnings" : "screen.garnovel_trading.no_history"),
                    x0 + 6, this.top + 92, 0xFF9C948B);
        }
        for (int row = 0; row < rows && this.listScroll + row < entries.size(); row++) {
            MarketState.Entry entry = entries.get(this.listScroll + row);
            int y = this.top + 86 + row * 42;
            context.method_25296(x0, y, x1, y + 38, row % 2 == 0 ? 0xFF3A2922 : 0xFF2F211C, 0xFF1E1513);
            context.method_49601(x0, y, x1 - x0, 38, 0xFF6D5142);
            // Entries without an item use the gold coin as their icon when the registry has it;
            // otherwise the empty stack is passed as is.
            class_1799 icon = entry.item().method_7960()
                    && class_7923.field_41178.method_10250(GOLD_COIN)
                    ? new class_1799(class_7923.field_41178.method_10223(GOLD_COIN)) : entry.item();
            context.method_51427(icon, x0 + 7, y + 10);
            context.method_51431(this.field_22793, icon, x0 + 7, y + 10);
            // Legacy entries get a fixed name and no second line.
            String name = entry.kind().equals("legacy")
                    ? class_2561.method_43471("screen.garnovel_trading.entry_legacy").getString()
                    : entry.item().method_7964().getString();
            context.method_25303(this.field_22793,
                    this.field_22793.method_27523(name, Math.max(20, x1 - x0 - 190)), x0 + 31, y + 5, 0xFFF2E7D7);
            if (!entry.kind().equals("legacy")) {
                // A time of 0 or less prints as an empty string.
                String time = entry.time() > 0L ? TIME.format(Instant.ofEpochMilli(entry.time())) : "";
                // The key is built from the kind: kind "bought" gives
                // "screen.garnovel_trading.entry_bought", filled with the other party and the
                // time.
                class_2561 line = class_2561.method_43469(
                        "screen.garnovel_trading.entry_" + entry.kind(), entry.other(), time);
                context.method_25303(this.field_22793,
                        this.field_22793.method_27523(line.getString(), Math.max(20, x1 - x0 - 74)),
                        x0 + 31, y + 22, entry.kind().equals("bought") || entry.kind().equals("gift_sent") ? 0xFFD9917A : 0xFF8FCB8F);
            }
            // The amount is drawn only if positive and the table is at least 210 px wide.
            if (x1 - x0 >= 210 && entry.amount() > 0L) {
                this.drawPrice(context, entry.amount(), x1 - 170, y + 3);
            }
        }
        this.drawListScrollbar(context, entries.size(), rows);
        int detailX = this.detailX();
        context.method_25296(detailX - 6, this.top + 56, this.left + this.panelWidth - 14, this.top + 180, 0xFF3A2922, 0xFF261B18);
        context.method_49601(detailX - 6, this.top + 56, this.detailWidth - 8, 124, 0xFF6D5142);
        int helpY = this.top + 72;
        // The earnings tab adds the entry count and total above its help text and pushes the help
        // down to make room.
        if (earnings) {
            context.method_27535(this.field_22793, class_2561.method_43469(
                    "screen.garnovel_trading.earnings_total", this.data.earnings().size()),
                    detailX + 4, this.top + 66, 0xFFFFFFFF);
            this.drawPrice(context, this.data.earningsTotal(), detailX + 4, this.top + 78);
            helpY = this.top + 100;
            // Claim all stays inactive while there is nothing to claim.
            if (this.claimButton != null) this.claimButton.field_22763 = !this.data.earnings().isEmpty();
        }
        context.method_51440(this.field_22793, class_2561.method_43469(
                earnings ? "screen.garnovel_trading.help_earnings" : "screen.garnovel_trading.help_history", MarketState.HISTORY_LIMIT),
                detailX + 4, helpY, Math.max(30, this.detailWidth - 24), 0xFFC7BBAA);
    }

    private void renderCoinInputs(class_332 context) {
        // The tab check is needed because the price fields keep their last references after
        // switchTab removes them, so bronze can be non-null on tabs 3 and 4.
        if (this.bronze == null || this.tab > 2 && this.tab != TAB_WISHES) return;
        drawCoin(context, BRONZE_COIN, this.priceX, this.priceY + 2);
        drawCoin(context, SILVER_COIN, this.priceX + this.priceStep, this.priceY + 2);
        drawCoin(context, GOLD_COIN, this.priceX + this.priceStep * 2, this.priceY + 2);
    }

    private void renderTooltip(class_332 context, int mouseX, int mouseY) {
        if (this.tab == TAB_WISHES) {
            // Integer division truncates toward zero, so a pointer up to 41 px above the table
            // would also give row 0; the mouseY check below excludes that.
            int row = (mouseY - (this.top + 86)) / 42;
            List<TradingPayloads.WishView> wishes = this.data.wishes();
            if (mouseX >= this.left + 14 && mouseX < this.tableRight()
                    && mouseY >= this.top + 86 && row < Math.max(1, (this.panelHeight - 104) / 42)
                    && this.listScroll + row < wishes.size()) {
                context.method_51446(this.field_22793, wishes.get(this.listScroll + row).item(), mouseX, mouseY);
            }
            if (this.wishItem != null && mouseX >= this.detailX() + 2 && mouseX < this.detailX() + 18
                    && mouseY >= this.top + 202 && mouseY < this.top + 218) {
                context.method_51446(this.field_22793, new class_1799(this.wishItem), mouseX, mouseY);
            }
        } else if (this.tab > 2) {
            List<MarketState.Entry> entries = this.tab == TAB_EARNINGS ? this.data.earnings() : this.data.history();
            int row = (mouseY - (this.top + 86)) / 42;
            if (mouseX >= this.left + 14 && mouseX < this.tableRight()
                    && mouseY >= this.top + 86 && row < Math.max(1, (this.panelHeight - 104) / 42)
                    && this.listScroll + row < entries.size()
                    && !entries.get(this.listScroll + row).item().method_7960()) {
                context.method_51446(this.field_22793, entries.get(this.listScroll + row).item(), mouseX, mouseY);
            }
        } else if (this.tab < 2) {
            List<TradingPayloads.ListingView> filtered = this.filteredListings();
            int rows = Math.max(1, (this.panelHeight - 104) / 42);
            int row = (mouseY - (this.top + 86)) / 42;
            if (mouseX >= this.listingLeft() && mouseX < this.tableRight() && mouseY >= this.top + 86 && row >= 0 && row < rows && this.listScroll + row < filtered.size()) {
                context.method_51446(this.field_22793, filtered.get(this.listScroll + row).item(), mouseX, mouseY);
            }
        } else {
            // On the list tab the hovered grid slot, found by slotAt, gives the tooltip.
            InventoryBridge.SlotView slot = this.slotAt(mouseX, mouseY);
            if (slot != null && !slot.stack().method_7960()) {
                context.method_51446(this.field_22793, slot.stack(), mouseX, mouseY);
            }
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so a button over a row takes precedence over selecting that
        // row.
        if (super.method_25402(mouseX, mouseY, button)) return true;
        if (this.tab == TAB_WISHES) {
            int row = ((int) mouseY - (this.top + 86)) / 42;
            List<TradingPayloads.WishView> wishes = this.data.wishes();
            if (mouseX >= this.left + 14 && mouseX < this.tableRight()
                    && mouseY >= this.top + 86 && row < Math.max(1, (this.panelHeight - 104) / 42)
                    && this.listScroll + row < wishes.size()) {
                // Only selects the wish; fulfilling or cancelling waits for the detail buttons.
                this.selectedWish = wishes.get(this.listScroll + row).id();
                return true;
            }
            return false;
        }
        // History and earnings rows cannot be selected.
        if (this.tab > 2) return false;
        if (this.tab < 2) {
            List<TradingPayloads.ListingView> filtered = this.filteredListings();
            int rows = Math.max(1, (this.panelHeight - 104) / 42);
            int row = ((int) mouseY - (this.top + 86)) / 42;
            if (mouseX >= this.listingLeft() && mouseX < this.tableRight() && mouseY >= this.top + 86 && row >= 0 && row < rows && this.listScroll + row < filtered.size()) {
                TradingPayloads.ListingView listing = filtered.get(this.listScroll + row);
                this.selectedListing = listing.id();
                // Loads the listing's unit price into the price fields, which also seeds the
                // update price action.
                this.setPriceFields(listing.unitPrice());
                return true;
            }
        } else {
            InventoryBridge.SlotView slot = this.slotAt(mouseX, mouseY);
            if (slot != null) {
                this.selectedSlot = slot;
                // The quantity starts at the whole stack, at least 1.
                this.count.method_1852(Integer.toString(Math.max(1, slot.stack().method_7947())));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Over the category sidebar the wheel scrolls the categories instead; a negative vertical
        // amount moves one row down.
        if (this.tab < 2 && mouseX >= this.left + 10 && mouseX < this.left + 18 + this.categoryWidth) {
            this.categoryScroll += vertical < 0.0 ? 1 : vertical > 0.0 ? -1 : 0;
            this.layoutCategories(false);
            return true;
        }
        if (this.tab != 2) {
            // Only the lower bound is enforced here; the next render clamps the upper one.
            this.listScroll = Math.max(0, this.listScroll + (vertical < 0.0 ? 1 : vertical > 0.0 ? -1 : 0));
        } else {
            this.inventoryScroll = Math.max(0, this.inventoryScroll + (vertical < 0.0 ? 1 : vertical > 0.0 ? -1 : 0));
        }
        return true;
    }

    /**
     * The grid is 9 cells by the rows renderInventory draws (at most 10), 20 px apart, starting at
     * left+24, top+92. It returns null outside the grid or past the last slot.
     */
    private InventoryBridge.SlotView slotAt(double mouseX, double mouseY) {
        int gridX = this.left + 24;
        int gridY = this.top + 92;
        int column = ((int) mouseX - gridX) / 20;
        int row = ((int) mouseY - gridY) / 20;
        // The explicit mouseX and mouseY checks are needed because division truncates toward zero,
        // which would map up to 19 px left of or above the grid to column or row 0.
        if (mouseX < gridX || mouseY < gridY || column < 0 || column >= 9 || row < 0 || row >= this.visibleInventoryRows()) return null;
        List<InventoryBridge.SlotView> slots = this.inventorySlots();
        int index = (this.inventoryScroll + row) * 9 + column;
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    private int visibleInventoryRows() {
        // A 580 px panel allows (580 - 126) / 20 = 22 rows, capped to 10.
        return Math.max(1, Math.min(10, (this.panelHeight - 126) / CATEGORY_STEP));
    }

    private List<InventoryBridge.SlotView> inventorySlots() {
        return this.data.inventory().stream().filter(slot -> slot.source() == this.inventorySource).toList();
    }

    private List<TradingPayloads.ListingView> filteredListings() {
        // Blank when the shop widgets, and with them the search box, have not been built.
        String query = this.search == null ? "" : this.search.method_1882().toLowerCase(Locale.ROOT).trim();
        List<TradingPayloads.ListingView> filtered = new ArrayList<>();
        for (TradingPayloads.ListingView listing : this.data.listings()) {
            if (this.tab == 1 && !listing.owner().equals(this.data.viewer())) continue;
            if (!this.matchesCategory(listing.category())) continue;
            String itemId = class_7923.field_41178.method_10221(listing.item().method_7909()).toString().toLowerCase(Locale.ROOT);
            // A listing passes when the lower-cased query appears in its display name, its
            // registry id or its owner's name; an empty query passes everything.
            if (!query.isEmpty() && !listing.item().method_7964().getString().toLowerCase(Locale.ROOT).contains(query)
                    && !itemId.contains(query) && !listing.ownerName().toLowerCase(Locale.ROOT).contains(query)) continue;
            filtered.add(listing);
        }
        return filtered;
    }

    private TradingPayloads.ListingView selected() {
        // Looks the id up in the current snapshot, giving null once the listing is gone.
        return this.selectedListing == null ? null : this.data.listings().stream()
                .filter(value -> value.id().equals(this.selectedListing)).findFirst().orElse(null);
    }

    private void buy() {
        if (this.selectedListing == null) return;
        // The quantity is at least 1 with no upper clamp here; unparseable text gives 1.
        send(new TradingPayloads.MarketAction("buy", this.selectedListing, 0, 0, Math.max(1, parseInt(this.count.method_1882(), 1)), 0));
    }

    private void listSelected() {
        if (this.selectedSlot == null || this.selectedSlot.stack().method_7960()) return;
        // Clamped to 1..stack count, with blank or unreadable text meaning the whole stack: a
        // stack of 16 with "40" typed lists 16.
        int amount = Math.max(1, Math.min(this.selectedSlot.stack().method_7947(),
                parseInt(this.count.method_1882(), this.selectedSlot.stack().method_7947())));
        long unitPrice = this.priceValue();
        // A non-empty name sends the listing reserved for that player; an empty string leaves it
        // open to all.
        String buyer = this.playerName == null ? "" : this.playerName.method_1882().trim();
        if (unitPrice <= 0L) return;
        send(new TradingPayloads.MarketAction("list", nil(), this.selectedSlot.source(), this.selectedSlot.index(), amount, unitPrice, buyer));
    }

    private void giftSelected() {
        String target = this.playerName == null ? "" : this.playerName.method_1882().trim();
        if (this.selectedSlot == null || this.selectedSlot.stack().method_7960() || target.isEmpty()) return;
        int amount = Math.max(1, Math.min(this.selectedSlot.stack().method_7947(),
                parseInt(this.count.method_1882(), this.selectedSlot.stack().method_7947())));
        send(new TradingPayloads.MarketAction("gift", nil(), this.selectedSlot.source(), this.selectedSlot.index(), amount, 0, target));
        // Cleared after sending so the same slot is not sent twice before a new snapshot arrives.
        this.selectedSlot = null;
    }

    private void listingAction(String action, long value) {
        // Cancel and broadcast pass 0; only a price change needs a positive value.
        if (this.selectedListing == null || action.equals("price") && value <= 0L) return;
        send(new TradingPayloads.MarketAction(action, this.selectedListing, 0, 0, 0, value));
    }

    private long priceValue() {
        long c = parseLong(this.bronze == null ? "0" : this.bronze.method_1882(), 0L);
        long s = parseLong(this.silver == null ? "0" : this.silver.method_1882(), 0L);
        long g = parseLong(this.gold == null ? "0" : this.gold.method_1882(), 0L);
        // The three coin counts are combined by CurrencyService.compose; a blank or unreadable
        // field counts as 0.
        return CurrencyService.compose(c, s, g);
    }

    private void setPriceFields(long value) {
        // Negative values are shown as zero. Requires the price fields to exist, which holds on
        // the tabs that call it.
        long safe = Math.max(0L, value);
        // Splits one amount into gold, the silver left over, and the bronze remainder, the inverse
        // of the fields' compose.
        this.gold.method_1852(Long.toString(safe / CurrencyService.GOLD_VALUE));
        this.silver.method_1852(Long.toString((safe % CurrencyService.GOLD_VALUE) / CurrencyService.SILVER_VALUE));
        this.bronze.method_1852(Long.toString(safe % CurrencyService.SILVER_VALUE));
    }

    private boolean priceFocused() {
        // Reads all three fields, so they must have been built by addPriceFields.
        return this.bronze.method_25370() || this.silver.method_25370() || this.gold.method_25370();
    }

    private void drawPrice(class_332 context, long value, int x, int y) {
        long safe = Math.max(0L, value);
        long g = safe / CurrencyService.GOLD_VALUE;
        long s = (safe % CurrencyService.GOLD_VALUE) / CurrencyService.SILVER_VALUE;
        long c = safe % CurrencyService.SILVER_VALUE;
        int cursor = x;
        // Gold is drawn only when non-zero; silver is also drawn as 0 when gold is shown, so the
        // coins stay in order; bronze is always drawn.
        if (g > 0L) cursor = this.drawCoinAmount(context, GOLD_COIN, g, cursor, y);
        if (s > 0L || g > 0L) cursor = this.drawCoinAmount(context, SILVER_COIN, s, cursor, y);
        this.drawCoinAmount(context, BRONZE_COIN, c, cursor, y);
    }

    private int drawCoinAmount(class_332 context, class_2960 id, long amount, int x, int y) {
        drawCoin(context, id, x, y);
        String text = Long.toString(amount);
        context.method_25303(this.field_22793, text, x + 16, y + 5, 0xFFFFE2A3);
        // Returns the x for the next coin: 16 px icon, the number, then a 4 px gap.
        return x + 20 + this.field_22793.method_1727(text);
    }

    private static void drawCoin(class_332 context, class_2960 id, int x, int y) {
        if (class_7923.field_41178.method_10250(id)) {
            context.method_51427(new class_1799(class_7923.field_41178.method_10223(id)), x, y);
        }
    }

    /**
     * Returns early when everything fits, which also keeps max below at 1 or more. With 20 entries
     * and 11 rows: track 458, thumb 251, max 9, and scroll 9 puts the thumb's bottom at y + 458.
     */
    private void drawListScrollbar(class_332 context, int total, int visible) {
        if (total <= visible) return;
        int x = this.tableRight() - 4;
        int y = this.top + 86;
        int height = visible * 42 - 4;
        context.method_25294(x, y, x + 3, y + height, 0xFF17100E);
        int thumb = Math.max(14, height * visible / total);
        int max = total - visible;
        int thumbY = y + (height - thumb) * this.listScroll / max;
        context.method_25296(x, thumbY, x + 3, thumbY + thumb, 0xFFC9AD8C, 0xFF795846);
    }

    // Splits a translated category name at its full-width or ASCII colon into
    // the group part and the entry part; without a colon both are the whole name.
    private String[] splitName(int index) {
        String name = this.categoryText(index).getString();
        int cut = name.indexOf('\uFF1A');
        // Falls back to the ASCII colon when the full-width one is absent.
        if (cut < 0) cut = name.indexOf(':');
        return cut < 0 ? new String[] {name, name} : new String[] {name.substring(0, cut).trim(), name.substring(cut + 1).trim()};
    }

    private void refreshCategoryButtons() {
        for (int k = 0; k < this.categoryButtons.size(); k++) {
            int code = this.categoryCodes.get(k);
            class_4185 button = this.categoryButtons.get(k);
            if (code < 0) {
                int f = -code - 1;
                // Header labels are prefixed by a marker that differs between open and closed
                // folders, followed by the group part of the first member's name.
                class_2561 label = fit(class_2561.method_43470((openFolders[f] ? "\u25bc " : "\u25b6 ")
                        + splitName(FOLDERS[f][0])[0]), button.method_25368() - 8);
                // The header of the folder being used as the filter is drawn in a highlighted
                // style.
                button.method_25355(this.folder == f ? label.method_27661().method_27692(class_124.field_1065) : label);
            } else {
                // Folder members show only the part after the colon, since their header already
                // shows the group.
                button.method_25355(fit(folderOf(code) >= 0 ? class_2561.method_43470(splitName(code)[1]) : this.categoryText(code),
                        button.method_25368() - 8));
                // field_22763 is cleared only on the row of the selected category, and only while
                // no folder is the filter.
                button.field_22763 = this.folder >= 0 || code != this.category;
            }
        }
    }

    // Shows only rows outside closed folders, optionally scrolls the selected
    // row into view, clamps the scroll and positions the visible rows.
    private void layoutCategories(boolean revealSelection) {
        List<class_4185> shown = new ArrayList<>();
        int selectedRow = -1;
        for (int k = 0; k < this.categoryButtons.size(); k++) {
            int code = this.categoryCodes.get(k);
            int f = code < 0 ? -1 : folderOf(code);
            // Every row is hidden first, so rows inside closed folders stay hidden.
            this.categoryButtons.get(k).field_22764 = false;
            if (f >= 0 && !openFolders[f]) continue;
            // Records the position of the folder header when a folder is the filter, otherwise of
            // the selected category.
            if (code < 0 ? this.folder == -code - 1 : this.folder < 0 && this.category == code) selectedRow = shown.size();
            shown.add(this.categoryButtons.get(k));
        }
        this.categoryVisible = shown.size();
        // With 5 rows, scroll 0 and the selection at shown row 6, the scroll becomes 6 - 5 + 1 =
        // 2.
        if (revealSelection && selectedRow >= 0) {
            if (selectedRow < this.categoryScroll) this.categoryScroll = selectedRow;
            if (selectedRow >= this.categoryScroll + this.categoryRows) this.categoryScroll = selectedRow - this.categoryRows + 1;
        }
        // Clamped so the last page stays full: 8 shown rows in 5 slots allow 0..3.
        this.categoryScroll = Math.max(0, Math.min(this.categoryScroll, this.categoryVisible - this.categoryRows));
        for (int row = 0; row < shown.size(); row++) {
            int r = row - this.categoryScroll;
            shown.get(row).field_22764 = r >= 0 && r < this.categoryRows;
            // Rows outside the window still get a y, and simply stay hidden.
            shown.get(row).method_46419(this.top + 86 + r * CATEGORY_STEP);
        }
    }

    private void selectCategory(int index) {
        // Clamped into the category range, and selecting a category cancels any folder filter.
        this.category = Math.max(0, Math.min(ItemClassification.CATEGORIES.length - 1, index));
        this.folder = -1;
        this.listScroll = 0;
        this.refreshCategoryButtons();
    }

    private void toggleFolder(int f) {
        openFolders[f] = !openFolders[f];
        // Toggling, even to close, also makes the folder the listing filter.
        this.folder = f;
        this.listScroll = 0;
        this.refreshCategoryButtons();
        this.layoutCategories(true);
    }

    private boolean matchesCategory(String value) {
        if (this.folder >= 0) {
            for (int i : FOLDERS[this.folder]) {
                if (ItemClassification.CATEGORIES[i].equals(value)) return true;
            }
            return false;
        }
        // Category 0 matches every listing; any other must equal the listing's category exactly.
        return this.category == 0 || ItemClassification.CATEGORIES[this.category].equals(value);
    }

    private int listingLeft() {
        // With left 20, panel 960, sidebar 126 and detail 218, the listing column runs from x 170
        // to tableRight 740, and the detail column starts at 762.
        return this.left + this.categoryWidth + 24;
    }
    private int tableRight() {
        return this.left + this.panelWidth - this.detailWidth - 22;
    }
    private int detailX() {
        return this.left + this.panelWidth - this.detailWidth;
    }
    private class_2561 categoryText(int index) {
        // Slashes in the category code become dots in the key: a hypothetical "tools/axe" gives
        // "category.garnovel_trading.tools.axe".
        return class_2561.method_43471("category.garnovel_trading." + ItemClassification.CATEGORIES[index].replace('/', '.'));
    }
    private String categoryName(String value) {
        return class_2561.method_43471("category.garnovel_trading." + value.replace('/', '.')).getString();
    }
    private class_2561 sourceText() {
        return class_2561.method_43471(this.inventorySource == 0
                ? "screen.garnovel_trading.vanilla_inventory" : "screen.garnovel_trading.garnovel_inventory");
    }
    private class_4185 tabButton(String key, int x, int y, int width, int targetTab) {
        class_2561 fullLabel = class_2561.method_43471(key);
        // The label is cut to the button width minus 8 px, and the tooltip keeps the full text.
        return class_4185.method_46430(this.fit(fullLabel, width - 8), button -> this.switchTab(targetTab))
                .method_46434(x, y, width, 20).method_46436(class_7919.method_47407(fullLabel)).method_46431();
    }
    private class_5250 fit(class_2561 text, int width) {
        // Only the truncated string is passed on, so any style on the input is not kept; callers
        // style the result afterwards, as updateEarningsTab does.
        return class_2561.method_43470(this.field_22793.method_27523(text.getString(), Math.max(1, width)));
    }
    private static UUID nil() {
        return new UUID(0L, 0L);
    }
    private static void send(TradingPayloads.MarketAction action) {
        ClientPlayNetworking.send(action);
    }
    private static int parseInt(String text, int fallback) {
        // Any parse failure, including a number too large for an int, returns the fallback.
        try { return Integer.parseInt(text.trim()); } catch (Exception ignored) { return fallback; }
    }
    private static long parseLong(String text, long fallback) {
        // Negative parses are raised to 0, while the fallback is returned as given.
        try { return Math.max(0L, Long.parseLong(text.trim())); } catch (Exception ignored) { return fallback; }
    }
}
