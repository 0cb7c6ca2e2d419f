// Stand-in for Minecraft 1.21.1's NbtIo (intermediary class_2507): the NBT binary format, gzip files and streams.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    /** readCompressed */
    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        // The tracker is ignored, so nothing limits bytes or nesting here, whereas Minecraft
        // counts both against it and throws once a limit is passed.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(path))))) {
            return read(in);
        }
    }

    /** writeCompressed */
    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(path))))) {
            write(nbt, out);
        }
    }

    /** Writes a root compound: type, empty name, payload. */
    public static void write(class_2487 nbt, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        nbt.write(out);
    }

    /** Reads a root compound. */
    public static class_2487 read(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) read(10, in);
    }

    private static class_2520 read(int type, DataInput in) throws IOException {
        // Short (2) and long (4) tags have no case here and end in the unknown-type IOException,
        // whereas Minecraft reads both.
        switch (type) {
            case 1: return class_2481.method_23234(in.readByte());
            case 3: return class_2497.method_23247(in.readInt());
            case 5: return class_2494.method_23244(in.readFloat());
            case 6: return class_2489.method_23241(in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 7: {
                byte[] values = new byte[in.readInt()];
                in.readFully(values);
                return new class_2479(values);
            }
            case 11: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new class_2495(values);
            }
            case 12: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new class_2501(values);
            }
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                class_2499 list = new class_2499();
                for (int i = 0; i < size; i++) list.add(read(elementType, in));
                return list;
            }
            case 10: {
                class_2487 compound = new class_2487();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(t, in));
                }
                return compound;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
