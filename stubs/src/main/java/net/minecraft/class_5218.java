// Stand-in for Minecraft 1.21.1's WorldSavePath (intermediary class_5218): folders inside the world folder.
package net.minecraft;

public final class class_5218 {
    /** ROOT */
    public static final class_5218 field_24188 = new class_5218(".");
    /** PLAYERDATA */
    public static final class_5218 field_24182 = new class_5218("playerdata");

    public final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }
}
