// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeSupplier: the host game is not available here.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/** Default base values by attribute, with the holder each was added under. */
public class AttributeSupplier {
    final Map<Attribute, Holder<Attribute>> holders;
    final Map<Attribute, Double> bases;

    private AttributeSupplier(Map<Attribute, Holder<Attribute>> holders, Map<Attribute, Double> bases) {
        this.holders = holders;
        this.bases = bases;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return bases.containsKey(attribute.value());
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double base = bases.get(attribute.value());
        if (base == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return base;
    }

    public static class Builder {
        private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
        private final Map<Attribute, Double> bases = new LinkedHashMap<>();

        public Builder() {
        }

        /** NeoForge's copy constructor, used when modification events add to an existing supplier. */
        public Builder(AttributeSupplier supplier) {
            holders.putAll(supplier.holders);
            bases.putAll(supplier.bases);
        }

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double base) {
            holders.put(attribute.value(), attribute);
            bases.put(attribute.value(), base);
            return this;
        }

        /**
         * The builder can still be used after build, while Minecraft's refuses further adds once
         * it has been built.
         */
        public AttributeSupplier build() {
            return new AttributeSupplier(new LinkedHashMap<>(holders), new LinkedHashMap<>(bases));
        }
    }
}
