/*
 * Boots the game once and checks that loading the mod registered what it adds. Every item, block
 * and entity entry must resolve, and a spawned velociraptor must carry the mod's attributes. The
 * fossils command, the exact set of network payloads, a spawn placement, a cleric trade level and
 * the creative tab contents must also be present.
 */
package com.elnonix.jamesibm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.elnonix.jamesibm.init.FossilsOriginsModTabs;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    @Test
    void loadingRegistersTheModsContent() {
        // Before boot the mod reports itself uninitialised, so the flag after boot shows that
        // booting is what initialises it.
        assertFalse(FossilsOriginsMod.isInitialized());
        StandInLauncher game = StandInLauncher.boot(true);
        assertTrue(FossilsOriginsMod.isInitialized());

        // holder.get() resolves each registered entry, and a null fails the test for that entry.
        FossilsOriginsModItems.REGISTRY.getEntries().forEach(holder -> assertNotNull(holder.get()));
        FossilsOriginsModBlocks.REGISTRY.getEntries().forEach(holder -> assertNotNull(holder.get()));
        FossilsOriginsModEntities.REGISTRY.getEntries().forEach(holder -> assertNotNull(holder.get()));

        // Spawning through the entity type gives the raptor its registered attribute set, which
        // must include AGE and GENE_ATTACK.
        var raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(4, 64, 4), MobSpawnType.SPAWN_EGG);
        assertNotNull(raptor.getAttribute(FossilsOriginsModAttributes.AGE));
        assertNotNull(raptor.getAttribute(FossilsOriginsModAttributes.GENE_ATTACK));

        assertTrue(game.server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .anyMatch(node -> node.getName().equals("fossils")));
        // Keeps only payload ids in the fossils_origins namespace, reduced to their paths.
        Set<String> payloads = NetworkRegistry.getPayloads().keySet().stream()
                .filter(id -> id.getNamespace().equals("fossils_origins")).map(ResourceLocation::getPath).collect(Collectors.toSet());
        // This is an exact match, so adding or removing a payload means updating this set.
        assertEquals(Set.of("territory_highlight", "tyrannosaurus_roar", "open_archaeopedia_scroll", "open_dinopedia_page",
                "mount_attack"), payloads);

        assertTrue(game.spawnPlacements.getPlacements().containsKey(FossilsOriginsModEntities.VELOCIRAPTOR.get()));
        // get(4) reads the cleric's level-4 trade list, which must not be empty.
        assertFalse(game.trades.get(VillagerProfession.CLERIC).get(4).isEmpty());
        assertFalse(game.tabContents.get(FossilsOriginsModTabs.FOSSILS_ORIGINS_TAB.getKey()).isEmpty());
    }
}
