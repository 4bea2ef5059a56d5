// Stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient: the host game is not available here.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Matches a stack by item (any of a list) or by item tag. */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    /** JSON: {"item": id}, {"tag": id}, or an array of those (items only); must not be empty. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.of(Ingredient::toJson, Ingredient::fromJson);
    /** Wire form: the matching item ids (tags resolved). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                // Only bare item ids are written, in order. Vanilla writes the full item stacks,
                // so the two wire forms differ.
                ItemStack[] stacks = ingredient.getItems();
                buf.writeVarInt(stacks.length);
                for (ItemStack stack : stacks) {
                    buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    items.add(BuiltInRegistries.ITEM.get(buf.readResourceLocation()));
                }
                return items.isEmpty() ? EMPTY : new Ingredient(List.copyOf(items), null);
            });

    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            list.add(item.asItem());
        }
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        List<Item> list = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) list.add(stack.getItem());
        }
        return list.isEmpty() ? EMPTY : new Ingredient(List.copyOf(list), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (isEmpty()) return stack.isEmpty();
        if (tag != null) return stack.is(tag);
        return items.contains(stack.getItem());
    }

    public ItemStack[] getItems() {
        // Each call resolves a tag by scanning the whole item registry, in registry order. Vanilla
        // resolves through the tag's own entries and caches the resulting stacks.
        if (tag == null) return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
        List<ItemStack> tagged = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = new ItemStack(item);
            if (!stack.isEmpty() && stack.is(tag)) tagged.add(stack);
        }
        return tagged.toArray(new ItemStack[0]);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tag == null;
    }

    private static JsonElement toJson(Ingredient ingredient) {
        if (ingredient.tag != null) {
            JsonObject json = new JsonObject();
            json.addProperty("tag", ingredient.tag.location().toString());
            return json;
        }
        JsonArray array = new JsonArray();
        for (Item item : ingredient.items) {
            JsonObject json = new JsonObject();
            json.addProperty("item", BuiltInRegistries.ITEM.getKey(item).toString());
            array.add(json);
        }
        return array.size() == 1 ? array.get(0) : array;
    }

    private static Ingredient fromJson(JsonElement json) {
        List<Item> list = new ArrayList<>();
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                // Every array entry must be an item object. Vanilla also accepts tag objects
                // inside an array, but here such an entry fails because it has no item field.
                list.add(itemFromJson(element.getAsJsonObject()));
            }
        } else {
            JsonObject object = json.getAsJsonObject();
            if (object.has("tag")) {
                return of(TagKey.create(Registries.ITEM, ResourceLocation.parse(object.get("tag").getAsString())));
            }
            list.add(itemFromJson(object));
        }
        if (list.isEmpty()) throw new IllegalArgumentException("Item array cannot be empty, at least one item must be defined");
        return new Ingredient(List.copyOf(list), null);
    }

    private static Item itemFromJson(JsonObject json) {
        // Any registered id is accepted here, including minecraft:air, which vanilla's ingredient
        // item codec rejects.
        ResourceLocation id = ResourceLocation.parse(json.get("item").getAsString());
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
        return BuiltInRegistries.ITEM.get(id);
    }
}
