// Stand-in for Minecraft's EntityArgumentType (class_2186): online players by name, or @a
// where several players are allowed.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

public final class class_2186 implements ArgumentType<String> {
    private final boolean several;

    private class_2186(boolean several) {
        this.several = several;
    }

    public static class_2186 method_9305() {
        return new class_2186(false);
    }

    public static class_2186 method_9308() {
        return new class_2186(true);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        boolean at = reader.canRead() && reader.peek() == '@';
        if (at) reader.skip();
        // This stub reads only @a as a selector; any other text, @p and @s included, is looked up
        // as a player name, unlike the game, which also takes UUIDs and selector arguments.
        String selector = (at ? "@" : "") + reader.readUnquotedString();
        if (selector.equals("@a") && !several) throw new CommandSyntaxException(class_2561.method_43470("Only one player is allowed, but the provided selector allows more than one"));
        return selector;
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        if (!selector.equals("@a")) return List.of(method_9315(context, name));
        List<class_3222> players = List.copyOf(context.getSource().method_9211().method_3760().method_14571());
        if (players.isEmpty()) throw noPlayer();
        return players;
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9211().method_3760().method_14566(context.getArgument(name, String.class));
        if (player == null) throw noPlayer();
        return player;
    }

    private static CommandSyntaxException noPlayer() {
        return new CommandSyntaxException(class_2561.method_43470("No player was found"));
    }
}
