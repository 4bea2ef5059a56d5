// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: the host game is not available here.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

// Plain form: one field of a record (its map codec and its getter); group(...).apply(...) joins them.
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    private RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec, getter);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    private void write(O value, JsonObject out) { codec.encode(getter.apply(value), out); }

    private F read(JsonObject in) { return codec.decode(in); }

    public static final class Instance<O> {
        /**
         * Only one to three fields can be grouped, whereas DataFixerUpper's group takes up to
         * sixteen.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) { return new P1<>(f1); }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) { return new P2<>(f1, f2); }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new P3<>(f1, f2, f3);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        /**
         * The instance argument is ignored, whereas in DataFixerUpper it is the applicative that
         * combines the fields' results.
         */
        public MapCodec<O> apply(Instance<O> instance, Function<F1, O> ctor) {
            return MapCodec.of((v, out) -> f1.write(v, out), in -> ctor.apply(f1.read(in)));
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public MapCodec<O> apply(Instance<O> instance, BiFunction<F1, F2, O> ctor) {
            return MapCodec.of((v, out) -> {
                f1.write(v, out);
                f2.write(v, out);
            }, in -> ctor.apply(f1.read(in), f2.read(in)));
        }
    }

    public record P3<O, F1, F2, F3>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
        public MapCodec<O> apply(Instance<O> instance, Function3<F1, F2, F3, O> ctor) {
            return MapCodec.of((v, out) -> {
                f1.write(v, out);
                f2.write(v, out);
                f3.write(v, out);
            }, in -> ctor.apply(f1.read(in), f2.read(in), f3.read(in)));
        }
    }

    @FunctionalInterface
    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }
}
