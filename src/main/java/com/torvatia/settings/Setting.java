/*
 * Wraps one option as a pair of getter and setter lambdas over a field held elsewhere, so callers
 * can read, parse, show and serialize it without knowing where the value lives. Instances come
 * only from the bool and integer factories: a BOOL setting gets only the boolean pair, and an INT
 * setting gets only the int pair. set parses text, checks integers against min and the live max,
 * writes through the setter, then calls PolyConfig.save. displayValue renders the value for the
 * menu, and toTag packs the metadata and the current value into NBT.
 */
package com.torvatia.settings;

import com.torvatia.config.PolyConfig;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.nbt.CompoundTag;

/**
 * A single configuration option, addressable by a stable key
 * (e.g. {@code guard.enabled}).
 */
public final class Setting {

    /**
     * Decides which accessor pair is filled in, how set parses input, and which NBT kind toTag
     * writes for "value".
     */
    public enum Type { BOOL, INT }

    public final String key;
    public final String category;
    public final String label;
    public final String description;
    public final Type type;
    public final int min;
    /** Upper bound, evaluated live (e.g. the machine's core count). */
    public final IntSupplier max;
    /** What 0 is shown as, if 0 has a special meaning. */
    public final String specialZero;
    public final String unit;

    /**
     * Filled only for BOOL settings and null for INT, where getBool then returns false instead of
     * throwing.
     */
    private final BooleanSupplier boolGetter;
    private final Consumer<Boolean> boolSetter;
    /**
     * Filled only for INT settings and null for BOOL, where getInt then returns 0.
     */
    private final IntSupplier intGetter;
    private final IntConsumer intSetter;

    private Setting(String key, String category, String label, String description, Type type, int min,
                    IntSupplier max, String specialZero, String unit,
                    BooleanSupplier boolGetter, Consumer<Boolean> boolSetter,
                    IntSupplier intGetter, IntConsumer intSetter) {
        this.key = key;
        this.category = category;
        this.label = label;
        this.description = description;
        this.type = type;
        this.min = min;
        this.max = max;
        this.specialZero = specialZero;
        this.unit = unit;
        this.boolGetter = boolGetter;
        this.boolSetter = boolSetter;
        this.intGetter = intGetter;
        this.intSetter = intSetter;
    }

    public static Setting bool(String key, String category, String label, String description,
                               BooleanSupplier getter, Consumer<Boolean> setter) {
        // A boolean is given the fixed range 0 to 1 and an empty unit, so toTag can report min and
        // max for every type.
        return new Setting(key, category, label, description, Type.BOOL, 0, () -> 1, null, "",
                getter, setter, null, null);
    }

    public static Setting integer(String key, String category, String label, String description,
                                  int min, IntSupplier max, String specialZero, String unit,
                                  IntSupplier getter, IntConsumer setter) {
        return new Setting(key, category, label, description, Type.INT, min, max, specialZero, unit,
                null, null, getter, setter);
    }

    public boolean getBool() { return boolGetter != null && boolGetter.getAsBoolean(); }
    public int getInt() { return intGetter == null ? 0 : intGetter.getAsInt(); }

    /** Parses and applies a raw value; returns an error message or null on success. */
    public String set(String raw) {
        // Null input becomes the empty string, which matches no boolean word and fails
        // Integer.parseInt, so it yields an error message, not an exception.
        String v = raw == null ? "" : raw.trim();
        if (type == Type.BOOL) {
            final boolean b;
            // Words ignore case, and surrounding spaces were trimmed above, so " ON " counts as
            // true; "yes" is rejected, and the message quotes the untrimmed raw text.
            if (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("on")) b = true;
            else if (v.equalsIgnoreCase("false") || v.equals("0") || v.equalsIgnoreCase("off")) b = false;
            else return "Expected true or false, got \"" + raw + "\"";
            boolSetter.accept(b);
        } else {
            final int i;
            try { i = Integer.parseInt(v); }
            catch (NumberFormatException e) { return "Not a whole number: \"" + raw + "\""; }
            // The bound is read on every call. For example, with min 0 and a max of 8, "12"
            // returns "Pool threads must be between 0 and 8." and nothing is written.
            final int max = this.max.getAsInt();
            if (i < min || i > max) return label + " must be between " + min + " and " + max + ".";
            intSetter.accept(i);
        }
        // Reached only after a successful write; every error return above leaves both the value
        // and the saved config untouched.
        PolyConfig.save();
        return null;
    }

    /** The current value as the menu shows it. */
    public String displayValue() {
        if (type == Type.BOOL) return getBool() ? "On" : "Off";
        final int v = getInt();
        // specialZero wins over unit for 0. With "Never" and "chunks", 0 shows "Never" and 500
        // shows "500 chunks".
        if (v == 0 && specialZero != null) return specialZero;
        return unit.isEmpty() ? Integer.toString(v) : v + " " + unit;
    }

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.putString("key", key);
        t.putString("category", category);
        t.putString("label", label);
        t.putString("desc", description);
        t.putString("type", type.name());
        t.putInt("min", min);
        // max is evaluated now and stored as a plain int. "zero" is omitted when there is no
        // special zero, and "value" is a boolean or an int depending on type.
        t.putInt("max", max.getAsInt());
        t.putString("unit", unit);
        if (specialZero != null) t.putString("zero", specialZero);
        if (type == Type.BOOL) t.putBoolean("value", getBool());
        else t.putInt("value", getInt());
        return t;
    }
}
