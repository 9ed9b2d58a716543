// Stand-in for Minecraft's TextFieldWidget (class_342): text with a length limit and a predicate
// that every new text must pass; a change calls the changed listener.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Predicate<String> predicate = value -> true;
    private Consumer<String> listener;
    private class_2561 placeholder;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1852(String value) {
        if (!predicate.test(value)) return;
        text = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (listener != null) listener.accept(text);
    }

    /** Typing over the whole text: the typed text, cut to the length limit, if the predicate takes it. */
    public void method_1867(String typed) {
        String value = typed.length() > maxLength ? typed.substring(0, maxLength) : typed;
        if (!predicate.test(value)) return;
        text = value;
        if (listener != null) listener.accept(text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) text = text.substring(0, maxLength);
    }

    public void method_1890(Predicate<String> predicate) {
        this.predicate = predicate;
    }

    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    @Override
    protected String describe() {
        return "field " + message.getString() + (text.isEmpty() && placeholder != null ? " <" + placeholder.getString() + ">" : "");
    }

    @Override
    protected String value() {
        return text;
    }
}
