// Stand-in for Minecraft's IntArrayTag: only what the mod and the host use.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) {
        this.values = values;
    }

    public int[] values() {
        return values;
    }

    @Override
    public String m_7916_() {
        return toString();
    }

    @Override
    public byte id() {
        return TAG_INT_ARRAY;
    }

    @Override
    public Tag copy() {
        return new IntArrayTag(values.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) {
            out.writeInt(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag t && Arrays.equals(t.values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        // Separates values with a comma and a space, while Minecraft's SNBT writes [I;1,2,3] with
        // no spaces.
        return "[I;" + Arrays.toString(values).replace("[", "").replace("]", "") + "]";
    }
}
