// Stand-in for Minecraft 1.21.1's Util (intermediary class_156): the file replacement used for saves.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class class_156 {
    private class_156() {
    }

    /** backupAndReplace: the current file becomes the backup, the new file takes its place. */
    public static boolean method_30626(Path current, Path newPath, Path backup) {
        try {
            if (Files.exists(current)) Files.move(current, backup, StandardCopyOption.REPLACE_EXISTING);
            // Unlike Minecraft, a failed second move is not undone.
            Files.move(newPath, current, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            System.err.println("Failed to replace " + current + ": " + e);
            return false;
        }
    }
}
