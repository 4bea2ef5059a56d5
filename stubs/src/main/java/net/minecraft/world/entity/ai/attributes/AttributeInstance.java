// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance: the host game is not available here.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();

    /**
     * Takes a base value and no change callback, unlike the game, so edits here are never reported
     * to an attribute map for syncing.
     */
    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    @Nullable
    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public Set<AttributeModifier> getModifiers() {
        return Set.copyOf(modifiers.values());
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
        permanent.add(modifier.id());
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        return modifiers.remove(id) != null;
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    /** base + ADD_VALUE, then + base-sum * each ADD_MULTIPLIED_BASE, then * (1 + each ADD_MULTIPLIED_TOTAL). */
    public double getValue() {
        // Recomputed on every call; the game caches this value until the base or a modifier
        // changes, with the same result.
        double added = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                added += m.amount();
            }
        }
        double value = added;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += added * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0D + m.amount();
            }
        }
        return attribute.value().sanitizeValue(value);
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Writes the description id, such as attribute.name.generic.armor, where the game writes
        // the registry id, such as minecraft:generic.armor.
        tag.putString("id", attribute.value().getDescriptionId());
        tag.putDouble("base", baseValue);
        ListTag list = new ListTag();
        for (ResourceLocation id : permanent) {
            AttributeModifier m = modifiers.get(id);
            CompoundTag mt = new CompoundTag();
            mt.putString("id", id.toString());
            mt.putDouble("amount", m.amount());
            mt.putString("operation", m.operation().name());
            list.add(mt);
        }
        tag.put("modifiers", list);
        return tag;
    }

    void load(CompoundTag tag) {
        baseValue = tag.getDouble("base");
        ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag mt = list.getCompound(i);
            ResourceLocation id = ResourceLocation.parse(mt.getString("id"));
            removeModifier(id);
            addPermanentModifier(new AttributeModifier(id, mt.getDouble("amount"),
                    AttributeModifier.Operation.valueOf(mt.getString("operation"))));
        }
    }
}
