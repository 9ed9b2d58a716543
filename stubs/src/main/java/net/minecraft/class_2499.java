// Stand-in for Minecraft's NbtList (class_2499), type 9: a list whose elements share one type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AbstractList's set is not overridden, so set throws UnsupportedOperationException, unlike the
 * game's list.
 */
public final class class_2499 extends class_2483<class_2520> {
    private final List<class_2520> values = new ArrayList<>();
    byte type;

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    public class_2520 method_10534(int index) {
        return get(index);
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        if (values.isEmpty()) type = element.method_10711();
        else if (element.method_10711() != type) throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + type);
        values.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        // The held type stays after the last element goes; the game resets it to 0.
        return values.remove(index);
    }

    public byte method_10601() {
        return type;
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte(values.isEmpty() ? 0 : type);
        output.writeInt(values.size());
        for (class_2520 value : values) value.method_10713(output);
    }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 value : values) copy.add(value.method_10707());
        return copy;
    }
}
