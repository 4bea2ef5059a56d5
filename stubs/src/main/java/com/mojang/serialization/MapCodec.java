// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: the host game is not available here.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.function.Function;
import java.util.function.Supplier;

// Plain form: reads and writes a value as fields of a JSON object.
public abstract class MapCodec<A> {
    /**
     * Works on a JsonObject directly, where DFU's MapCodec goes through DynamicOps and returns a
     * DataResult.
     */
    public abstract void encode(A value, JsonObject out);

    public abstract A decode(JsonObject in);

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(value -> {
            JsonObject out = new JsonObject();
            self.encode(value, out);
            return out;
        }, json -> self.decode(json.getAsJsonObject()));
    }

    public static <A> MapCodec<A> unit(A value) { return unit(() -> value); }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<A>() {
            public void encode(A v, JsonObject out) {
            }

            public A decode(JsonObject in) { return value.get(); }
        };
    }

    public static <A> MapCodec<A> of(java.util.function.BiConsumer<A, JsonObject> encoder, Function<JsonObject, A> decoder) {
        return new MapCodec<A>() {
            public void encode(A v, JsonObject out) { encoder.accept(v, out); }

            public A decode(JsonObject in) { return decoder.apply(in); }
        };
    }

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return of((v, out) -> out.add(name, codec.encode(v)), in -> {
            JsonElement e = in.get(name);
            if (e == null) throw new IllegalArgumentException("No key " + name + " in " + in);
            return codec.decode(e);
        });
    }

    public <O> com.mojang.serialization.codecs.RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return com.mojang.serialization.codecs.RecordCodecBuilder.of(getter, this);
    }

    public MapCodec<A> orElse(A defaultValue) {
        MapCodec<A> self = this;
        return of(self::encode, in -> {
            try {
                return self.decode(in);
            } catch (IllegalArgumentException e) {
                return defaultValue;
            }
        });
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return of((b, out) -> self.encode(from.apply(b), out), in -> to.apply(self.decode(in)));
    }
}
