// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf wrapper with the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;

/**
 * Wraps a netty ByteBuf and adds VarInts, length-prefixed UTF-8 strings, byte arrays and compound
 * tags; unlike Minecraft's class, it is not itself a ByteBuf.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public ByteBuf unwrap() {
        return source;
    }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            // Encode errors throw IllegalArgumentException here, where Minecraft throws netty's
            // EncoderException.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) {
            // Decode errors throw IllegalStateException here, where Minecraft throws netty's
            // DecoderException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + len + " > " + maxLength * 3 + ")");
        }
        if (len < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (len > source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes for a string of " + len + " bytes");
        }
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        if (s.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public byte[] m_130101_(int maxLength) {
        int len = m_130242_();
        if (len < 0 || len > maxLength) {
            throw new IllegalStateException("ByteArray with size " + len + " is bigger than allowed " + maxLength);
        }
        if (len > source.readableBytes()) {
            throw new IllegalStateException("Not enough bytes for a byte array of " + len);
        }
        byte[] bytes = new byte[len];
        source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(Tag.TAG_END);
            return this;
        }
        try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
            NbtIo.write(tag, out);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == Tag.TAG_END) {
            return null;
        }
        source.readerIndex(start);
        // This stub applies no size accounting, unlike Minecraft, which caps a network compound at
        // 2097152 bytes.
        try (ByteBufInputStream in = new ByteBufInputStream(source)) {
            return NbtIo.read(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        source.writeBoolean(v);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeByte(int v) {
        source.writeByte(v);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int v) {
        source.writeInt(v);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeLong(long v) {
        source.writeLong(v);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeFloat(float v) {
        source.writeFloat(v);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double v) {
        source.writeDouble(v);
        return this;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public int writerIndex() {
        return source.writerIndex();
    }

    public boolean release() {
        return source.release();
    }
}
