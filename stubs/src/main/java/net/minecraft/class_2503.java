// Stand-in for Minecraft's NbtLong (class_2503), type 4.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2503 extends class_2514 {
    private class_2503(long value) {
        super(value);
    }

    public static class_2503 method_23251(long value) {
        // Always a new instance; Minecraft caches small values.
        return new class_2503(value);
    }

    @Override
    public byte method_10711() {
        return 4;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeLong(value);
    }
}
