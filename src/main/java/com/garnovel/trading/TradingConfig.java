/*
 * Holds server settings in static fields backed by a properties file in the loader's config
 * directory: three currency item identifiers, three quick-sell prices and a listing cap. load
 * reads the file, parses each key with a fallback and a range clamp, then writes every value back,
 * while setCurrencyIds replaces the identifiers and saves. Saving writes a temporary file and
 * moves it over the real one. The getters return whatever was last loaded or set, starting from
 * the field defaults.
 */
package com.garnovel.trading;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;

public final class TradingConfig {
  private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("garnovel_trading.properties");
  /**
   * Raw key/value pairs, cleared on each load and refreshed from the fields by save.
   */
  private static final Properties VALUES = new Properties();

  /**
   * These defaults apply until load runs and serve as the fallback for invalid identifiers.
   */
  private static class_2960 bronze = class_2960.method_60655("numismatic-overhaul", "bronze_coin");
  private static class_2960 silver = class_2960.method_60655("numismatic-overhaul", "silver_coin");
  private static class_2960 gold = class_2960.method_60655("numismatic-overhaul", "gold_coin");
  private static long commonPrice = 5L;
  private static long rarePrice = 1_500L;
  private static long epicPrice = 10_000L;
  private static int maximumListings = 2_048;

  private TradingConfig() {
  }

  /**
   * A missing file is treated like an empty one, and a read failure is only logged, so every
   * setting falls back. For example, "market.maximum_listings=10" is clamped to 32, and "abc"
   * gives 2048.
   */
  public static synchronized void load() {
    VALUES.clear();
    if (Files.isRegularFile(PATH)) {
      try (InputStream input = Files.newInputStream(PATH)) {
        VALUES.load(input);
      } catch (IOException exception) {
        GarnovelTradingMod.LOGGER.warn("Could not read {}", PATH, exception);
      }
    }
    bronze = identifier("currency.bronze", bronze);
    silver = identifier("currency.silver", silver);
    gold = identifier("currency.gold", gold);
    commonPrice = longValue("quick_sell.common_copper", 5L, 0L, 1_000_000_000L);
    rarePrice = longValue("quick_sell.rare_copper", 1_500L, 0L, 1_000_000_000L);
    epicPrice = longValue("quick_sell.epic_copper", 10_000L, 0L, 1_000_000_000L);
    maximumListings = (int) longValue("market.maximum_listings", 2_048L, 32L, 100_000L);
    // Write back so missing keys appear in the file
    save();
  }

  /**
   * All three ids must parse or none is applied, so a partly valid set leaves the configuration
   * unchanged.
   */
  public static synchronized boolean setCurrencyIds(String bronzeId, String silverId, String goldId) {
    class_2960 parsedBronze = class_2960.method_12829(bronzeId);
    class_2960 parsedSilver = class_2960.method_12829(silverId);
    class_2960 parsedGold = class_2960.method_12829(goldId);
    if (parsedBronze == null || parsedSilver == null || parsedGold == null) return false;
    bronze = parsedBronze;
    silver = parsedSilver;
    gold = parsedGold;
    save();
    return true;
  }

  /**
   * A missing key uses the fallback's text, and an identifier that fails to parse returns the
   * fallback.
   */
  private static class_2960 identifier(String key, class_2960 fallback) {
    class_2960 parsed = class_2960.method_12829(VALUES.getProperty(key, fallback.toString()).trim());
    return parsed == null ? fallback : parsed;
  }

  /**
   * Parses the value and clamps it to [minimum, maximum]. A non-numeric value, or one outside the
   * long range, returns the fallback without clamping.
   */
  private static long longValue(String key, long fallback, long minimum, long maximum) {
    try {
      return Math.max(minimum, Math.min(maximum, Long.parseLong(VALUES.getProperty(key, Long.toString(fallback)).trim())));
    } catch (NumberFormatException ignored) {
      return fallback;
    }
  }

  /**
   * Copies the current fields into VALUES first, so the file records the effective clamped values.
   * Unrecognised keys loaded from the file stay in VALUES and are written back too. I/O failures
   * are logged, not thrown.
   */
  private static void save() {
    VALUES.setProperty("currency.bronze", bronze.toString());
    VALUES.setProperty("currency.silver", silver.toString());
    VALUES.setProperty("currency.gold", gold.toString());
    VALUES.setProperty("quick_sell.common_copper", Long.toString(commonPrice));
    VALUES.setProperty("quick_sell.rare_copper", Long.toString(rarePrice));
    VALUES.setProperty("quick_sell.epic_copper", Long.toString(epicPrice));
    VALUES.setProperty("market.maximum_listings", Integer.toString(maximumListings));
    try {
      Files.createDirectories(PATH.getParent());
      // Writing to a sibling .tmp file first means a failure mid-write leaves the previous file
      // intact.
      Path temporary = PATH.resolveSibling(PATH.getFileName() + ".tmp");
      try (OutputStream output = Files.newOutputStream(temporary)) {
        VALUES.store(output, "Garnovel Trading server settings. Currency values are copper based: 100 copper = 1 silver, 100 silver = 1 gold.");
      }
      // Fall back to a plain replace where atomic moves are unsupported
      try {
        Files.move(temporary, PATH, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      } catch (IOException ignored) {
        Files.move(temporary, PATH, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException exception) {
      GarnovelTradingMod.LOGGER.warn("Could not save {}", PATH, exception);
    }
  }

  public static class_2960 bronze() {
    return bronze;
  }

  public static class_2960 silver() {
    return silver;
  }

  public static class_2960 gold() {
    return gold;
  }

  public static long commonPrice() {
    return commonPrice;
  }

  public static long rarePrice() {
    return rarePrice;
  }

  public static long epicPrice() {
    return epicPrice;
  }

  public static int maximumListings() {
    return maximumListings;
  }
}
