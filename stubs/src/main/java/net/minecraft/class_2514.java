// Stand-in for Minecraft's AbstractNbtNumber (class_2514): byte, int and long NBT values.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    protected final long value;

    protected class_2514(long value) {
        this.value = value;
    }

    public long method_10699() {
        return value;
    }

    public int method_10701() {
        return (int) value;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2514 number && number.method_10711() == method_10711() && number.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value) * 31 + method_10711();
    }
}
