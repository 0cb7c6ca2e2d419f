// Stand-in for Minecraft 1.21.1's Item (intermediary class_1792) and its Settings.
package net.minecraft;

public class class_1792 {
    public class_1792(class_1793 settings) {
    }

    /** use: a plain item does nothing and passes. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22427(user.method_5998(hand));
    }

    public static class class_1793 {
        /** maxCount: every stack here holds one item, so nothing else reads it. */
        public class_1793 method_7889(int maxCount) {
            return this;
        }
    }
}
