// Stand-in for Minecraft 1.21.1's NbtElement (intermediary class_2520): a tag of the NBT binary format.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** getType: the tag's type id (1 byte, 3 int, 5 float, 6 double, 7 byte[], 8 string, 9 list, 10 compound, ...). */
    byte method_10711();

    /** Writes the tag's payload (without type or name). */
    void write(DataOutput out) throws IOException;
}
