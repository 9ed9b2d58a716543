// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and the stack's own components.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    /** Writes the count, then the item id and custom data; an empty stack is a count of 0. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.method_56438((stack, buf) -> {
        buf.method_10804(stack.method_7960() ? 0 : stack.count);
        if (stack.method_7960()) return;
        // The game writes the item as a registry entry plus all component changes; this stub sends
        // only the id text and custom data.
        buf.method_10788(class_7923.field_41178.method_10221(stack.item).toString(), 256);
        class_9279 data = stack.method_57824(class_9334.field_49628);
        buf.method_10794(data == null ? new class_2487() : data.method_57461());
    }, buf -> {
        int count = buf.method_10816();
        if (count <= 0) return field_8037;
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(buf.method_10800(256))), count);
        class_2487 data = buf.method_10798();
        if (!data.method_10541().isEmpty()) stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        return stack;
    });

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> changes = new HashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7933(int amount) {
        count += amount;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public int method_7914() {
        return method_7909().maxCount;
    }

    public class_1814 method_7932() {
        return method_7909().rarity;
    }

    public class_5250 method_7964() {
        return (class_5250) method_7909().method_7848();
    }

    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 part = method_46651(taken);
        method_7934(taken);
        return part;
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = method_7972();
        copy.count = count;
        return copy;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return method_7909().tags.contains(tag);
    }

    public Stream<class_6862<class_1792>> method_40133() {
        return method_7909().tags.stream();
    }

    public static boolean method_31577(class_1799 left, class_1799 right) {
        return left.method_7909() == right.method_7909() && (left.method_7960() && right.method_7960() || left.changes.equals(right.changes));
    }

    public <T> void method_57379(class_9331<? super T> type, T value) {
        changes.put(type, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        Object value = changes.containsKey(type) ? changes.get(type) : method_7909().components.get(type);
        return (T) value;
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        // The game's codec throws on an empty stack and nests components under a components key;
        // this stub writes air and keeps only custom data.
        nbt.method_10582("id", class_7923.field_41178.method_10221(method_7909()).toString());
        nbt.method_10569("count", count);
        class_9279 data = method_57824(class_9334.field_49628);
        if (data != null) nbt.method_10566("custom_data", data.method_57461());
        return nbt;
    }

    /** An element that is not a compound, or names no registered item, gives no stack. */
    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 element) {
        if (!(element instanceof class_2487 nbt)) return Optional.empty();
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        if (id == null || !class_7923.field_41178.method_10250(id)) return Optional.empty();
        // This stub turns a count below 1 into 1 and treats no count as too large; the game's
        // codec accepts only 1 to 99.
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(id), Math.max(1, nbt.method_10550("count")));
        if (nbt.method_10573("custom_data", 10)) stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt.method_10562("custom_data")));
        return Optional.of(stack);
    }

    /** The stack's name, then the lines that Fabric's ItemTooltipCallback adds. */
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        // The game styles the name by rarity and adds its own lines before the callback; in this
        // stub the bare name alone precedes it.
        lines.add(method_7964());
        ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, type, lines);
        return lines;
    }

    @Override
    public String toString() {
        return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()) + (changes.isEmpty() ? "" : " " + Objects.toString(method_57824(class_9334.field_49628)));
    }
}
