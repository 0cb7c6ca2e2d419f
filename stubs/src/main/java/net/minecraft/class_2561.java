// Stand-in for Minecraft 1.21.1's Text (intermediary class_2561): literal and translatable text, resolved from the
// language entries that the loader reads from each mod's assets/<modid>/lang/en_us.json.
package net.minecraft;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class class_2561 {
    /** en_us.json entries of every mod; a missing key shows as itself, as in Minecraft. */
    public static final Map<String, String> LANG = new HashMap<>();

    private final String keyOrLiteral;
    private final Object[] args; // null for a literal

    private class_2561(String keyOrLiteral, Object[] args) {
        this.keyOrLiteral = keyOrLiteral;
        this.args = args;
    }

    /** literal */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    /** translatable */
    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    /** translatable with arguments */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    /** formatted: the console prints plain text, so the colour is dropped. */
    public class_2561 method_27692(class_124 formatting) {
        return this;
    }

    public String getString() {
        if (args == null) return keyOrLiteral;
        Object[] shown = Arrays.stream(args).map(a -> a instanceof class_2561 text ? text.getString() : a).toArray();
        return String.format(LANG.getOrDefault(keyOrLiteral, keyOrLiteral), shown);
    }
}
