// Stand-in for DataFixerUpper's com.mojang.datafixers.types.Type: the host game is not available here.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
