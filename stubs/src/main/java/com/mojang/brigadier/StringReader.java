// Stand-in for Brigadier's StringReader: reads one space-separated word at a time.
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

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && string.charAt(cursor) != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public long readLong() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Long.parseLong(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException(() -> "Invalid long '" + word + "'");
        }
    }
}
