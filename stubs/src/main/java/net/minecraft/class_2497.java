// Stand-in for Minecraft's NbtInt (class_2497), type 3.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2497 extends class_2514 {
    public class_2497(int value) {
        super(value);
    }

    @Override
    public byte method_10711() {
        return 3;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeInt((int) value);
    }
}
