/*
 * Runs each player-facing job end to end through Play, which joins players and runs their
 * commands, clicks, typed text and keys, and returns what they saw as text. Most tests call
 * start() for two players with a diamond stack and a gold coin. They then call the list and buy
 * helpers, which drive the market screen by label, and assert on the chat lines, screen dumps and
 * inventory dumps that come back. Listing ids are read back from the saved world data after a
 * restart. Settings are read from the properties file written into the config folder.
 */
package com.garnovel.trading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.class_2487;
import net.minecraft.class_2507;

/** One test for each job, run from the stand-in host on lines a person types. */
class JobsTest {
    @TempDir
    Path dir;

    private Play start() throws ReflectiveOperationException {
        Play play = new Play(dir);
        // Alice's 10 diamonds are what every listing, gift and trade below draws on. Bob's one
        // gold coin reads as a balance of 1g 0s 0c, which is 100s.
        play.run("join Alice", "join Bob", "give Alice diamond 10", "give Bob numismatic-overhaul:gold_coin 1");
        return play;
    }

    /** Alice lists 5 diamonds at 50c through the List tab of the market screen. */
    private static String list(Play play, String buyer) {
        // Only the output of the last click is returned, since that is where the listing message
        // or the error appears.
        play.run("Alice /market");
        play.click("Alice", "List");
        play.clickItem("Alice", "Diamond");
        play.type("Alice", "Quantity", "5");
        play.type("Alice", "Bronze", "50");
        if (buyer != null) play.type("Alice", "Player name", buyer);
        return play.click("Alice", buyer == null ? "Confirm listing" : "List for " + buyer);
    }

    /**
     * Buys from the first Diamond entry on the market screen and returns the output of the Buy
     * click, which holds the chat lines for both buyer and seller.
     */
    private static String buy(Play play, String player, int count) {
        play.run(player + " /market");
        play.clickItem(player, "Diamond");
        play.type(player, "Quantity", Integer.toString(count));
        return play.click(player, "Buy");
    }

    /** The first saved listing's id, read from the world folder after a restart has saved it. */
    private String savedListingId(Play play) throws IOException {
        // The restart is what writes the market file to disk. Both players rejoin so later steps
        // can keep acting as them. List tag type 10 selects compound entries.
        play.run("restart", "join Alice", "join Bob");
        try (DataInputStream input = new DataInputStream(Files.newInputStream(dir.resolve("world/data/garnovel_trading_market.dat")))) {
            class_2487 data = class_2507.method_10627(input).method_10562("data");
            return data.method_10554("listings", 10).method_10602(0).method_25926("id").toString();
        }
    }

    /**
     * Reads the file back each time, so changes made by reloads and admin commands are seen.
     */
    private Properties settings() throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("config/garnovel_trading.properties"))) {
            properties.load(reader);
        }
        return properties;
    }

    @Test
    void startUpWritesSettingsAndShopsAndReloadClamps() throws Exception {
        Play play = start();
        Properties defaults = settings();
        assertEquals("5", defaults.getProperty("quick_sell.common_copper"));
        assertEquals("2048", defaults.getProperty("market.maximum_listings"));
        assertEquals("numismatic-overhaul:gold_coin", defaults.getProperty("currency.gold"));
        // The shops file is also written at start-up, with the cow spawn egg among its entries.
        assertTrue(Files.readString(dir.resolve("config/garnovel_trading_shops.json")).contains("minecraft:cow_spawn_egg"));
        // Of the combat shop's thirteen offers only the two vanilla arrows are registered items.
        String shop = play.run("op Alice", "Alice /market shop combat", "Alice screen");
        // Lines starting with "  item " are the shop's item entries in the screen dump, so exactly
        // two are shown.
        assertEquals(2, shop.lines().filter(line -> line.startsWith("  item ")).count());

        // The file now holds a limit below the floor, a value that does not parse and a negative
        // price. Every key not in the file must come back as well.
        Files.writeString(dir.resolve("config/garnovel_trading.properties"), "market.maximum_listings=5\nquick_sell.rare_copper=abc\nquick_sell.epic_copper=-3\n");
        assertTrue(play.run("/market admin reload").contains("[Server] Trading settings and shops reloaded."));
        Properties reloaded = settings();
        // The reload rewrites the file: 5 is raised to 32, "abc" falls back to 1500, and -3 is
        // raised to 0.
        assertEquals("32", reloaded.getProperty("market.maximum_listings"));
        assertEquals("1500", reloaded.getProperty("quick_sell.rare_copper"));
        assertEquals("0", reloaded.getProperty("quick_sell.epic_copper"));
    }

    @Test
    void marketOpensByCommandAndByKey() throws Exception {
        Play play = start();
        String screen = play.run("Bob /market", "Bob screen");
        assertTrue(screen.contains("[Bob] screen MarketplaceScreen: Market"));
        assertTrue(screen.contains("Balance: 1g 0s 0c"));
        play.run("Bob key escape");
        // After escape, asking for the screen gives an error, which shows the screen closed. Key m
        // then opens it again.
        assertTrue(play.run("Bob screen").contains("error"));
        assertTrue(play.run("Bob key m", "Bob screen").contains("screen MarketplaceScreen"));
    }

    @Test
    void listingLeavesTheInventoryAndShowsToOthers() throws Exception {
        Play play = start();
        assertTrue(list(play, null).contains("[Alice] Listed Diamond at 50c each."));
        // 5 of the 10 diamonds stay in vanilla slot 0, and Bob's screen shows Alice as seller with
        // the Misc category.
        assertTrue(play.run("inv Alice").contains("vanilla 0: 5 Diamond"));
        assertTrue(play.run("Bob /market", "Bob screen").contains("Alice · Misc"));
        play.run("give Alice numismatic-overhaul:silver_coin 3", "Alice /market");
        play.click("Alice", "List");
        play.clickItem("Alice", "Silver Coin");
        play.type("Alice", "Bronze", "50");
        // Silver coins are a currency item, so the listing is refused and all 3 coins stay with
        // Alice.
        assertTrue(play.click("Alice", "Confirm listing").contains("Currency items cannot be listed."));
        assertTrue(play.run("inv Alice").contains("3 Silver Coin"));
    }

    @Test
    void listingForANamedPlayerShowsOnlyToThem() throws Exception {
        Play play = start();
        play.run("join Carol");
        // Only Carol is told. Bob's market lacks the listing, while Carol's marks it as hers.
        assertTrue(list(play, "Carol").contains("[Carol] Alice listed Diamond for you only: press M to see it."));
        assertFalse(play.run("Bob /market", "Bob screen").contains("Alice · Misc"));
        assertTrue(play.run("Carol /market", "Carol screen").contains("only for Carol"));
    }

    @Test
    void buyingPaysAndDeliversAndRecords() throws Exception {
        Play play = start();
        list(play, null);
        String bought = buy(play, "Bob", 2);
        // 2 × 50c = 100c, shown as 1s 0c. Bob's 1g, which is 100s, drops to 99s 0c.
        assertTrue(bought.contains("[Alice] Your Diamond sold for 1s 0c."));
        assertTrue(bought.contains("[Bob] Bought Diamond for 1s 0c."));
        String inventory = play.run("inv Bob");
        assertTrue(inventory.contains("2 Diamond"));
        assertTrue(play.run("Bob /market", "Bob screen").contains("Balance: 99s 0c"));
        play.run("join Carol");
        // Carol holds no coins, so buying 1 at 50c is refused with the amount needed.
        assertTrue(buy(play, "Carol", 1).contains("[Carol] Not enough money: 50c needed."));
    }

    @Test
    void cancellingGivesTheItemsBack() throws Exception {
        Play play = start();
        list(play, null);
        play.click("Alice", "My listings");
        play.clickItem("Alice", "Diamond");
        play.click("Alice", "Cancel listing");
        // The 5 diamonds come back into storage slot 0. A text that is not an id is rejected by
        // the cancel command.
        assertTrue(play.run("inv Alice").contains("storage 0: 5 Diamond"));
        assertTrue(play.run("Alice /market cancel nonsense").contains("[Alice] That is not a listing id."));
    }

    @Test
    void cancelByCommandParcelsForAnOfflineOwner() throws Exception {
        Play play = start();
        list(play, null);
        String id = savedListingId(play);
        // Bob does not own the listing, so his cancel produces no output at all. After he is made
        // operator, the admin remove works on it.
        assertTrue(play.run("Bob /market cancel " + id).isEmpty());
        play.run("op Bob", "leave Alice");
        play.run("Bob /market admin remove " + id);
        String join = play.run("join Alice");
        // Alice is offline when her listing is removed, so the diamonds wait as a parcel and
        // arrive in storage slot 0 when she joins.
        assertTrue(join.contains("[Alice] 1 parcels delivered."));
        assertTrue(play.run("inv Alice").contains("storage 0: 5 Diamond"));
    }

    @Test
    void priceChangesFromTheScreenAndTheCommand() throws Exception {
        Play play = start();
        list(play, null);
        play.click("Alice", "My listings");
        play.clickItem("Alice", "Diamond");
        play.type("Alice", "Bronze", "75");
        play.click("Alice", "Update price");
        assertTrue(play.run("Bob /market", "Bob screen").contains(": 75"));
        String id = savedListingId(play);
        play.run("Alice /market price " + id + " 20000");
        // 20000c is 2g 0s 0c, and the price text at 586,104 then reads 2.
        assertTrue(play.run("Bob /market", "Bob screen").lines().anyMatch(line -> line.equals("  text 586,104: 2")));
        // The command argument has a minimum of 1, so a price of 0 fails while the command is
        // being parsed.
        assertTrue(play.run("Alice /market price " + id + " 0").contains("Long must not be less than 1, found 0"));
    }

    @Test
    void broadcastReachesEveryoneOnceInTwoMinutes() throws Exception {
        Play play = start();
        list(play, null);
        play.click("Alice", "My listings");
        play.clickItem("Alice", "Diamond");
        String first = play.click("Alice", "Broadcast");
        // The broadcast reaches every online player, the sender included.
        assertTrue(first.contains("[Bob] [Market] Alice — Diamond x5 @ 50c"));
        assertTrue(first.contains("[Alice] [Market] Alice — Diamond x5 @ 50c"));
        String id = savedListingId(play);
        // The second try follows the first with only a restart in between, so the two-minute gap
        // refuses it. The broadcast limit therefore survives a save and reload.
        assertTrue(play.run("Alice /market broadcast " + id).contains("[Alice] You can broadcast at most 3 times a day, 2 minutes apart."));
    }

    @Test
    void giftsReachOnlineAndOfflinePlayers() throws Exception {
        Play play = start();
        // Carol joins and leaves so she is a known offline player. Zed, used later, never joins.
        play.run("join Carol", "leave Carol", "Alice /market gift Bob");
        // The gift command opens the form with the Player name field already holding Bob.
        assertTrue(play.run("Alice screen").contains("field Player name [762,196 198x20] 'Bob'"));
        play.clickItem("Alice", "Diamond");
        play.type("Alice", "Quantity", "3");
        String gift = play.click("Alice", "Gift to Bob");
        assertTrue(gift.contains("[Bob] Alice sent you a gift: Diamond x3."));
        assertTrue(gift.contains("[Alice] Gift sent: Diamond x3 to Bob."));
        assertTrue(play.run("inv Bob").contains("3 Diamond"));
        // sellto opens the same gift form for Carol. Being offline, she gets the items as a parcel
        // at her next join.
        play.run("Alice /market sellto Carol");
        play.clickItem("Alice", "Diamond");
        play.type("Alice", "Quantity", "2");
        assertTrue(play.click("Alice", "Gift to Carol").contains("to Carol, delivered at their next join."));
        assertTrue(play.run("join Carol").contains("[Carol] 1 parcels delivered."));
        assertTrue(play.run("inv Carol").contains("2 Diamond"));
        play.run("Alice /market gift Zed");
        play.clickItem("Alice", "Diamond");
        assertTrue(play.click("Alice", "Gift to Zed").contains("[Alice] Unknown player: Zed"));
        play.run("Alice /market gift Alice");
        play.clickItem("Alice", "Diamond");
        // A gift to oneself is refused as not valid.
        assertTrue(play.click("Alice", "Gift to Alice").contains("[Alice] That gift is not valid."));
    }

    @Test
    void earningsAreClaimedInCoins() throws Exception {
        Play play = start();
        list(play, null);
        buy(play, "Bob", 5);
        play.run("Alice /market");
        play.click("Alice", "Earnings (!)");
        assertTrue(play.run("Alice screen").contains("Sold to Bob"));
        // 5 × 50c = 250c is claimed as 2s 50c and paid out as 2 silver coins and 50 bronze coins.
        assertTrue(play.click("Alice", "Claim all").contains("[Alice] Claimed 2s 50c of earnings."));
        String inventory = play.run("inv Alice");
        assertTrue(inventory.contains("2 Silver Coin") && inventory.contains("50 Bronze Coin"));
        assertTrue(play.run("Alice screen").contains("No earnings waiting."));
    }

    @Test
    void historyShowsBothSidesNewestFirst() throws Exception {
        Play play = start();
        list(play, null);
        buy(play, "Bob", 1);
        buy(play, "Bob", 2);
        play.click("Bob", "History");
        String history = play.run("Bob screen");
        // The newer purchase, of 2, shows its count before the first Bought from Alice line, so
        // the newest entry comes first. Both purchases are listed.
        assertTrue(history.indexOf("count 41,113: 2") < history.indexOf("Bought from Alice"));
        assertEquals(2, history.lines().filter(line -> line.contains("Bought from Alice")).count());
        play.run("Alice /market");
        play.click("Alice", "History");
        assertTrue(play.run("Alice screen").contains("Sold to Bob"));
    }

    @Test
    void wishIsPostedThroughThePickerAndFulfilled() throws Exception {
        Play play = start();
        // The silver coin gives Alice money for the 30c reward, and the 4 emeralds are what Bob
        // hands over.
        play.run("give Alice numismatic-overhaul:silver_coin 1", "give Bob emerald 4", "Alice /market");
        play.click("Alice", "Wishes");
        play.click("Alice", "Choose item");
        play.type("Alice", "Search items", "emerald");
        play.clickItem("Alice", "Emerald");
        play.click("Alice", "Select");
        play.type("Alice", "Quantity", "3");
        play.type("Alice", "Bronze", "30");
        assertTrue(play.click("Alice", "Post").contains("[Alice] Wish posted: Emerald x3 for 30c."));
        play.run("Bob /market");
        play.click("Bob", "Wishes");
        play.clickItem("Bob", "Emerald");
        play.click("Bob", "Fulfil");
        // Fulfil is clicked twice. Only the output of the second click carries the completion
        // messages, for both players.
        String done = play.click("Bob", "Fulfil");
        assertTrue(done.contains("[Alice] Bob fulfilled your wish: Emerald x3."));
        assertTrue(done.contains("[Bob] Fulfilled a wish: Emerald x3 for 30c."));
        assertTrue(play.run("inv Alice").contains("3 Emerald"));
        // Alice gets the 3 emeralds, and Bob gets the 30c reward as 30 bronze coins.
        assertTrue(play.run("inv Bob").contains("30 Bronze Coin"));
        assertTrue(play.run("Bob screen").contains("No wishes yet."));
    }

    @Test
    void quickSellSellsTheHoveredStack() throws Exception {
        Play play = start();
        play.run("give Alice iron_sword 1 EPIC", "Alice key e");
        String hover = play.run("Alice screen " + play.at("Alice", "Diamond"));
        // The tooltip's base price of 5c matches the default quick_sell.common_copper of 5, so 10
        // diamonds sell for 50c.
        assertTrue(hover.contains("tooltip: Diamond | Base price: 5c"));
        assertTrue(play.run("Alice key g").contains("[Alice] Sold Diamond x10 for 50c"));
        play.run("Alice screen " + play.at("Alice", "Iron Sword"));
        // The EPIC sword sells for 1g 0s 0c, which is 10000c.
        assertTrue(play.run("Alice key g").contains("[Alice] Sold Iron Sword x1 for 1g 0s 0c"));
        play.run("give Alice numismatic-overhaul:bronze_coin 7");
        play.run("Alice screen " + play.at("Alice", "Bronze Coin"));
        // Bronze coins are currency, so key g on them does nothing and prints nothing.
        assertTrue(play.run("Alice key g").isEmpty());
        String inventory = play.run("inv Alice");
        // The 7 coins given stay in vanilla slot 0. The sale money arrives as 50 bronze coins in
        // storage slot 0 and 1 gold coin in storage slot 1.
        assertTrue(inventory.contains("vanilla 0: 7 Bronze Coin") && inventory.contains("storage 0: 50 Bronze Coin") && inventory.contains("storage 1: 1 Gold Coin"));
    }

    @Test
    void shopSellsForCoinsToOperatorsOnly() throws Exception {
        Play play = start();
        // The shop subcommand is hidden from a non-operator, so it reads as an unknown command.
        assertTrue(play.run("Bob /market shop life").contains("[Bob] Unknown or incomplete command"));
        play.run("op Bob", "Bob /market shop life");
        play.run("Bob click 451 224");
        assertTrue(play.run("Bob screen").contains("Bought Cow Spawn Egg x1 for 3s 0c."));
        assertTrue(play.run("inv Bob").contains("1 Cow Spawn Egg"));
        play.run("Bob click 476 224");
        // After both clicks the balance is 67s, down from 100s. The egg cost 3s, so the click at
        // 476 224 cost 30s.
        assertTrue(play.run("Bob screen").contains("Balance: 67s 0c"));
        // Run from the server console, an unknown shop id is named in the reply.
        assertTrue(play.run("/market shop nope Bob").contains("[Server] Unknown shop: nope"));
        play.run("Bob key escape");
        assertTrue(play.run("Bob screen").contains("has no screen open"));
    }

    @Test
    void tradeSwapsItemsAndMoneyOnceBothConfirm() throws Exception {
        Play play = start();
        play.run("give Bob emerald 4", "Alice /trade Bob");
        play.run("Bob /trade accept Alice");
        String screen = play.run("Alice screen");
        // The background is drawn before any text in the trade screen's dump.
        assertTrue(screen.indexOf("  background") < screen.indexOf("  text"));
        play.clickItem("Alice", "Diamond");
        play.type("Alice", "Quantity", "6");
        play.click("Alice", "Offer item");
        play.clickItem("Bob", "Emerald");
        play.click("Bob", "Offer item");
        play.type("Bob", "Money", "250");
        play.click("Bob", "Set");
        play.click("Alice", "Lock");
        play.click("Bob", "Lock");
        // Alice's confirm alone prints nothing. The swap happens only when the second player
        // confirms.
        assertTrue(play.click("Alice", "Confirm").isEmpty());
        String done = play.click("Bob", "Confirm");
        assertTrue(done.contains("[Alice] Trade complete.") && done.contains("[Bob] Trade complete."));
        String alice = play.run("inv Alice");
        // Alice keeps 4 of her 10 diamonds and receives Bob's 4 emeralds and his 250c, paid as 2
        // silver coins and 50 bronze coins. The trade screen then closes.
        assertTrue(alice.contains("4 Diamond") && alice.contains("4 Emerald") && alice.contains("2 Silver Coin") && alice.contains("50 Bronze Coin"));
        assertTrue(play.run("inv Bob").contains("6 Diamond"));
        assertTrue(play.run("Alice screen").contains("error"));
    }

    @Test
    void tradeCancelAndDenyReturnEverything() throws Exception {
        Play play = start();
        play.run("Alice /trade Bob", "Bob /trade deny Alice");
        // The deny removes the request, so a later accept does nothing and prints nothing.
        assertTrue(play.run("Bob /trade accept Alice").isEmpty());
        play.run("Alice /trade Bob", "Bob /trade accept Alice");
        play.clickItem("Alice", "Diamond");
        play.click("Alice", "Offer item");
        // Offered items leave the inventory while the trade is open. Cancel returns all 10.
        assertFalse(play.run("inv Alice").contains("Diamond"));
        assertTrue(play.click("Alice", "Cancel").contains("[Bob] Trade cancelled."));
        assertTrue(play.run("inv Alice").contains("10 Diamond"));
        play.run("Alice /trade Bob", "Bob /trade accept Alice");
        play.click("Alice", "Inventory");
        play.clickItem("Alice", "Diamond");
        play.click("Alice", "Offer item");
        // Bob leaving cancels the trade, and Alice's offered diamonds come back into storage slot
        // 0.
        assertTrue(play.run("leave Bob").contains("[Alice] Trade cancelled."));
        assertTrue(play.run("inv Alice").contains("storage 0: 10 Diamond"));
    }

    @Test
    void adminCommandsNeedOperatorAndActOnAnyListing() throws Exception {
        Play play = start();
        list(play, null);
        String id = savedListingId(play);
        // The admin subcommands are hidden from a non-operator until he is made operator.
        assertTrue(play.run("Bob /market admin price " + id + " 70").contains("Unknown or incomplete command"));
        play.run("op Bob", "Bob /market admin price " + id + " 70");
        assertTrue(play.run("Bob screen").contains("text 586,104: 70"));
        // "Bad!" is not a valid item id, so parsing stops there.
        assertTrue(play.run("Bob /market admin currency minecraft:dirt minecraft:stone Bad!").contains("[Bob] Expected whitespace to end one argument"));
        assertTrue(play.run("Bob /market admin currency minecraft:dirt minecraft:stone minecraft:emerald").contains("[Bob] Currency items updated."));
        // The third id given becomes currency.gold in the properties file.
        assertTrue(settings().getProperty("currency.gold").equals("minecraft:emerald"));
        play.run("Bob /market admin remove " + id);
        assertTrue(play.run("inv Alice").contains("storage 0: 5 Diamond"));
    }

    @Test
    void joiningAnnouncesEarningsAndLeavingEndsTheShop() throws Exception {
        Play play = start();
        list(play, null);
        play.run("leave Alice");
        buy(play, "Bob", 1);
        String join = play.run("join Alice");
        // Bob buys while Alice is offline, so on joining she is told of the one waiting 50c
        // earning. Her diamond tooltip then shows a market average of 50c.
        assertTrue(join.contains("[Alice] 1 market earnings (50c) are waiting: press M and claim them."));
        play.run("Alice key e");
        assertTrue(play.run("Alice screen " + play.at("Alice", "Diamond")).contains("Market average: 50c"));
        // Leaving closes the shop screen, and rejoining does not bring it back.
        play.run("op Bob", "Bob /market shop life", "leave Bob", "join Bob");
        assertTrue(play.run("Bob screen").contains("has no screen open"));
    }

    @Test
    void marketStateOutlivesTheProcess() throws Exception {
        Play play = start();
        list(play, null);
        buy(play, "Bob", 1);
        play.run("stop");
        // A new Play on the same folder starts from the saved world only. The listing shows 4 left
        // of the 5 listed, and Alice's unclaimed 50c can still be claimed.
        Play again = new Play(dir);
        again.run("join Alice", "join Bob");
        assertTrue(again.run("Bob /market", "Bob screen").contains("count 177,106: 4"));
        again.run("Alice /market");
        assertTrue(again.click("Alice", "Earnings (!)").isEmpty());
        assertTrue(again.click("Alice", "Claim all").contains("Claimed 50c of earnings."));
    }
}
