// Stand-in for Minecraft's NbtString (class_2519), type 8.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2519(String value) implements class_2520 {
    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String toString() {
        // Quotes inside are not escaped, unlike the game's SNBT.
        return '"' + value + '"';
    }
}
