// Stand-in for Minecraft 1.21.1's ServerWorld (intermediary class_3218): a server-side dimension.
package net.minecraft;

public class class_3218 extends class_1937 {
    public class_3218() {
        super(false);
    }
}
