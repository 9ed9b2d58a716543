// Stand-in for Brigadier's CommandDispatcher: parses a command word by word down the tree. A
// literal that matches is taken before any argument, as in Brigadier; a node whose requirement
// fails is invisible, and an argument must take its whole word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        // Splits the trimmed input on runs of spaces, so no argument can hold a space, as a quoted
        // or greedy string can in Brigadier, and errors here carry no cursor position.
        List<String> words = List.of(input.trim().split(" +"));
        return run(root, words, 0, source, new HashMap<>());
    }

    private int run(CommandNode<S> node, List<String> words, int index, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (index == words.size()) {
            if (node.command == null) throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + String.join(" ", words));
            return node.command.run(new CommandContext<>(source, arguments));
        }
        String word = words.get(index);
        CommandNode<S> literal = node.children.get(word);
        if (literal != null && literal.type == null && literal.requirement.test(source)) {
            return run(literal, words, index + 1, source, arguments);
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.children.values()) {
            if (child.type == null || !child.requirement.test(source)) continue;
            StringReader reader = new StringReader(word);
            Object value;
            try {
                value = child.type.parse(reader);
            } catch (CommandSyntaxException exception) {
                failure = exception;
                continue;
            }
            if (reader.canRead()) {
                failure = new CommandSyntaxException(() -> "Expected whitespace to end one argument, but found trailing data: " + word);
                continue;
            }
            arguments.put(child.name, value);
            return run(child, words, index + 1, source, arguments);
        }
        if (failure != null) throw failure;
        throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + String.join(" ", words));
    }
}
