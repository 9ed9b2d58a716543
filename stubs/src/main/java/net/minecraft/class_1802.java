// Stand-in for Minecraft's Items (class_1802): a small set of vanilla items, and the three
// Numismatic Overhaul coins that the mod's default settings name as its currency.
package net.minecraft;

import java.util.List;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));

    static {
        for (String block : List.of("stone", "dirt", "oak_log", "cobblestone")) register(block, new class_1747(settings()));
        register("beacon", new class_1747(settings().method_7894(class_1814.RARE)));
        register("dragon_egg", new class_1747(settings().method_7894(class_1814.EPIC)));
        for (String plain : List.of("diamond", "emerald", "iron_ingot", "gold_nugget", "leather", "stick", "arrow", "spectral_arrow",
                "cow_spawn_egg", "sheep_spawn_egg", "chicken_spawn_egg", "pig_spawn_egg", "horse_spawn_egg",
                "donkey_spawn_egg", "cat_spawn_egg", "wolf_spawn_egg")) {
            // This stub registers spawn eggs as plain items, not as the game's SpawnEggItem.
            register(plain, new class_1792(settings()));
        }
        register("nether_star", new class_1792(settings().method_7894(class_1814.UNCOMMON)));
        register("bread", new class_1792(settings().method_57349(class_9334.field_50075, new class_4174(5))));
        register("apple", new class_1792(settings().method_57349(class_9334.field_50075, new class_4174(4))));
        register("golden_apple", new class_1792(settings().method_7894(class_1814.RARE).method_57349(class_9334.field_50075, new class_4174(4))));
        register("enchanted_golden_apple", new class_1792(settings().method_7894(class_1814.EPIC).method_57349(class_9334.field_50075, new class_4174(4))));
        register("potion", new class_1812(settings().method_7889(1).method_57349(class_9334.field_49651, new class_1844("water"))));
        armor("iron_helmet", class_1304.field_6169, class_3489.field_48297);
        armor("iron_chestplate", class_1304.field_6174, class_3489.field_48296);
        armor("iron_leggings", class_1304.field_6172, class_3489.field_48295);
        armor("iron_boots", class_1304.field_6166, class_3489.field_48294);
        register("elytra", new class_1738(class_1304.field_6174, settings().method_7889(1).method_7894(class_1814.EPIC)));
        tool("iron_sword", new class_1792(weapon()), class_3489.field_42611);
        tool("diamond_sword", new class_1792(weapon()), class_3489.field_42611);
        tool("iron_axe", new class_1792(weapon()), class_3489.field_42612);
        tool("iron_pickaxe", new class_1792(weapon()), class_3489.field_42614);
        tool("iron_shovel", new class_1792(weapon()), class_3489.field_42615);
        register("bow", new class_1753(settings().method_7889(1)));
        register("shield", new class_1819(settings().method_7889(1)));
        register("trident", new class_1835(weapon().method_7894(class_1814.EPIC)));
        register("mace", new class_9362(weapon().method_7894(class_1814.EPIC)));
        register("fishing_rod", new class_1787(settings().method_7889(1)));
        register("shears", new class_1820(settings().method_7889(1)));
        register("flint_and_steel", new class_1786(settings().method_7889(1)));
        for (String coin : List.of("bronze_coin", "silver_coin", "gold_coin")) {
            // The game's Items class registers only minecraft items; this stub adds these to the
            // item registry as well.
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("numismatic-overhaul", coin), new class_1792(settings().method_7889(99)));
        }
    }

    private class_1802() {
    }

    static void bootstrap() {
    }

    private static class_1792.class_1793 settings() {
        return new class_1792.class_1793();
    }

    private static class_1792.class_1793 weapon() {
        class_5321<class_1320> damage = new class_5321<>(class_2960.method_60655("minecraft", "attribute"), class_2960.method_60655("minecraft", "generic.attack_damage"));
        // Each weapon here lists a single attack-damage entry; the game's weapons also carry an
        // attack-speed modifier.
        class_9285 modifiers = new class_9285(List.of(new class_9285.class_9287(new class_6880.class_6883<>(damage, new class_1320()))));
        return settings().method_7889(1).method_57349(class_9334.field_49636, modifiers);
    }

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), item);
    }

    private static void armor(String path, class_1304 slot, class_6862<class_1792> tag) {
        register(path, new class_1738(slot, settings().method_7889(1))).tags.add(tag);
    }

    private static void tool(String path, class_1792 item, class_6862<class_1792> tag) {
        register(path, item).tags.add(tag);
    }
}
