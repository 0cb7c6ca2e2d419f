// Stand-in for Minecraft 1.21.1's ServerWorld (intermediary class_3218): a server-side dimension.
package net.minecraft;

public class class_3218 extends class_1937 {
    public final class_2960 id;

    public class_3218(class_2960 id) {
        super(false);
        this.id = id;
    }
}
