// Stand-in for Minecraft's DrawContext (class_332): instead of pixels it records a line for each
// text, item, widget and tooltip drawn, with its position. Fills and borders draw nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Recorded coordinates are the raw arguments: the matrix stack from method_51448 never shifts
 * them, while in the game pushed translations move what is drawn.
 */
public class class_332 {
    public final List<String> lines = new ArrayList<>();
    private final class_4587 matrices = new class_4587();

    public void record(String line) {
        lines.add(line);
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        if (!text.isEmpty()) record("text " + x + "," + y + ": " + text);
        return x + renderer.method_1727(text);
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        return method_25303(renderer, text.getString(), x, y, color);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_25303(renderer, text, centerX - renderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    public void method_51440(class_327 renderer, class_5348 text, int x, int y, int width, int color) {
        List<String> wrapped = renderer.wrap(text.getString(), width);
        for (int i = 0; i < wrapped.size(); i++) method_25303(renderer, wrapped.get(i), x, y + i * renderer.field_2000, color);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("item " + x + "," + y + ": " + stack.method_7964().getString());
    }

    /** The count overlay, drawn like the game only for counts other than 1. */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
        if (!stack.method_7960() && stack.method_7947() != 1) record("count " + x + "," + y + ": " + stack.method_7947());
    }

    /**
     * The tooltip is recorded without its position, where the game draws it beside x and y.
     */
    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) {
        List<String> text = stack.method_7950(class_1792.class_9635.field_51353, null, class_1836.field_41070).stream().map(class_2561::getString).toList();
        record("tooltip: " + String.join(" | ", text));
    }
}
