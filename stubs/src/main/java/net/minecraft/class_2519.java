// Stand-in for Minecraft 1.21.1's NbtString (intermediary class_2519).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Takes null, which Minecraft's NbtString rejects when built.
 */
public final class class_2519 implements class_2520 {
    final String value;

    private class_2519(String value) {
        this.value = value;
    }

    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    @Override
    public byte method_10711() {
        return 8;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }
}
