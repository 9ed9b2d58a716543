// Stand-in for Minecraft's TextRenderer (class_327): every character is 6 pixels wide.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public String method_27523(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / 6)));
    }

    public class_5348 method_1714(class_5348 text, int width) {
        return class_5348.method_29430(method_27523(text.getString(), width));
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        // Styles are dropped: each line holds only plain text, unlike the game's styled lines.
        return wrap(text.getString(), width).stream().map(line -> (class_5481) new Line(line)).toList();
    }

    /** Breaks at spaces, and inside words longer than the width. */
    List<String> wrap(String text, int width) {
        int max = Math.max(1, width / 6);
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
            while (line.length() > max) {
                lines.add(line.substring(0, max));
                line.delete(0, max);
            }
        }
        if (line.length() > 0 || lines.isEmpty()) lines.add(line.toString());
        return lines;
    }

    record Line(String text) implements class_5481 {
    }
}
