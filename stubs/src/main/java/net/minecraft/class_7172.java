/* Stand-in for Minecraft's SimpleOption (intermediary class_7172): a labelled value with a tooltip, checked by its callbacks and reported to its change callback. */
package net.minecraft;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

public class class_7172<T> {
    public interface class_7277<T> {
        class_2561 apply(T value);
    }

    public interface class_7303<T> {
        class_2561 toString(class_2561 optionText, T value);
    }

    public interface class_7178<T> {
        Optional<T> validate(T value);
    }

    /** Whole numbers from min to max. */
    public record class_7174(int min, int max) implements class_7178<Integer> {
        @Override
        public Optional<Integer> validate(Integer value) {
            return value >= min && value <= max ? Optional.of(value) : Optional.empty();
        }
    }

    private final String key;
    private final class_7277<T> tooltip;
    private final class_7303<T> valueText;
    private final class_7178<T> callbacks;
    private final Consumer<T> changeCallback;
    private T value;

    public class_7172(String key, class_7277<T> tooltip, class_7303<T> valueText, class_7178<T> callbacks, T value, Consumer<T> changeCallback) {
        this.key = key;
        this.tooltip = tooltip;
        this.valueText = valueText;
        this.callbacks = callbacks;
        this.value = value;
        this.changeCallback = changeCallback;
    }

    public static class_7172<Boolean> method_41750(String key, class_7277<Boolean> tooltip, boolean value, Consumer<Boolean> changeCallback) {
        return new class_7172<>(key, tooltip,
                (label, on) -> class_315.method_41783(label, class_2561.method_43471(on ? "options.on" : "options.off")),
                Optional::of, value, changeCallback);
    }

    /**
     * Minecraft wraps the text in a tooltip object, while this returns the text itself.
     */
    public static <T> class_7277<T> method_42717(class_2561 text) { return value -> text; }

    public T method_41753() { return value; }

    /** Sets the value the way the widget does: only a valid, changed value is kept and reported. */
    public void setValue(T newValue) {
        Optional<T> valid = callbacks.validate(newValue);
        // An invalid value is dropped here, while Minecraft logs it and falls back to the option's
        // default, reporting that if the value changed.
        if (valid.isEmpty() || Objects.equals(valid.get(), value)) return;
        value = valid.get();
        changeCallback.accept(value);
    }

    public String key() { return key; }

    public class_2561 text() { return text(value); }

    public class_2561 text(T shown) { return valueText.toString(class_2561.method_43471(key), shown); }

    public class_2561 tooltip() { return tooltip == null ? null : tooltip.apply(value); }

    public class_7178<T> callbacks() { return callbacks; }
}
