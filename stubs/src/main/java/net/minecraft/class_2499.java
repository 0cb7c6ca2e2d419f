// Stand-in for Minecraft 1.21.1's NbtList (intermediary class_2499): tags of one type; typed getters give
// Minecraft's defaults for an index out of range or an element of another type.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * set and remove are not overridden, so they throw UnsupportedOperationException from
 * AbstractList, whereas Minecraft's list supports both.
 */
public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    /** get */
    public class_2520 method_10534(int index) {
        return get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!elements.isEmpty() && element.method_10711() != elements.get(0).method_10711()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711()
                    + " to list of " + elements.get(0).method_10711());
        }
        elements.add(index, element);
    }

    private class_2520 at(int index) {
        return index >= 0 && index < size() ? get(index) : null;
    }

    public int method_10600(int index) {
        return at(index) instanceof class_2497 tag ? tag.value : 0;
    }

    public float method_10604(int index) {
        return at(index) instanceof class_2494 tag ? tag.value : 0f;
    }

    public double method_10611(int index) {
        return at(index) instanceof class_2489 tag ? tag.value : 0.0;
    }

    public String method_10608(int index) {
        return at(index) instanceof class_2519 tag ? tag.value : "";
    }

    public class_2487 method_10602(int index) {
        return at(index) instanceof class_2487 tag ? tag : new class_2487();
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elements.isEmpty() ? 0 : elements.get(0).method_10711());
        out.writeInt(elements.size());
        for (class_2520 element : elements) element.write(out);
    }
}
