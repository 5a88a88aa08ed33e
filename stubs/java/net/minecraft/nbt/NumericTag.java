// Stand-in for Minecraft's numeric tags (byte, short, int, long, float, double) in one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One class covers all six numeric tag types, told apart by id.
 */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    public NumericTag(byte id, Number value) {
        if (id < TAG_BYTE || id > TAG_DOUBLE) {
            throw new IllegalArgumentException("Not a numeric tag type: " + id);
        }
        this.id = id;
        // The value is kept unnarrowed, unlike Minecraft's typed tags: TAG_BYTE with Integer 300
        // writes 44 but prints 300.
        this.value = value;
    }

    public Number value() {
        return value;
    }

    @Override
    public byte id() {
        return id;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String m_7916_() {
        return value.toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
