// Stand-in for Minecraft's IdentifierArgumentType (class_2232): a namespaced id such as
// minecraft:dirt, read from the characters an id may hold.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class class_2232 implements ArgumentType<class_2960> {
    private class_2232() {
    }

    public static class_2232 method_9441() {
        return new class_2232();
    }

    public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2960.class);
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        StringBuilder text = new StringBuilder();
        while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_:/.-".indexOf(reader.peek()) >= 0) {
            text.append(reader.peek());
            reader.skip();
        }
        class_2960 id = class_2960.method_12829(text.toString());
        // Unlike Minecraft, the reader's cursor is not moved back to the id's start before this
        // throws.
        if (id == null) throw new CommandSyntaxException(() -> "Invalid ID");
        return id;
    }
}
