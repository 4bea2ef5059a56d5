// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: the host game is not available here.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

// Plain form: a codec turns a value into JSON and back, throwing IllegalArgumentException on bad input.
public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<Double> DOUBLE = of(JsonPrimitive::new, JsonElement::getAsDouble);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<A>() {
            public JsonElement encode(A value) { return encoder.apply(value); }

            // Failures surface as thrown exceptions, whereas DataFixerUpper's codecs return a
            // failed DataResult and do not throw.
            public A decode(JsonElement json) {
                try {
                    return decoder.apply(json);
                } catch (RuntimeException e) {
                    throw new IllegalArgumentException("Cannot decode " + json + ": " + e.getMessage(), e);
                }
            }
        };
    }

    static <A> Codec<A> unit(A value) { return unit(() -> value); }

    static <A> Codec<A> unit(Supplier<A> value) { return of(v -> new com.google.gson.JsonObject(), json -> value.get()); }

    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        Codec<A> self = this;
        return of(b -> self.encode(from.apply(b)), json -> to.apply(self.decode(json)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) arr.add(self.encode(a));
            return arr;
        }, json -> {
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) out.add(self.decode(e));
            return out;
        });
    }
}
