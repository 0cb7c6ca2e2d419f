// Stand-in for Minecraft 1.21.1's NbtByteArray (intermediary class_2479).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Not a list of byte tags, unlike Minecraft's NbtByteArray.
 */
public final class class_2479 implements class_2520 {
    private final byte[] value;

    public class_2479(byte[] value) {
        this.value = value;
    }

    public byte[] method_10521() {
        return value;
    }

    @Override
    public byte method_10711() {
        return 7;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(value.length);
        for (byte v : value) out.writeByte(v);
    }
}
