/*
 * Opens the scroll reading screen on the client for a given scroll number and comprehension value,
 * replacing whatever screen is showing through the game's single client instance.
 */
package com.elnonix.jamesibm.client;

import com.elnonix.jamesibm.client.gui.ArchaeopediaScrollScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ArchaeopediaClientHooks {
    private ArchaeopediaClientHooks() {
    }

    public static void openScroll(int scrollNumber, int comprehension) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new ArchaeopediaScrollScreen(scrollNumber, comprehension));
    }
}
