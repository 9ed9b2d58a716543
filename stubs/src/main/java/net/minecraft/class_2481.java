// Stand-in for Minecraft's NbtByte (class_2481), type 1; booleans are stored as bytes.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public final class class_2481 extends class_2514 {
    public class_2481(byte value) {
        super(value);
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public void method_10713(DataOutput output) throws IOException {
        output.writeByte((int) value);
    }
}
