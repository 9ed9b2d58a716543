/*
 * Writes a shops file into the game directory's config folder, starts a Play host over it and
 * drives Alice through the shop screens by typed commands and clicks. The JSON holds one clean
 * shop, a shop of mostly broken offers, and a later shop reusing the first one's id, so loading,
 * skipping and replacement can each be seen on screen.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading the shops file, and buying from a shop, through the stand-in host. */
class ShopServiceTest {
    /**
     * Of the odd offers only Diamond and Apple are valid: the others name an unregistered item, a
     * malformed id, a count of 0 or a negative price, while a price of 0 is allowed.
     */
    private static final String SHOPS = """
            {"shops": [
              {"id": "tools", "title": "First", "offers": [{"item": "minecraft:shears", "price": 3}]},
              {"id": "odd", "offers": [
                {"item": "minecraft:diamond", "count": 2, "price": 10},
                {"item": "minecraft:nothing", "price": 1},
                {"item": "Not An Id", "price": 1},
                {"item": "minecraft:stone", "count": 0, "price": 1},
                {"item": "minecraft:dirt", "price": -1},
                {"item": "minecraft:apple", "price": 0}]},
              {"id": "tools", "title": "Second", "offers": [{"item": "minecraft:iron_axe", "price": 20000}]}
            ]}""";

    @TempDir
    Path dir;

    private Play start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before Play is built, so the file is there when the host starts.
        Files.writeString(dir.resolve("config/garnovel_trading_shops.json"), SHOPS);
        Play play = new Play(dir);
        // One silver coin gives Alice exactly 100c to spend.
        play.run("join Alice", "op Alice", "give Alice numismatic-overhaul:silver_coin 1");
        return play;
    }

    private static List<String> items(String screen) {
        // Keeps the item names a screen dump draws, in order.
        return screen.lines().filter(line -> line.startsWith("  item ")).map(line -> line.substring(line.indexOf(": ") + 2)).toList();
    }

    /** Clicks the n-th button of the shop screen whose label is the given one. */
    private static String press(Play play, String label, int nth) {
        List<String> buttons = play.run("Alice screen").lines().filter(line -> line.endsWith(": " + label)).toList();
        // Splitting on spaces, commas and colons puts the button's x and y at indexes 1 and 2; 2
        // is added to each so the click lands inside it.
        String[] at = buttons.get(nth).trim().split("[ ,:]+");
        return play.run("Alice click " + (Integer.parseInt(at[1]) + 2) + " " + (Integer.parseInt(at[2]) + 2));
    }

    @Test
    void badOffersAreSkippedAndALaterDuplicateWins() throws Exception {
        Play play = start();
        String odd = play.run("Alice /market shop odd", "Alice screen");
        // A shop with no title shows its id instead.
        assertTrue(odd.contains("screen ShopScreen: odd"));
        assertEquals(List.of("Diamond", "Apple"), items(odd));
        String tools = play.run("Alice /market shop tools", "Alice screen");
        // The later tools entry replaced the earlier one whole.
        assertTrue(tools.contains("screen ShopScreen: Second"));
        assertEquals(List.of("Iron Axe"), items(tools));
    }

    @Test
    void aBrokenFileKeepsThePreviousShops() throws Exception {
        Play play = start();
        // A shop with no id makes the reload fail, so the shops already loaded stay.
        Files.writeString(dir.resolve("config/garnovel_trading_shops.json"), "{\"shops\": [{\"offers\": []}]}");
        play.run("/market admin reload");
        assertEquals(List.of("Diamond", "Apple"), items(play.run("Alice /market shop odd", "Alice screen")));
    }

    @Test
    void buyingChargesPerPurchaseAndRefusesWhatIsTooDear() throws Exception {
        Play play = start();
        play.run("Alice /market shop odd");
        // ×10 buys the diamond offer ten times: 20 diamonds for 10 × 10c = 100c, the whole
        // balance.
        press(play, "×10", 0);
        String screen = play.run("Alice screen");
        assertTrue(screen.contains("Bought Diamond x20 for 1s 0c."));
        assertTrue(screen.contains("Balance: 0c"));
        assertTrue(play.run("inv Alice").contains("20 Diamond"));
        // With 0c left the next purchase is refused and nothing is added.
        press(play, "×1", 0);
        assertTrue(play.run("inv Alice").contains("20 Diamond"));
        // The second ×10 button belongs to the free apple offer, so it succeeds with no money.
        press(play, "×10", 1);
        assertTrue(play.run("Alice screen").contains("Bought Apple x10 for 0c."));
        play.run("Alice /market shop tools");
        assertTrue(play.run("Alice screen").contains("Buy x1 or x10."));
    }
}
