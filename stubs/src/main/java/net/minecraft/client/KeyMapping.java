// Stand-in for Minecraft's net.minecraft.client.KeyMapping: the host game is not available here.
package net.minecraft.client;

/** A key binding with its click queue; a run presses it with setDown(true). */
public class KeyMapping {
    private final String name;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDown(boolean down) {
        // Counts a click here; Minecraft's setDown only stores the pressed state.
        if (down && !isDown) {
            clickCount++;
        }
        isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
