// Stand-in for Minecraft's Item (class_1792), with its Settings (class_1793) and TooltipContext (class_9635).
package net.minecraft;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_1792 implements class_1935 {
    final int maxCount;
    final class_1814 rarity;
    final Map<class_9331<?>, Object> components;
    /**
     * This stub keeps item tags on the item and fills them at registration; the game reads them
     * from the item's registry entry, bound from data packs.
     */
    final Set<class_6862<class_1792>> tags = new HashSet<>();

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.rarity = settings.rarity;
        this.components = settings.components;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return (this instanceof class_1747 ? "block." : "item.") + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    public static class class_1793 {
        int maxCount = 64;
        class_1814 rarity = class_1814.COMMON;
        final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }

    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {
        };
    }
}
