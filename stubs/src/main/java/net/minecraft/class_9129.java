// Stand-in for Minecraft 1.21.1's RegistryByteBuf (intermediary class_9129): strings and NBT as bytes.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class class_9129 {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final DataInputStream in;

    /** An empty buffer to write. */
    public class_9129() {
        this.in = null;
    }

    /** A buffer to read the given bytes from. */
    public class_9129(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public byte[] toByteArray() {
        return bytes.toByteArray();
    }

    private interface IO<T> {
        T run() throws IOException;
    }

    private static <T> T io(IO<T> action) {
        try {
            return action.run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeString */
    public void method_10814(String value) {
        // Writes a two-byte length and modified UTF-8 through DataOutputStream, unlike Minecraft,
        // which writes a VarInt byte length and standard UTF-8.
        io(() -> { out.writeUTF(value); return null; });
    }

    /** writeNbt */
    public void method_10794(class_2487 nbt) {
        io(() -> { class_2507.write(nbt, out); return null; });
    }

    /** readString */
    public String method_19772() {
        return io(in::readUTF);
    }

    /** readNbt */
    public class_2487 method_10798() {
        return io(() -> class_2507.read(in));
    }
}
