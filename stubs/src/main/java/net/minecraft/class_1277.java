// Stand-in for Minecraft's SimpleInventory (class_1277), with its NBT list form.
package net.minecraft;

public class class_1277 implements class_1263 {
    private final class_2371<class_1799> stacks;

    public class_1277(int size) {
        stacks = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return stacks.size();
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.get(slot) : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        // Unlike the game's SimpleInventory, this stub does not cap the stack to the slot limit
        // and does not call markDirty here.
        stacks.set(slot, stack);
    }

    /** Tops up matching stacks, then fills empty slots; gives back what did not fit. */
    public class_1799 method_5491(class_1799 incoming) {
        class_1799 rest = incoming.method_7972();
        for (int pass = 0; pass < 2 && !rest.method_7960(); pass++) {
            for (int i = 0; i < stacks.size() && !rest.method_7960(); i++) {
                class_1799 slot = stacks.get(i);
                if (pass == 0 && !slot.method_7960() && class_1799.method_31577(slot, rest)) {
                    int moved = Math.min(rest.method_7947(), Math.min(slot.method_7914(), method_5444()) - slot.method_7947());
                    if (moved > 0) {
                        slot.method_7933(moved);
                        rest.method_7934(moved);
                    }
                } else if (pass == 1 && slot.method_7960()) {
                    // The game puts the whole remainder into the first empty slot; this stub
                    // splits it across empty slots by max count.
                    int moved = Math.min(rest.method_7947(), Math.min(rest.method_7914(), method_5444()));
                    stacks.set(i, rest.method_46651(moved));
                    rest.method_7934(moved);
                }
            }
        }
        method_5431();
        return rest.method_7960() ? class_1799.field_8037 : rest;
    }

    public class_2499 method_7660(class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) list.add(stack.method_57358(registries));
        }
        return list;
    }

    public void method_7659(class_2499 list, class_7225.class_7874 registries) {
        for (int i = 0; i < stacks.size(); i++) stacks.set(i, class_1799.field_8037);
        for (int i = 0; i < list.size(); i++) {
            class_1799.method_57360(registries, list.method_10602(i)).ifPresent(this::method_5491);
        }
    }
}
