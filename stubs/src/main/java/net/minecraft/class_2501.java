// Stand-in for Minecraft 1.21.1's NbtLongArray (intermediary class_2501).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Not a list of long tags, unlike Minecraft's NbtLongArray.
 */
public final class class_2501 implements class_2520 {
    private final long[] value;

    public class_2501(long[] value) {
        this.value = value;
    }

    public long[] method_10615() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 12;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (long v : value) out.writeLong(v);
    }
}
