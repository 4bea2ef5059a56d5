/*
 * Checks that the mod's advancements are granted by the game events they track. These events are
 * an inventory scan, killing an awake dinosaur, knocking one out and taming it, hatching an egg,
 * composting, boiling water in a cauldron, and reading the dinopedia, the archaeopedia and
 * scrolls. Each test boots its own game and keeps its players and raptors at separate x positions.
 * The done helper reads an advancement's progress by its path in the fossils_origins namespace.
 * Most checks compare that progress before and after the one action that should grant it.
 */
package com.elnonix.jamesibm.advancement;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurInteractionSystem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class AdvancementJobTest {

    @Test
    void onceASecondTheInventoryScanAwardsWhatThePlayerCarries() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer player = player(game, "Carrier", 100);
        player.getInventory().add(new ItemStack(FossilsOriginsModItems.FOSSIL.get()));
        player.getInventory().add(new ItemStack(FossilsOriginsModItems.VELOCIRAPTOR_DNA.get()));
        player.getInventory().add(new ItemStack(FossilsOriginsModItems.VOLUTE_TUSKAN_SCRAP.get()));
        player.getInventory().add(new ItemStack(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
        // Adding the items grants nothing yet; only the scan does.
        assertFalse(done(player, "gameplay/find_fossil"));

        // Twenty ticks, one second, is enough for one scan to run.
        game.tick(20);

        // One fossil, one DNA, one scrap and one relic in the inventory grant these six.
        for (String id : new String[] {"gameplay/find_fossil", "gameplay/extract_dna", "paleogeneticist/dna_velociraptor",
                "paleogeneticist/dna_group_small", "archaeologist/first_scrap", "archaeologist/relic_rusted_blade"}) {
            assertTrue(done(player, id), id);
        }
        // One DNA kind and one relic are not enough for these two.
        assertFalse(done(player, "paleogeneticist/dna_breadth"));
        assertFalse(done(player, "archaeologist/relic_scarab"));
    }

    @Test
    void onlyKillsOfAnAwakeDinosaurCountAndRespawningKeepsThem() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer sleeperKiller = player(game, "SleeperKiller", 200);
        Mob sleeping = raptor(game, 200);
        // With AI off the raptor counts as not awake, and half a point of health lets a single hit
        // kill it.
        sleeping.setNoAi(true);
        sleeping.setHealth(0.5F);
        sleeperKiller.attack(sleeping);
        assertTrue(sleeping.isDeadOrDying());
        // Killing a raptor that is not awake grants no kill advancement.
        assertFalse(done(sleeperKiller, "combat/kill_velociraptor"));

        ServerPlayer hunter = player(game, "Hunter", 300);
        Mob awake = raptor(game, 300);
        // The same kill with AI on grants the kill and its two related advancements.
        awake.setHealth(0.5F);
        hunter.attack(awake);
        assertTrue(done(hunter, "combat/kill_velociraptor"));
        assertTrue(done(hunter, "combat/survival_of_the_fittest"));
        assertTrue(done(hunter, "combat/group_small"));

        // respawn returns a new player object, so the kill record must have been carried over
        // under PlayerPersisted.
        ServerPlayer respawned = game.server.getPlayerList().respawn(hunter, false);
        CompoundTag progress = respawned.getPersistentData().getCompound("PlayerPersisted")
                .getCompound("FossilsOriginsAdvancementProgress");
        assertTrue(progress.getCompound("ConsciousKills").getBoolean("velociraptor"), progress.toString());
    }

    @Test
    void knockoutAndTamingAreAwardedToThePlayerWhoDidThem() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer tamer = player(game, "Tamer", 400);
        Mob raptor = raptor(game, 400);
        // Each cup is a fresh stack in the main hand. The loop stops once the raptor is
        // torpor-locked, or after 64 tries.
        for (int cup = 0; cup < 64 && !DinosaurInteractionSystem.isTorporLocked(raptor); cup++) {
            tamer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.CUP_OF_TRANQUILIZER.get()));
            tamer.interactOn(raptor, InteractionHand.MAIN_HAND);
        }
        assertTrue(done(tamer, "gameplay/torpor_knockout"));
        // Being knocked out is not yet being tamed.
        assertFalse(done(tamer, "gameplay/tame_dinosaur"));

        // Each meat fed to the knocked-out raptor is one roll of its taming chance.
        for (int meat = 0; meat < 200 && !DinosaurTamingSystem.isTamed(raptor); meat++) {
            // Beef goes in the main hand each time. The loop ends on taming or after 200 rolls; if
            // every roll fails, the raptor stays untamed and the assertion below fails.
            tamer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF));
            tamer.interactOn(raptor, InteractionHand.MAIN_HAND);
        }
        assertTrue(done(tamer, "gameplay/tame_dinosaur"));
        assertTrue(done(tamer, "animal_lover/tame_velociraptor"));
        assertTrue(done(tamer, "animal_lover/group_small"));
    }

    @Test
    void hatchingFeederAndSterileWaterAreAwarded() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer hatcher = player(game, "Hatcher", 500);
        // The watcher stands ten blocks from the hatcher and is credited for the hatch. The
        // faraway player, sixty blocks off, is not.
        ServerPlayer watcher = player(game, "Watcher", 510);
        ServerPlayer faraway = player(game, "Faraway", 560);
        // Clicking the top of the block at y 63 places the egg at y 64. No ticks run before the
        // check, so the use itself grants the hatch advancement.
        useOn(game, hatcher, FossilsOriginsModItems.PLESIOSAURUS_EGG.get(), new BlockPos(502, 63, 0), Direction.UP);
        assertTrue(done(hatcher, "gameplay/hatch_dinosaur"));
        assertTrue(done(watcher, "gameplay/hatch_dinosaur"));
        assertFalse(done(faraway, "gameplay/hatch_dinosaur"));

        game.level.setBlock(new BlockPos(565, 64, 0), Blocks.COMPOSTER.defaultBlockState(), 3);
        // Using beef on a composter grants the composter advancement.
        useOn(game, faraway, Items.BEEF, new BlockPos(565, 64, 0), Direction.UP);
        assertTrue(done(faraway, "gameplay/use_composter"));

        // Fire under a water cauldron: placing both grants nothing until a glass bottle is used on
        // the cauldron.
        game.level.setBlock(new BlockPos(567, 64, 0), Blocks.FIRE.defaultBlockState(), 3);
        BlockState water = Blocks.WATER_CAULDRON.defaultBlockState();
        game.level.setBlock(new BlockPos(567, 65, 0), water, 3);
        assertFalse(done(faraway, "gameplay/boil_water"));
        useOn(game, faraway, Items.GLASS_BOTTLE, new BlockPos(567, 65, 0), Direction.UP);
        assertTrue(done(faraway, "gameplay/boil_water"));
    }

    @Test
    void dinopediaArchaeopediaAndScrollStudyAreAwarded() {
        StandInLauncher game = StandInLauncher.boot(false);
        ServerPlayer reader = player(game, "Reader", 600);
        Mob raptor = raptor(game, 600);
        reader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.DINOPEDIA.get()));
        // Using the dinopedia on the raptor grants its advancement, but the territory advancement
        // waits until the raptor has a territory.
        reader.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "gameplay/use_dinopedia"));
        assertFalse(done(reader, "gameplay/observe_territory"), "no territory yet");
        // Ticks one at a time, at most 200 times, until the territory manager reports a territory
        // for this raptor.
        for (int tick = 0; tick < 200 && DinosaurTerritoryManager.getTerritory(game.level, raptor).isEmpty(); tick++) {
            game.tick(1);
        }
        // Hands a fresh dinopedia stack for the second use.
        reader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.DINOPEDIA.get()));
        reader.interactOn(raptor, InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "gameplay/observe_territory"));

        // Builds a 7-by-5 stone wall at z = 10 to hang scroll 3 on; its north face puts the
        // painting at z = 9.
        for (int dx = -3; dx <= 3; dx++) {
            for (int y = 64; y <= 68; y++) {
                game.level.setBlock(new BlockPos(600 + dx, y, 10), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        useOn(game, reader, FossilsOriginsModItems.TUSKEN_SCROLL_3.get(), new BlockPos(600, 65, 10), Direction.NORTH);
        Painting scroll = game.level.getEntitiesOfClass(Painting.class, new AABB(new BlockPos(600, 65, 9)).inflate(2.0D)).get(0);
        reader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.ARCHAEOLOGY_HAND_BOOK.get()));
        // Reading with the book grants only the archaeopedia advancement.
        reader.interactOn(scroll, InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "gameplay/use_archaeopedia"));
        assertFalse(done(reader, "archaeologist/study_scrap"));
        // Carrying a kylix scrap in the inventory turns the same book use into study of the scrap.
        reader.getInventory().add(new ItemStack(FossilsOriginsModItems.KYLIX_TUSKAN_SCRAP.get()));
        reader.interactOn(scroll, InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "archaeologist/study_scrap"));

        // Two copies of scroll 9 go in the main hand and a quill in the off hand. Using the
        // scrolls then grants the first deciphering and history fragment advancements, but not
        // language student.
        reader.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FossilsOriginsModItems.TUSKEN_SCROLL_9.get(), 2));
        reader.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(FossilsOriginsModItems.QUILL.get()));
        reader.gameMode.useItem(reader, game.level, reader.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "archaeologist/first_deciphering"));
        assertTrue(done(reader, "archaeologist/history_fragment"));
        assertFalse(done(reader, "archaeologist/language_student"));

        // Any study of a scroll known at 95% completes it.
        CompoundTag persisted = reader.getPersistentData().getCompound("PlayerPersisted");
        // After the first study the nested knowledge tag already exists, so getCompound returns
        // the stored tag. This write therefore lands in the player's data without being put back.
        persisted.getCompound("FossilsOriginsTuskenKnowledge").putInt("Scroll9", 95);
        reader.gameMode.useItem(reader, game.level, reader.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(done(reader, "archaeologist/language_student"));
        assertTrue(done(reader, "archaeologist/translated_scroll"));
        // One fully translated scroll does not complete the archive.
        assertFalse(done(reader, "archaeologist/translation_archive"));
    }

    private static ServerPlayer player(StandInLauncher game, String name, int x) {
        ServerPlayer player = game.addPlayer(name);
        // Places the player four blocks south of where raptor() spawns at the same x, and half a
        // block in, so it stands in the block's centre.
        player.setPos(x + 0.5D, 64.0D, 4.5D);
        return player;
    }

    private static Mob raptor(StandInLauncher game, int x) {
        return FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(x, 64, 0), MobSpawnType.SPAWN_EGG);
    }

    private static void useOn(StandInLauncher game, ServerPlayer player, Item item, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(player, game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /**
     * Looks up fossils_origins:<path> on the server and reads this player's progress, starting it
     * if none was recorded yet.
     */
    private static boolean done(ServerPlayer player, String path) {
        return player.getAdvancements().getOrStartProgress(
                player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("fossils_origins", path))).isDone();
    }
}
