// Stand-in for Minecraft's MutableText (class_5250): literal, translatable or keybind content,
// a style and appended siblings. getString resolves translations through class_2477.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_5250 implements class_2561 {
    static final String LITERAL = "literal", TRANSLATABLE = "translate", KEYBIND = "keybind";
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([%s])");

    final String kind;
    final String value;
    final String fallback;
    final Object[] args;
    class_2583 style = class_2583.field_24360;
    final List<class_2561> siblings = new ArrayList<>();

    class_5250(String kind, String value, String fallback, Object[] args) {
        this.kind = kind;
        this.value = value;
        this.fallback = fallback;
        this.args = args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.style = style.method_10977(formatting);
        return this;
    }

    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(kind, value, fallback, args.clone());
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String content() {
        if (kind.equals(LITERAL)) return value;
        if (kind.equals(KEYBIND)) return class_304.boundKeyName(value);
        String format = class_2477.get(value, fallback == null ? value : fallback);
        Matcher matcher = ARG.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // An index past the arguments becomes an empty string here; the game instead shows
                // the whole translated format unresolved.
                replacement = index < args.length ? argument(args[index]) : "";
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argument(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    /** The packet and NBT form: content, style and siblings; plain arguments travel as literal text. */
    class_2487 toNbt() {
        // The keys, kind and value among them, are this code's own, not the text or translate keys
        // the game's codec writes.
        class_2487 nbt = new class_2487();
        nbt.method_10582("kind", kind);
        nbt.method_10582("value", value);
        if (fallback != null) nbt.method_10582("fallback", fallback);
        class_2499 with = new class_2499();
        for (Object arg : args) with.add((arg instanceof class_2561 text ? text.method_27661() : class_2561.method_43470(argument(arg))).toNbt());
        nbt.method_10566("with", with);
        // Only color, bold and the click value of the style are kept, and fromNbt gives every
        // click event action field_11750; the game's codec keeps the whole style and the action.
        if (style.color() != null) nbt.method_10582("color", style.color().name());
        if (style.bold() != null) nbt.method_10556("bold", style.bold());
        if (style.clickEvent() != null) nbt.method_10582("click", style.clickEvent().value());
        class_2499 extra = new class_2499();
        for (class_2561 sibling : siblings) extra.add(sibling.method_27661().toNbt());
        nbt.method_10566("extra", extra);
        return nbt;
    }

    static class_5250 fromNbt(class_2487 nbt) {
        class_2499 with = nbt.method_10554("with", 10);
        Object[] args = new Object[with.size()];
        for (int i = 0; i < args.length; i++) args[i] = fromNbt(with.method_10602(i));
        class_5250 text = new class_5250(nbt.method_10558("kind"), nbt.method_10558("value"),
                nbt.method_10545("fallback") ? nbt.method_10558("fallback") : null, args);
        class_2583 style = class_2583.field_24360;
        if (nbt.method_10545("color")) style = style.method_10977(class_124.valueOf(nbt.method_10558("color")));
        if (nbt.method_10545("bold")) style = style.method_10982(nbt.method_10577("bold"));
        if (nbt.method_10545("click")) style = style.method_10958(new class_2558(class_2558.class_2559.field_11750, nbt.method_10558("click")));
        text.style = style;
        class_2499 extra = nbt.method_10554("extra", 10);
        for (int i = 0; i < extra.size(); i++) text.siblings.add(fromNbt(extra.method_10602(i)));
        return text;
    }
}
