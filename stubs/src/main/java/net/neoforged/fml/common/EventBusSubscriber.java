// Stand-in for FML's net.neoforged.fml.common.EventBusSubscriber: the host game is not available here.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    String modid() default "";

    /** The bus the class's listeners go to; a mod-bus event (IModBusEvent) on the game bus is refused. */
    Bus bus() default Bus.GAME;

    enum Bus {
        GAME,
        MOD
    }
}
