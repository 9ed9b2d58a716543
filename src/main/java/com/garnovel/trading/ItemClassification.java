/*
 * Assigns an item stack a category string from CATEGORIES and a rarity name ranked by RARITIES.
 * category runs an ordered chain of checks (item class, data components, tags, equippable slot,
 * registry-id words, then attribute modifiers), and the first match wins, with misc as the
 * fallback. rarity reads an override from custom data before the stack's own rarity; rarityIndex,
 * inRarityRange and wishAccepts turn that into a numeric range test, and quickSellUnitPrice passes
 * it to PriceRules with prices from TradingConfig.
 */
package com.garnovel.trading;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1747;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1812;
import net.minecraft.class_1819;
import net.minecraft.class_1820;
import net.minecraft.class_1835;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_5151;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

/** Maps items to wishlist/trade categories and rarities. */
public final class ItemClassification {

    /**
     * category() never returns "all"; each other value here can come out of it.
     */
    public static final String[] CATEGORIES = {
            "all", "blocks", "materials", "food", "equipment/helmet", "equipment/chestplate",
            "equipment/leggings", "equipment/boots", "equipment/melee", "equipment/ranged",
            "equipment/spell", "equipment/shield", "equipment/accessory", "equipment/gem",
            "equipment/tool", "potions", "misc"
    };

    /**
     * Insertion order is rule priority in byName: an id matching words of several rules takes the
     * earliest, e.g. ring_ingot gives equipment/accessory, not materials.
     */
    private static final Map<String, List<String>> NAME_WORDS = new LinkedHashMap<>();
    static {
        NAME_WORDS.put("equipment/gem", List.of("gem", "gemstone", "jewel"));
        NAME_WORDS.put("equipment/accessory", List.of("ring", "earring", "amulet", "necklace",
                "pendant", "trinket", "charm", "bracelet", "talisman", "accessory", "accessories"));
        NAME_WORDS.put("equipment/shield", List.of("shield", "buckler"));
        NAME_WORDS.put("equipment/spell", List.of("staff", "staves", "wand", "spell", "spellbook",
                "tome", "scepter", "grimoire"));
        NAME_WORDS.put("equipment/ranged", List.of("bow", "longbow", "shortbow", "crossbow", "gun",
                "rifle", "pistol", "musket", "blowgun", "slingshot", "ranged"));
        NAME_WORDS.put("materials", List.of("ingot", "nugget", "dust", "ore", "raw", "shard",
                "fragment", "material", "essence", "scrap", "leather", "hide", "scale"));
    }

    /**
     * Position in this list is the rank used by rarityIndex, so reordering it changes
     * takeMatching's sort and every min/max range.
     */
    public static final List<String> RARITIES = List.of(
            "COMMON", "UNCOMMON", "RARE", "EPIC", "LEGENDARY",
            "MYTHIC", "BEYOND", "UNRIVALED", "STRANGE", "UNIQUE");

    private ItemClassification() {}

    /**
     * A non-blank garnovel_affixes rarity takes precedence. It is upper-cased with Locale.ROOT so
     * that the default locale cannot change the letters.
     */
    public static String rarity(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data != null) {
            class_2487 root = data.method_57461();
            // 10 is the NBT compound type id
            if (root.method_10573("garnovel_affixes", 10)) {
                String rarity = root.method_10562("garnovel_affixes").method_10558("rarity");
                if (!rarity.isBlank()) return rarity.toUpperCase(Locale.ROOT);
            }
        }
        // Falls back to the name() of the stack's method_7932 value; a name missing from RARITIES
        // ranks as 0 in rarityIndex.
        return stack.method_7932().name();
    }

    public static int rarityIndex(class_1799 stack) {
        // indexOf gives -1 for unknown names, clamped to 0 so they rank as COMMON.
        return Math.max(0, RARITIES.indexOf(rarity(stack)));
    }

    public static boolean inRarityRange(int index, int min, int max) {
        // A negative bound leaves that side open. Example: min 2, max -1 accepts RARE and above;
        // min -1, max -1 accepts every rank.
        return (min < 0 || index >= min) && (max < 0 || index <= max);
    }

    public static boolean wishAccepts(class_1799 stack, class_1792 item, int min, int max) {
        return stack.method_31574(item) && inRarityRange(rarityIndex(stack), min, max);
    }

    public static long quickSellUnitPrice(class_1799 stack) {
        return PriceRules.quickSellUnitPrice(rarity(stack),
                TradingConfig.commonPrice(), TradingConfig.rarePrice(), TradingConfig.epicPrice());
    }

    /**
     * The first matching check wins, so a block item returns blocks and a stack with the
     * field_50075 component returns food before any armor or weapon check runs.
     */
    public static String category(class_1799 stack) {
        if (stack.method_7909() instanceof class_1747) return "blocks";
        if (stack.method_7909() instanceof class_1812
                || stack.method_57826(class_9334.field_49651)) return "potions";
        if (stack.method_57826(class_9334.field_50075)) return "food";
        // Matched by the Java package of the item's class, not by a tag.
        if (stack.method_7909().getClass().getName().startsWith("com.garnovel.garnovel_affixes.gem.")) {
            return "equipment/gem";
        }

        String armor = armorSlot(stack);
        if (armor != null) return armor;
        if (stack.method_7909() instanceof class_1819) return "equipment/shield";

        if (stack.method_31573(class_3489.field_42614) || stack.method_31573(class_3489.field_42615)
                || stack.method_31573(class_3489.field_42613) || stack.method_7909() instanceof class_1787
                || stack.method_7909() instanceof class_1820 || stack.method_7909() instanceof class_1786) {
            return "equipment/tool";
        }
        // Any tag whose namespace is trinkets or accessories marks an accessory.
        if (stack.method_40133().anyMatch(tag -> tag.comp_327().method_12836().equals("trinkets")
                || tag.comp_327().method_12836().equals("accessories"))) return "equipment/accessory";

        if (stack.method_7909() instanceof class_1811) return "equipment/ranged";
        boolean meleeLike = stack.method_31573(class_3489.field_42611) || stack.method_31573(class_3489.field_42612)
                || stack.method_7909() instanceof class_1835 || stack.method_7909() instanceof class_9362;
        class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        String byName = byName(itemId.method_12832());
        // A name match wins unless the item is melee-like, where only a spell word overrides; e.g.
        // ruby_ring without melee tags gives equipment/accessory, while a melee-tagged fire_staff
        // still gives equipment/spell.
        if (byName != null && (!meleeLike || byName.equals("equipment/spell"))) return byName;

        // Any modifier whose attribute lives in the spell_power namespace marks a spell item,
        // unless it is melee-like.
        if (!meleeLike && hasAttribute(stack, id -> id.method_12836().equals("spell_power"))) {
            return "equipment/spell";
        }
        if (meleeLike || hasAttribute(stack, id -> id.method_12832().equals("generic.attack_damage"))) {
            return "equipment/melee";
        }
        return "misc";
    }

    /**
     * Tags come first; otherwise the class_5151 slot decides, with its field_6171 case mapping to
     * shield, and null means the stack is not armor.
     */
    private static String armorSlot(class_1799 stack) {
        if (stack.method_31573(class_3489.field_48297)) return "equipment/helmet";
        if (stack.method_31573(class_3489.field_48296)) return "equipment/chestplate";
        if (stack.method_31573(class_3489.field_48295)) return "equipment/leggings";
        if (stack.method_31573(class_3489.field_48294)) return "equipment/boots";
        class_5151 equippable = class_5151.method_48957(stack);
        if (equippable == null) return null;
        return switch (equippable.method_7685()) {
            case field_6169 -> "equipment/helmet";
            case field_6174 -> "equipment/chestplate";
            case field_6172 -> "equipment/leggings";
            case field_6166 -> "equipment/boots";
            case field_6171 -> "equipment/shield";
            default -> null;
        };
    }

    private static boolean hasAttribute(class_1799 stack, Predicate<class_2960> attribute) {
        // Entries whose attribute has no key from method_40230 count as no match.
        class_9285 modifiers = stack.method_57825(class_9334.field_49636, class_9285.field_49326);
        return modifiers.comp_2393().stream().anyMatch(entry ->
                entry.comp_2395().method_40230()
                        .map(key -> attribute.test(key.method_29177())).orElse(false));
    }

    /**
     * Splits the lower-cased id on underscore, slash, dot and hyphen and matches whole words, or a
     * token plus s or es. Example: iron_ingots gives words iron and ingots, and ingots equals
     * ingot plus s, so materials; ringmail matches nothing.
     */
    static String byName(String id) {
        List<String> words = List.of(id.toLowerCase(Locale.ROOT).split("[_/.\\-]"));
        for (Map.Entry<String, List<String>> rule : NAME_WORDS.entrySet()) {
            for (String word : words) {
                for (String token : rule.getValue()) {
                    if (word.equals(token) || word.equals(token + "s") || word.equals(token + "es")) {
                        return rule.getKey();
                    }
                }
            }
        }
        return null;
    }
}
