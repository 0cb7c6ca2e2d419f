// Stand-in for Minecraft 1.21.1's NbtByte (intermediary class_2481).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A new tag per call; Minecraft's NbtByte.of reuses cached instances.
 */
public final class class_2481 extends class_2514 {
    final byte value;

    private class_2481(byte value) {
        this.value = value;
    }

    public static class_2481 method_23234(byte value) {
        return new class_2481(value);
    }

    @Override
    public byte method_10711() {
        return 1;
    }

    @Override
    public Number number() {
        return value;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }
}
