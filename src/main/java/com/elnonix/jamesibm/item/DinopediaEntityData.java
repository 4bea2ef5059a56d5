/*
 * Carries the data shown for one entity (a title, four lists of labelled fields, disease names and
 * an optional territory map) and moves it through a FriendlyByteBuf. read and write must stay
 * exact mirrors: each list travels as a varint count followed by its entries, and the map is
 * preceded by a presence flag. Both records copy what they are given when constructed, so a built
 * instance does not change when the caller's lists or arrays do.
 */
package com.elnonix.jamesibm.item;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record DinopediaEntityData(String title, List<Field> fields, List<Field> biology, List<Field> territory, List<Field> medical, List<String> diseases, TerritoryMap territoryMap) {
    /**
     * List.copyOf gives unmodifiable copies, so later edits to the caller's lists are not seen
     * here; a null list or a null element throws NullPointerException.
     */
    public DinopediaEntityData {
        fields = List.copyOf(fields);
        biology = List.copyOf(biology);
        territory = List.copyOf(territory);
        medical = List.copyOf(medical);
        diseases = List.copyOf(diseases);
    }

    /**
     * Reads values in exactly the order write emits them; each count also presizes its ArrayList,
     * and any change to the order on one side misreads every later value.
     */
    public static DinopediaEntityData read(FriendlyByteBuf buffer) {
        String title = buffer.readUtf();
        int fieldCount = buffer.readVarInt();
        List<Field> fields = new java.util.ArrayList<>(fieldCount);
        for (int i = 0; i < fieldCount; i++) fields.add(Field.read(buffer));

        int biologyCount = buffer.readVarInt();
        List<Field> biology = new java.util.ArrayList<>(biologyCount);
        for (int i = 0; i < biologyCount; i++) biology.add(Field.read(buffer));

        int territoryCount = buffer.readVarInt();
        List<Field> territory = new java.util.ArrayList<>(territoryCount);
        for (int i = 0; i < territoryCount; i++) territory.add(Field.read(buffer));

        int medicalCount = buffer.readVarInt();
        List<Field> medical = new java.util.ArrayList<>(medicalCount);
        for (int i = 0; i < medicalCount; i++) medical.add(Field.read(buffer));

        int diseaseCount = buffer.readVarInt();
        List<String> diseases = new java.util.ArrayList<>(diseaseCount);
        for (int i = 0; i < diseaseCount; i++) diseases.add(buffer.readUtf());

        // A false flag means write found no map, so territoryMap comes back null.
        TerritoryMap territoryMap = buffer.readBoolean() ? TerritoryMap.read(buffer) : null;
        return new DinopediaEntityData(title, fields, biology, territory, medical, diseases, territoryMap);
    }

    /**
     * Emits the title, then each field list and the disease list as count plus entries, then the
     * map presence flag and, only when it is true, the map.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.writeUtf(this.title);
        buffer.writeVarInt(this.fields.size());
        for (Field field : this.fields) field.write(buffer);
        buffer.writeVarInt(this.biology.size());
        for (Field field : this.biology) field.write(buffer);
        buffer.writeVarInt(this.territory.size());
        for (Field field : this.territory) field.write(buffer);
        buffer.writeVarInt(this.medical.size());
        for (Field field : this.medical) field.write(buffer);
        buffer.writeVarInt(this.diseases.size());
        for (String disease : this.diseases) buffer.writeUtf(disease);
        buffer.writeBoolean(this.territoryMap != null);
        if (this.territoryMap != null) this.territoryMap.write(buffer);
    }

    /**
     * One labelled row; read and write keep label, value and applicable in the same order.
     */
    public record Field(String label, String value, boolean applicable) {
        private static Field read(FriendlyByteBuf buffer) {
            return new Field(buffer.readUtf(), buffer.readUtf(), buffer.readBoolean());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeUtf(this.label);
            buffer.writeUtf(this.value);
            buffer.writeBoolean(this.applicable);
        }
    }

    public record TerritoryMap(boolean applicable, int mapId, int accessibleCells, int requiredCells, int requiredSide, double quality, String dimension, byte scale, byte markerX, byte markerZ, byte[] colors) {
        public static final int MAP_SIZE = 128;
        /**
         * 128 × 128 = 16384, the fixed length every colors array is normalised to.
         */
        private static final int COLOR_COUNT = MAP_SIZE * MAP_SIZE;

        public TerritoryMap {
            // A null or blank dimension falls back to the overworld key, so the written dimension
            // string is never blank.
            dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
            // Normalising here means the record holds its own fixed-size array rather than the
            // caller's.
            colors = normalizeColors(colors);
        }

        private static TerritoryMap read(FriendlyByteBuf buffer) {
            boolean applicable = buffer.readBoolean();
            int mapId = buffer.readInt();
            int accessibleCells = buffer.readVarInt();
            int requiredCells = buffer.readVarInt();
            int requiredSide = buffer.readVarInt();
            double quality = buffer.readDouble();
            String dimension = buffer.readUtf();
            byte scale = buffer.readByte();
            byte markerX = buffer.readByte();
            byte markerZ = buffer.readByte();
            // The cap of COLOR_COUNT matches what write sends, since a constructed map always
            // holds exactly that many bytes.
            byte[] colors = buffer.readByteArray(COLOR_COUNT);
            return new TerritoryMap(applicable, mapId, accessibleCells, requiredCells, requiredSide, quality, dimension, scale, markerX, markerZ, colors);
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeBoolean(this.applicable);
            buffer.writeInt(this.mapId);
            buffer.writeVarInt(this.accessibleCells);
            buffer.writeVarInt(this.requiredCells);
            buffer.writeVarInt(this.requiredSide);
            buffer.writeDouble(this.quality);
            buffer.writeUtf(this.dimension);
            buffer.writeByte(this.scale);
            buffer.writeByte(this.markerX);
            buffer.writeByte(this.markerZ);
            buffer.writeByteArray(this.colors);
        }

        /**
         * Returns a copy so callers cannot alter the stored grid through the accessor.
         */
        public byte[] colors() {
            return java.util.Arrays.copyOf(this.colors, this.colors.length);
        }

        /**
         * Copies into a new 16384-byte array: shorter input is zero-padded, longer input is cut,
         * e.g. 20000 bytes keep only the first 16384, and null gives a zero-filled array.
         */
        private static byte[] normalizeColors(byte[] colors) {
            byte[] normalized = new byte[COLOR_COUNT];
            if (colors != null) {
                System.arraycopy(colors, 0, normalized, 0, Math.min(colors.length, normalized.length));
            }
            return normalized;
        }
    }
}
