// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds tags of one element type in an ArrayList; the first tag added fixes the type, and end tags
 * and mismatched types are rejected.
 */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte elementType() {
        return type;
    }

    private void check(Tag tag) {
        if (tag.id() == TAG_END) {
            throw new UnsupportedOperationException("Can't add an end tag to a list");
        }
        if (type == TAG_END || list.isEmpty()) {
            type = tag.id();
        } else if (type != tag.id()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.id() + " to list of " + type);
        }
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }

    @Override
    public Tag set(int i, Tag tag) {
        if (list.size() > 1) {
            check(tag);
        } else {
            // On a list of at most one element, set takes the new tag's type without the end-tag
            // check, unlike Minecraft, which rejects end tags.
            type = tag.id();
        }
        return list.set(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public byte id() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) {
            copy.add(t.copy());
        }
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) {
            t.write(out);
        }
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
