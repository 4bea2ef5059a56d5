// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType: the host game is not available here.
package net.minecraft.core.component;

// A typed key for an item stack component; stacks keep a plain map from these keys to values.
public final class DataComponentType<T> {
    private final String name;

    /**
     * Holds only a name; Minecraft's type also carries codecs.
     */
    public DataComponentType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
