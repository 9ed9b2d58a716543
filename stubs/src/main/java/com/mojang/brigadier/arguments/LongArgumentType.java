// Stand-in for Brigadier's LongArgumentType, with its bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /**
     * Only the two-bound form exists here; Brigadier also offers longArg() and longArg(min).
     */
    public static LongArgumentType longArg(long min, long max) {
        return new LongArgumentType(min, max);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        long value = reader.readLong();
        if (value < minimum) throw new CommandSyntaxException(() -> "Long must not be less than " + minimum + ", found " + value);
        if (value > maximum) throw new CommandSyntaxException(() -> "Long must not be more than " + maximum + ", found " + value);
        return value;
    }
}
