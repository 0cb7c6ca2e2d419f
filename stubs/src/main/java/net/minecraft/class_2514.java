// Stand-in for Minecraft 1.21.1's AbstractNbtNumber (intermediary class_2514): the numeric tags.
package net.minecraft;

public abstract class class_2514 implements class_2520 {
    public abstract Number number();
}
