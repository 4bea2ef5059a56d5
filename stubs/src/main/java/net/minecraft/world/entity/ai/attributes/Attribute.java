// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute: the host game is not available here.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** Syncing to clients means nothing here: there is no connection. */
    public Attribute setSyncable(boolean syncable) {
        // The flag is ignored here, while Minecraft's Attribute stores it.
        return this;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    public double sanitizeValue(double value) {
        return value;
    }

    public String getDescriptionId() {
        return descriptionId;
    }
}
