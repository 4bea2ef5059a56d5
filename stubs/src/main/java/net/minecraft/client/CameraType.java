// Stand-in for Minecraft's net.minecraft.client.CameraType: the host game is not available here.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON,
    /**
     * Minecraft also has THIRD_PERSON_FRONT; this stub does not.
     */
    THIRD_PERSON_BACK;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
