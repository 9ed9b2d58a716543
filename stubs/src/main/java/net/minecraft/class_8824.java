// Stand-in for Minecraft's TextCodecs (class_8824): text as it crosses the network.
package net.minecraft;

public final class class_8824 {
    public static final class_9139<class_9129, class_2561> field_48540 = class_9139.method_56438(
            (text, buf) -> buf.method_10794(text.method_27661().toNbt()), buf -> class_5250.fromNbt(buf.method_10798()));

    private class_8824() {
    }
}
