// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the host game is not available here.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    /**
     * Typed here as a plain list of enchantments; the game's component holds ItemEnchantments,
     * which pairs each enchantment with a level.
     */
    public static final DataComponentType<java.util.List<net.minecraft.world.item.enchantment.Enchantment>> ENCHANTMENTS = register("enchantments");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, id, new DataComponentType<T>(id.toString()));
    }
}
