package com.garnovel.trading;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Host;

/** Drives the stand-in host as a person would: typed lines, and clicks on what a screen shows. */
final class Play {
    private static final Pattern WIDGET = Pattern.compile("^  (button|field (.*?)(?: <.*>)?) \\[(\\d+),(\\d+) (\\d+)x(\\d+)\\].*'(.*)'$");
    private static final Pattern ITEM = Pattern.compile("^  item (\\d+),(\\d+): (.*)$");
    final Host host;

    Play(Path gameDir) throws ReflectiveOperationException {
        host = new Host(gameDir, line -> {
        });
    }

    String run(String... lines) {
        return host.run(lines);
    }

    /** Clicks the centre of the button labelled, or the field named, as the player's screen shows it. */
    String click(String player, String label) {
        for (String line : run(player + " screen").split("\n")) {
            Matcher widget = WIDGET.matcher(line);
            if (widget.matches() && label.equals(widget.group(2) != null ? widget.group(2) : widget.group(7))) {
                return run(player + " click " + (Integer.parseInt(widget.group(3)) + Integer.parseInt(widget.group(5)) / 2)
                        + " " + (Integer.parseInt(widget.group(4)) + Integer.parseInt(widget.group(6)) / 2));
            }
        }
        throw new AssertionError(player + "'s screen shows no " + label);
    }

    String type(String player, String field, String text) {
        click(player, field);
        return run(player + " type " + text);
    }

    /** The position of the first item of that name that the player's screen draws, for a click or a hover. */
    String at(String player, String item) {
        for (String line : run(player + " screen").split("\n")) {
            Matcher matcher = ITEM.matcher(line);
            if (matcher.matches() && matcher.group(3).equals(item)) {
                return (Integer.parseInt(matcher.group(1)) + 8) + " " + (Integer.parseInt(matcher.group(2)) + 8);
            }
        }
        throw new AssertionError(player + "'s screen shows no " + item);
    }

    String clickItem(String player, String item) {
        return run(player + " click " + at(player, item));
    }
}
