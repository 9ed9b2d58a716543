/*
 * Exercises the pricing, classification and currency rules, coin handling on a Stage player, and
 * the settings file in the loader's config directory. The settings tests write that real file and
 * set currency ids globally, so the AfterEach step puts the default ids back, deletes the file and
 * reloads before the next test. Coins are worth 1 silver = 100c and 1 gold = 10_000c throughout.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

class RulesTest {
    /**
     * Lives in the loader's config directory, not the per-test folder, so every test shares it and
     * it must be reset after each one.
     */
    private static final Path SETTINGS = FabricLoader.getInstance().getConfigDir().resolve("garnovel_trading.properties");

    @TempDir
    Path world;

    @AfterEach
    void defaultSettings() throws IOException {
        // A key missing from the file keeps the current currency, so the default ids are set back first.
        TradingConfig.setCurrencyIds("numismatic-overhaul:bronze_coin", "numismatic-overhaul:silver_coin", "numismatic-overhaul:gold_coin");
        // With the file gone, the following load falls back to the default for every key.
        Files.deleteIfExists(SETTINGS);
        TradingConfig.load();
    }

    @Test
    void priceRules() {
        // Arguments are a rarity name then three prices; the name matches ignoring case, so "rare"
        // picks the second.
        assertEquals(2, PriceRules.quickSellUnitPrice("rare", 1, 2, 3));
        // UNIQUE takes the third price.
        assertEquals(3, PriceRules.quickSellUnitPrice("UNIQUE", 1, 2, 3));
        // UNCOMMON and null both fall back to the first price.
        assertEquals(1, PriceRules.quickSellUnitPrice("UNCOMMON", 1, 2, 3));
        assertEquals(1, PriceRules.quickSellUnitPrice(null, 1, 2, 3));
        // An amount must be at least 1 and at most what is held.
        assertTrue(PriceRules.validAmount(5, 5));
        assertFalse(PriceRules.validAmount(6, 5));
        assertFalse(PriceRules.validAmount(0, 5));
        // 120_000 is the lowest price shown to pass, and a third argument of 3 refuses even a
        // million.
        assertTrue(PriceRules.canBroadcast(120_000L, 0L, 2));
        assertFalse(PriceRules.canBroadcast(119_999L, 0L, 0));
        assertFalse(PriceRules.canBroadcast(1_000_000L, 0L, 3));
    }

    @Test
    void categoriesFollowTheCheckOrder() {
        // Each item is expected in the first category whose check it meets: the elytra counts as a
        // chestplate, the axe as melee rather than a tool, and a diamond falls through to misc.
        String[][] expected = {
                {"minecraft:beacon", "blocks"}, {"minecraft:potion", "potions"}, {"minecraft:golden_apple", "food"},
                {"minecraft:iron_helmet", "equipment/helmet"}, {"minecraft:iron_boots", "equipment/boots"},
                {"minecraft:elytra", "equipment/chestplate"}, {"minecraft:shield", "equipment/shield"},
                {"minecraft:iron_pickaxe", "equipment/tool"}, {"minecraft:shears", "equipment/tool"},
                {"minecraft:fishing_rod", "equipment/tool"}, {"minecraft:flint_and_steel", "equipment/tool"},
                {"minecraft:bow", "equipment/ranged"}, {"minecraft:iron_sword", "equipment/melee"},
                {"minecraft:iron_axe", "equipment/melee"}, {"minecraft:trident", "equipment/melee"},
                {"minecraft:mace", "equipment/melee"}, {"minecraft:iron_ingot", "materials"},
                {"minecraft:leather", "materials"}, {"minecraft:diamond", "misc"}};
        // The item id is the failure message, so a failing row names itself.
        for (String[] row : expected) assertEquals(row[1], ItemClassification.category(Stage.stack(row[0], 1)), row[0]);
    }

    @Test
    void nameWords() {
        // Name words are split on underscores, dots and dashes, and plurals such as ingots, staves
        // and bows still match.
        assertEquals("equipment/accessory", ItemClassification.byName("ruby_ring_shard"));
        assertEquals("materials", ItemClassification.byName("iron_ingots"));
        assertEquals("equipment/spell", ItemClassification.byName("oak.staves"));
        assertEquals("equipment/ranged", ItemClassification.byName("long-bows"));
        // Whole words are matched, so bowl is not taken for bow and gives null.
        assertEquals(null, ItemClassification.byName("bowl"));
    }

    @Test
    void rarityComesFromCustomDataFirst() {
        // The name under garnovel_affixes in custom data wins and is upper-cased.
        assertEquals("LEGENDARY", ItemClassification.rarity(Stage.withRarity("minecraft:diamond", 1, "legendary")));
        // A blank custom rarity is ignored, so the item's own rarity decides.
        assertEquals("EPIC", ItemClassification.rarity(Stage.withRarity("minecraft:elytra", 1, " ")));
        assertEquals("RARE", ItemClassification.rarity(Stage.stack("minecraft:golden_apple", 1)));
        // Legendary is index 4; an unknown name such as shiny falls to 0.
        assertEquals(4, ItemClassification.rarityIndex(Stage.withRarity("minecraft:diamond", 1, "legendary")));
        assertEquals(0, ItemClassification.rarityIndex(Stage.withRarity("minecraft:diamond", 1, "shiny")));
        // 1_500 is the default rare price, the same value the settings test falls back to.
        assertEquals(1_500L, ItemClassification.quickSellUnitPrice(Stage.withRarity("minecraft:diamond", 1, "rare")));
        // Mythic pays 10_000, one gold coin, per item.
        assertEquals(10_000L, ItemClassification.quickSellUnitPrice(Stage.withRarity("minecraft:diamond", 1, "mythic")));
        // Arguments are index, min and max, and -1 leaves that side open: 7 passes a min of 2 with
        // no max, and 0 passes a max of 0.
        assertTrue(ItemClassification.inRarityRange(7, 2, -1));
        assertTrue(ItemClassification.inRarityRange(0, -1, 0));
        // 1 is below a min of 2, and 3 is above a max of 2.
        assertFalse(ItemClassification.inRarityRange(1, 2, -1));
        assertFalse(ItemClassification.inRarityRange(3, -1, 2));
        // A different item fails even with both bounds open.
        assertFalse(ItemClassification.wishAccepts(Stage.withRarity("minecraft:diamond", 1, "epic"), Stage.stack("minecraft:emerald", 1).method_7909(), -1, -1));
    }

    @Test
    void currencyFormatAndCompose() {
        // 10_250 is 1 gold (10_000), 2 silver (200) and 50 copper; leading zero units are left
        // out, as 250 shows, but a zero between units is written, as 10_005 shows, and negatives
        // print 0c.
        assertEquals("1g 2s 50c", CurrencyService.format(10_250L));
        assertEquals("2s 50c", CurrencyService.format(250L));
        assertEquals("1g 0s 5c", CurrencyService.format(10_005L));
        assertEquals("0c", CurrencyService.format(-7L));
        // Arguments go copper, silver, gold: 3 × 10_000 + 2 × 100 + 1 = 30_201.
        assertEquals(30_201L, CurrencyService.compose(1, 2, 3));
        // Any negative part gives -1.
        assertEquals(-1L, CurrencyService.compose(1, -2, 3));
        // A gold count whose copper value exceeds Long.MAX_VALUE also gives -1.
        assertEquals(-1L, CurrencyService.compose(0, 0, Long.MAX_VALUE / 10_000L + 1));
    }

    @Test
    void withdrawGivesChangeAndDepositUsesFewestCoins() {
        Stage stage = new Stage(world);
        class_3222 player = stage.join("Alice");
        Stage.give(player, "numismatic-overhaul:gold_coin", 3);
        Stage.give(player, "minecraft:diamond", 1);
        // Only gold is held, so 250c is paid by breaking one gold coin: the 10_000 - 250 = 9_750
        // left over comes back as 97 silver and 50 copper.
        assertTrue(CurrencyService.withdraw(player, 250L));
        assertEquals(29_750L, CurrencyService.balance(player));
        assertEquals(2, InventoryBridge.countItem(player, Stage.stack("numismatic-overhaul:gold_coin", 1).method_7909()));
        assertEquals(97, InventoryBridge.countItem(player, Stage.stack("numismatic-overhaul:silver_coin", 1).method_7909()));
        assertEquals(50, InventoryBridge.countItem(player, Stage.stack("numismatic-overhaul:bronze_coin", 1).method_7909()));
        // More than the 29_750 held, and a negative amount, are refused; zero succeeds and changes
        // nothing.
        assertFalse(CurrencyService.withdraw(player, 29_751L));
        assertFalse(CurrencyService.withdraw(player, -1L));
        assertTrue(CurrencyService.withdraw(player, 0L));
        assertEquals(29_750L, CurrencyService.balance(player));

        class_3222 other = stage.join("Bob");
        // Deposits use the fewest coins: 12_345 is 1 gold, 23 silver and 45 copper.
        CurrencyService.deposit(other, 12_345L);
        assertEquals(1, InventoryBridge.countItem(other, Stage.stack("numismatic-overhaul:gold_coin", 1).method_7909()));
        assertEquals(23, InventoryBridge.countItem(other, Stage.stack("numismatic-overhaul:silver_coin", 1).method_7909()));
        assertEquals(45, InventoryBridge.countItem(other, Stage.stack("numismatic-overhaul:bronze_coin", 1).method_7909()));
        // The balance stays 12_345 after this deposit, and the same amount cannot be withdrawn.
        CurrencyService.deposit(other, 9_000_000_000_000_001L);
        assertFalse(CurrencyService.withdraw(other, 9_000_000_000_000_001L));
        assertEquals(12_345L, CurrencyService.balance(other));
    }

    @Test
    void depositDropsWhatDoesNotFit() {
        Stage stage = new Stage(world);
        class_3222 player = stage.join("Alice");
        for (int i = 0; i < 36; i++) Stage.give(player, "minecraft:iron_sword", 1);
        // The 27 storage slots take 64 coins each; the empty armour and offhand slots take none.
        CurrencyService.deposit(player, (27L * 64L + 10L) * 10_000L);
        assertEquals(27 * 64, InventoryBridge.countItem(player, Stage.stack("numismatic-overhaul:gold_coin", 1).method_7909()));
        assertTrue(stage.said().contains("[Alice] dropped at feet: 10 Gold Coin"));
    }

    @Test
    void settingsAreClampedAndBadNumbersFallBack() throws IOException {
        // Each line tests one fallback: spaces around 7 are trimmed, lots is not a number,
        // 5000000000 is above the price cap, 999999 is above the listing cap, and Not Valid is not
        // an item id.
        Files.writeString(SETTINGS, "quick_sell.common_copper= 7 \nquick_sell.rare_copper=lots\nquick_sell.epic_copper=5000000000\nmarket.maximum_listings=999999\ncurrency.gold=Not Valid\n");
        TradingConfig.load();
        assertEquals(7L, TradingConfig.commonPrice());
        // An unreadable number keeps the default 1_500.
        assertEquals(1_500L, TradingConfig.rarePrice());
        // Too large a price is clamped to 1_000_000_000 rather than rejected.
        assertEquals(1_000_000_000L, TradingConfig.epicPrice());
        assertEquals(100_000, TradingConfig.maximumListings());
        assertEquals("numismatic-overhaul:gold_coin", TradingConfig.gold().toString());
        // Load writes the clamped value back to the file.
        assertTrue(Files.readString(SETTINGS).contains("market.maximum_listings=100000"));
    }

    @Test
    void currencyIdsAllOrNone() {
        // One bad id rejects the whole set, so bronze keeps its default.
        assertFalse(TradingConfig.setCurrencyIds("minecraft:dirt", "minecraft:stone", "Bad Id"));
        assertEquals("numismatic-overhaul:bronze_coin", TradingConfig.bronze().toString());
        // An id with no namespace is read as a minecraft one.
        assertTrue(TradingConfig.setCurrencyIds("minecraft:dirt", "stone", "minecraft:emerald"));
        assertEquals("minecraft:stone", TradingConfig.silver().toString());
        assertTrue(CurrencyService.ready());
        // An id that parses but names no registered item is accepted, yet leaves the currency not
        // ready.
        assertTrue(TradingConfig.setCurrencyIds("minecraft:dirt", "minecraft:stone", "minecraft:unknown"));
        assertFalse(CurrencyService.ready());
    }
}
