// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf: the host game is not available here.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * A ByteBuf over the given buffer's bytes (its own read and write positions) with Minecraft's
 * helpers: var-ints, length-prefixed UTF-8 strings and arrays.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    /**
     * Reads and writes leave the source buffer's own positions untouched. The game's
     * FriendlyByteBuf forwards every call to the source, which moves its positions too.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    /**
     * Bad input here throws IllegalStateException, and writeUtf throws IllegalArgumentException.
     * The game throws Netty's DecoderException and EncoderException for the same cases.
     */
    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes < 0 || bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is not valid: " + bytes);
        }
        if (bytes > readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + readableBytes());
        }
        byte[] data = new byte[bytes];
        readBytes(data);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public long[] readLongArray() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes() / 8) {
            throw new IllegalStateException("LongArray with size " + length + " is bigger than allowed " + readableBytes() / 8);
        }
        long[] values = new long[length];
        for (int i = 0; i < length; i++) {
            values[i] = readLong();
        }
        return values;
    }

    public FriendlyByteBuf writeLongArray(long[] values) {
        writeVarInt(values.length);
        for (long value : values) {
            writeLong(value);
        }
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] data = new byte[length];
        readBytes(data);
        return data;
    }

    public FriendlyByteBuf writeByteArray(byte[] data) {
        writeVarInt(data.length);
        writeBytes(data);
        return this;
    }

    /** Writes a tag in the binary NBT layout (type byte, then the payload); null writes an end tag. */
    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        if (tag == null) {
            writeByte(Tag.TAG_END);
            return this;
        }
        writeByte(tag.getId());
        writeTagPayload(tag);
        return this;
    }

    @Nullable
    public CompoundTag readNbt() {
        byte type = readByte();
        if (type == Tag.TAG_END) {
            return null;
        }
        if (type != Tag.TAG_COMPOUND) {
            throw new IllegalStateException("Expected a compound tag, found tag type " + type);
        }
        return (CompoundTag) readTagPayload(type, 0);
    }

    private void writeTagPayload(Tag tag) {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_STRING -> writeNbtString(tag.getAsString());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = ((ByteArrayTag) tag).getAsArray();
                writeInt(data.length);
                writeBytes(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = ((IntArrayTag) tag).getAsArray();
                writeInt(data.length);
                for (int value : data) {
                    writeInt(value);
                }
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] data = ((LongArrayTag) tag).getAsArray();
                writeInt(data.length);
                for (long value : data) {
                    writeLong(value);
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeByte(list.isEmpty() ? Tag.TAG_END : list.getElementType());
                writeInt(list.size());
                for (Tag element : list) {
                    writeTagPayload(element);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.getAllKeys()) {
                    Tag value = compound.get(key);
                    writeByte(value.getId());
                    writeNbtString(key);
                    writeTagPayload(value);
                }
                writeByte(Tag.TAG_END);
            }
            default -> throw new IllegalArgumentException("Unknown tag type " + tag.getId());
        }
    }

    /**
     * Only nesting depth and the remaining readable bytes limit what is read. The game's readNbt
     * also caps the total NBT size it accounts for, at 2097152 bytes.
     */
    private Tag readTagPayload(byte type, int depth) {
        if (depth > 512) {
            throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(readNbtString());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] data = new byte[readArrayLength(1)];
                readBytes(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] data = new int[readArrayLength(4)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = readInt();
                }
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] data = new long[readArrayLength(8)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = readLong();
                }
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST: {
                byte elementType = readByte();
                int size = readArrayLength(1);
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readTagPayload(elementType, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                byte valueType;
                while ((valueType = readByte()) != Tag.TAG_END) {
                    String key = readNbtString();
                    compound.put(key, readTagPayload(valueType, depth + 1));
                }
                return compound;
            }
            default:
                throw new IllegalStateException("Unknown tag type " + type);
        }
    }

    private int readArrayLength(int bytesPerElement) {
        int length = readInt();
        if (length < 0 || (long) length * bytesPerElement > readableBytes()) {
            throw new IllegalStateException("NBT array length " + length + " does not fit the remaining " + readableBytes() + " bytes");
        }
        return length;
    }

    private void writeNbtString(String text) {
        // Encodes standard UTF-8, while the game's NBT strings use Java's modified UTF-8
        // (writeUTF). Text holding a NUL character or a character outside the Basic Multilingual
        // Plane is therefore encoded differently: NUL, for example, takes one byte here and two in
        // the game.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (data.length > 65535) {
            throw new IllegalArgumentException("NBT string too long: " + data.length + " bytes");
        }
        writeShort(data.length);
        writeBytes(data);
    }

    private String readNbtString() {
        // Decodes standard UTF-8, not the modified UTF-8 the game's NBT reader expects, so bytes
        // it writes for NUL or for surrogate pairs read back differently here.
        byte[] data = new byte[readUnsignedShort()];
        readBytes(data);
        return new String(data, StandardCharsets.UTF_8);
    }
}
