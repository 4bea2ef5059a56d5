/*
 * Opens the encyclopedia screen on the client for one entity's data, replacing whatever screen is
 * currently showing through the game's single client instance.
 */
package com.elnonix.jamesibm.client;

import com.elnonix.jamesibm.client.gui.DinopediaScreen;
import com.elnonix.jamesibm.item.DinopediaEntityData;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class DinopediaClientHooks {
    private DinopediaClientHooks() {
    }

    public static void openEntityPage(DinopediaEntityData entity) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.setScreen(new DinopediaScreen(entity));
    }
}
