// Stand-in for Brigadier's StringReader over one space-separated word. As in Brigadier, an
// unquoted string takes only 0-9, A-Z, a-z, _, -, . and +.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && (Character.isLetterOrDigit(peek()) && peek() < 128 || "_-.+".indexOf(peek()) >= 0)) cursor++;
        return string.substring(start, cursor);
    }

    /**
     * Unlike Brigadier, which reads only digits, '-' and '.', this takes the whole unquoted run,
     * so "5x" fails as an invalid long.
     */
    public long readLong() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Long.parseLong(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException(() -> "Invalid long '" + word + "'");
        }
    }
}
