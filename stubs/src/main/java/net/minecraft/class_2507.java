// Stand-in for Minecraft's NbtIo (class_2507): binary NBT reading and writing.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class class_2507 {
    private class_2507() {
    }

    /**
     * Only the body is written; the game first writes type byte 10 and an empty name.
     */
    public static void method_10628(class_2487 compound, DataOutput output) throws IOException {
        compound.method_10713(output);
    }

    public static class_2487 method_10627(DataInput input) throws IOException {
        return (class_2487) read((byte) 10, input);
    }

    private static class_2520 read(byte type, DataInput input) throws IOException {
        switch (type) {
            case 1: return new class_2481(input.readByte());
            case 3: return new class_2497(input.readInt());
            case 4: return class_2503.method_23251(input.readLong());
            case 8: return new class_2519(input.readUTF());
            case 9: {
                byte held = input.readByte();
                int size = input.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(read(held, input));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte next = input.readByte(); next != 0; next = input.readByte()) {
                    String key = input.readUTF();
                    compound.method_10566(key, read(next, input));
                }
                return compound;
            }
            case 11: {
                int[] values = new int[input.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = input.readInt();
                return new class_2495(values);
            }
            // Types 2, 5, 6, 7 and 12 fail here; the game reads them.
            default: throw new IOException("Unknown NBT type " + type);
        }
    }
}
