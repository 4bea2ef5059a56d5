// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.EntityAttributeModificationEvent: the host game is not available here.
package net.neoforged.neoforge.event.entity;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Adds attributes to types that already have default attributes; posted after the creation event. */
public class EntityAttributeModificationEvent extends Event implements IModBusEvent {
    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute, double value) {
        AttributeSupplier.Builder builder = new AttributeSupplier.Builder(supplier(type));
        builder.add(attribute, value);
        DefaultAttributes.put(type, builder.build());
    }

    public void add(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        AttributeSupplier.Builder builder = new AttributeSupplier.Builder(supplier(type));
        builder.add(attribute);
        DefaultAttributes.put(type, builder.build());
    }

    public boolean has(EntityType<? extends LivingEntity> type, Holder<Attribute> attribute) {
        return DefaultAttributes.hasSupplier(type) && DefaultAttributes.getSupplier(type).hasAttribute(attribute);
    }

    private static AttributeSupplier supplier(EntityType<? extends LivingEntity> type) {
        if (!DefaultAttributes.hasSupplier(type)) {
            throw new IllegalStateException("No default attributes for " + type);
        }
        return DefaultAttributes.getSupplier(type);
    }
}
