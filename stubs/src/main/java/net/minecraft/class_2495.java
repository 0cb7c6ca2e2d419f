// Stand-in for Minecraft 1.21.1's NbtIntArray (intermediary class_2495).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Not a list of int tags, unlike Minecraft's NbtIntArray.
 */
public final class class_2495 implements class_2520 {
    private final int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    public int[] method_10588() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (int v : value) out.writeInt(v);
    }
}
