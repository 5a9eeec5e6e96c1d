// Stand-in for Minecraft's NbtList (intermediary class_2499): an NBT list whose elements all have one type.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();
    private byte heldType;

    public class_2499() {
    }

    /** The type of the elements (0 while empty). */
    public byte getHeldType() {
        return elements.isEmpty() ? 0 : heldType;
    }

    @Override
    public class_2520 get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        checkType(element);
        return elements.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element);
        elements.add(index, element);
        heldType = element.getType();
    }

    @Override
    public class_2520 remove(int index) {
        return elements.remove(index);
    }

    /**
     * This stub lets an element of any type start the list, unlike Minecraft's list, which also
     * refuses end-type elements.
     */
    private void checkType(class_2520 element) {
        if (element == null) {
            throw new NullPointerException("Null NBT element");
        }
        if (!elements.isEmpty() && element.getType() != heldType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType() + " to list of " + heldType);
        }
    }

    @Override
    public byte getType() {
        return LIST_TYPE;
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 element : elements) {
            copy.add(element.copy());
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            out.append(elements.get(i));
        }
        return out.append(']').toString();
    }
}
