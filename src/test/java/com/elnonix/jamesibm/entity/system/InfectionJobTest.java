/*
 * Drives the dinosaur disease system in a game world booted afresh for each test, using
 * velociraptors with AI off and the lowest disease resistance. Infections come from player blows,
 * scheduled exposure, contagion and nest checks, growth-stage and hatch rolls, and direct
 * addDisease calls. Chance-driven paths are forced by repeating the trigger, or by writing the
 * current game time into a mob's check key before every tick until a disease appears. The tests
 * then read the effects on speed, attack, torpor threshold, age, health and incoming damage, plus
 * the bookkeeping kept in the mob's persistent data under "fossilsDiseases" and the cooldown key.
 */
package com.elnonix.jamesibm.entity.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem.Disease;
import com.elnonix.jamesibm.entity.system.DinosaurDiseaseSystem.DiseaseSummary;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.Test;

class InfectionJobTest {
    /**
     * Persistent-data key holding the cooldown that a newly added disease sets. The tests remove
     * it so the next addDisease is judged only on severity and on the cap of three diseases.
     */
    private static final String COOLDOWN = "fossilsAilmentCooldownUntil";
    /**
     * Booted once per test, because JUnit builds a new instance for each test method, so the
     * raptors of one test never share a world with another test's.
     */
    private final StandInLauncher game = StandInLauncher.boot(false);

    @Test
    void blowsFromAPlayerCanInfectAndTheDiseaseSlowsAndWeakens() {
        ServerPlayer hunter = game.addPlayer("Hunter");
        Mob raptor = raptorAt(0);
        hunter.setPos(1.0D, 64.0D, 0.0D);
        double speed = raptor.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double attack = raptor.getAttributeValue(Attributes.ATTACK_DAMAGE);

        // Up to 1000 blows, stopping at the first infection. Health is restored before each blow
        // so the raptor survives long enough for a roll to land.
        for (int hit = 0; hit < 1000 && !DinosaurDiseaseSystem.hasAnyDisease(raptor); hit++) {
            raptor.setHealth(raptor.getMaxHealth());
            hunter.attack(raptor);
        }
        // The message argument prints the actual source if it is not one of the three blow-related
        // ones.
        assertTrue(Set.of("damage", "impact", "fear").contains(source(raptor)), source(raptor));
        // One tick is needed before the disease's slowing and weakening show in the attribute
        // values read below.
        game.tick(1);

        assertTrue(raptor.getAttributeValue(Attributes.MOVEMENT_SPEED) < speed);
        assertTrue(raptor.getAttributeValue(Attributes.ATTACK_DAMAGE) < attack);
    }

    @Test
    void scheduledChecksInfectFromExposureTheNestAndSickNeighbours() {
        Mob loner = raptorAt(100);
        // The loner has no neighbour and no nest, so only its own exposure check can infect it.
        // due() makes that check due again before every tick.
        tickUntil(() -> DinosaurDiseaseSystem.hasAnyDisease(loner), due(loner, "fossilsNextDiseaseExposureCheck"));
        assertTrue(Set.of("exposure", "contact", "instability", "isolation", "breeding").contains(source(loner)), source(loner));

        Mob carrier = raptorAt(200);
        Mob mate = raptorAt(203);
        // A severity-3 carrier with a long duration sits three blocks from the mate. The mate's
        // own exposure check is pushed to Long.MAX_VALUE, so the mate can only catch the disease
        // through the carrier's check.
        DinosaurDiseaseSystem.addDisease(carrier, Disease.PACK_FLU, 3, 100_000);
        mate.getPersistentData().putLong("fossilsNextDiseaseExposureCheck", Long.MAX_VALUE);
        tickUntil(() -> DinosaurDiseaseSystem.hasAnyDisease(mate), due(carrier, "fossilsNextDiseaseExposureCheck"));
        assertEquals("contagion", source(mate));
        // Contagion passes the disease on one step milder: the carrier's 3 becomes the mate's 2.
        assertEquals(2, DinosaurDiseaseSystem.getDiseaseSeverity(mate, Disease.PACK_FLU), "one step milder");

        Mob parent = raptorAt(300);
        // A sick neighbour two blocks from the parent. The nest is set at (300, 64, 3) with an
        // expiry that never arrives, and the nest check is made due every tick.
        DinosaurDiseaseSystem.addDisease(raptorAt(302), Disease.SCALE_ROT, 1, 100_000);
        CompoundTag data = parent.getPersistentData();
        data.putInt(DinosaurFamilySystem.DATA_NEST_X, 300);
        data.putInt(DinosaurFamilySystem.DATA_NEST_Y, 64);
        data.putInt(DinosaurFamilySystem.DATA_NEST_Z, 3);
        data.putLong(DinosaurFamilySystem.DATA_NEST_UNTIL, Long.MAX_VALUE);
        tickUntil(() -> DinosaurDiseaseSystem.hasAnyDisease(parent), due(parent, "fossilsNextDiseaseNestCheck"));
        assertTrue(DinosaurDiseaseSystem.hasDisease(parent, Disease.EGG_ROT));
    }

    @Test
    void growthStagesAndHatchingRollTheirDiseases() {
        Mob youngster = raptorAt(400);
        youngster.setHealth(1.0F);
        youngster.getPersistentData().putLong("fossilsNextDiseaseExposureCheck", Long.MAX_VALUE);
        tickUntil(() -> DinosaurDiseaseSystem.hasAnyDisease(youngster),
                () -> youngster.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(22_790.0D), 20);
        assertEquals(2, DinosaurDiseaseSystem.getDiseaseSeverity(youngster, Disease.GROWTH_SICKNESS), "stage 4 is severe");
        assertEquals("growth_stage", source(youngster));

        // Growth within a stage rolls nothing.
        Mob grower = raptorAt(500);
        grower.setHealth(1.0F);
        for (int step = 0; step < 300; step++) {
            // Each pass also calls it with the age going backwards (23,000 to 22,000), so across
            // 600 calls neither same-stage growth nor a falling age adds a disease.
            DinosaurDiseaseSystem.tryApplyGrowthDisease(grower, 22_800.0D, 23_999.0D);
            DinosaurDiseaseSystem.tryApplyGrowthDisease(grower, 23_000.0D, 22_000.0D);
        }
        assertFalse(DinosaurDiseaseSystem.hasAnyDisease(grower));

        Mob hatchling = raptorAt(600);
        // Up to 1000 hatch rolls on the same mob, stopping at the first that lands.
        for (int egg = 0; egg < 1000 && !DinosaurDiseaseSystem.hasAnyDisease(hatchling); egg++) {
            DinosaurDiseaseSystem.applyHatchDiseases(hatchling, game.level, hatchling.blockPosition(), 2);
        }
        assertEquals(2, DinosaurDiseaseSystem.getDiseaseSeverity(hatchling, Disease.JUVENILE_WEAKNESS), "rotten egg");
        assertEquals("hatch", source(hatchling));
    }

    @Test
    void anActiveDiseaseSlowsWeakensWoundsBleedsStuntsAndTires() {
        Mob raptor = raptorAt(700);
        raptor.getAttribute(FossilsOriginsModAttributes.AGE).setBaseValue(10_000.0D);
        // The 20 ticks let the new age settle before the disease-free baselines are read.
        game.tick(20);
        double speed = raptor.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double attack = raptor.getAttributeValue(Attributes.ATTACK_DAMAGE);
        double threshold = DinosaurTorporSystem.getThreshold(raptor);
        double age = DinosaurGrowthSystem.getAgeTicks(raptor);

        DinosaurDiseaseSystem.addDisease(raptor, Disease.BLEEDING_WOUND, 3, 100_000);
        float health = raptor.getHealth();
        game.tick(100);

        // Severity 3 scales each penalty by 1.15.
        assertEquals(speed * (1.0D - 0.08D * 1.15D), raptor.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6D);
        // Attack is scaled by 1 − 0.115 = 0.885, as speed is by 1 − 0.092 = 0.908.
        assertEquals(attack * (1.0D - 0.10D * 1.15D), raptor.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6D);
        // The torpor threshold is scaled by 1 − 0.138 = 0.862.
        assertEquals(threshold * (1.0D - 0.12D * 1.15D), DinosaurTorporSystem.getThreshold(raptor), 1.0E-6D);
        // In 100 ticks the animal ages 100 × (1 − 0.0345) = 96.55 ticks instead of 100.
        assertEquals(age + 100.0D * (1.0D - 0.03D * 1.15D), DinosaurGrowthSystem.getAgeTicks(raptor), 1.0E-3D);
        assertTrue(raptor.getHealth() < health, "bled");
        LivingIncomingDamageEvent hit = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(raptor, raptor.damageSources().generic(), 7.7F));
        // Incoming damage is divided by 1 − 0.23 = 0.77, so 7.7 becomes 10.0.
        assertEquals(7.7F / (1.0F - 0.20F * 1.15F), hit.getAmount(), 1.0E-4F);

        raptor.setHealth(1.0F);
        game.tick(100);
        // Bleeding stops at 1 health, so it never takes the last point.
        assertEquals(1.0F, raptor.getHealth(), "no bleeding at 1 health");
    }

    @Test
    void diseaseBookkeepingRules() {
        Mob raptor = raptorAt(800);
        // The requested severity 9 reads back as "Severe" and duration 5 as 40, so both are
        // brought into range when the disease is added.
        assertTrue(DinosaurDiseaseSystem.addDisease(raptor, Disease.CONCUSSION, 9, 5));
        assertEquals(List.of(new DiseaseSummary("Concussion", "Severe", "recovery_spray", 40)), DinosaurDiseaseSystem.getActiveDiseaseSummaries(raptor));
        assertFalse(DinosaurDiseaseSystem.addDisease(raptor, Disease.SCALE_ROT, 1, 5000), "cooldown after a new disease");
        assertTrue(DinosaurDiseaseSystem.addDisease(raptor, Disease.CONCUSSION, 1, 3000, "again"), "a refresh passes the cooldown");
        // The refresh kept "Severe" despite asking for severity 1, but took the new duration of
        // 3000.
        assertEquals(new DiseaseSummary("Concussion", "Severe", "recovery_spray", 3000), DinosaurDiseaseSystem.getActiveDiseaseSummaries(raptor).get(0));

        // Three at most: a milder newcomer is refused, an as severe one pushes out the weakest.
        raptor.getPersistentData().remove(COOLDOWN);
        DinosaurDiseaseSystem.addDisease(raptor, Disease.SCALE_ROT, 2, 4000);
        raptor.getPersistentData().remove(COOLDOWN);
        DinosaurDiseaseSystem.addDisease(raptor, Disease.PACK_FLU, 2, 8000);
        raptor.getPersistentData().remove(COOLDOWN);
        // Scale Rot and Pack Flu at severity 2 fill the three slots with Concussion. An Ash Lung
        // of severity 1 is milder than the weakest, so it is refused even with a long duration.
        assertFalse(DinosaurDiseaseSystem.addDisease(raptor, Disease.ASH_LUNG, 1, 90_000));
        // At severity 2 Ash Lung is accepted. Scale Rot, tied with Pack Flu at 2, is the one
        // pushed out, as the list below shows.
        assertTrue(DinosaurDiseaseSystem.addDisease(raptor, Disease.ASH_LUNG, 2, 100));
        assertEquals(List.of("Concussion", "Pack Flu", "Ash Lung"),
                DinosaurDiseaseSystem.getActiveDiseaseSummaries(raptor).stream().map(DiseaseSummary::displayName).toList());

        // A disease runs out after its duration.
        game.tick(100);
        // Ash Lung was added with a duration of 100, so 100 ticks end it.
        assertFalse(DinosaurDiseaseSystem.hasDisease(raptor, Disease.ASH_LUNG));

        // The resistance gene scales a chance from 1.45x (gene 0) down to 0.55x (gene 100).
        resistance(raptor, 0.0D);
        // 10 × 1.45 = 14.5.
        assertEquals(14.5D, DinosaurGeneticsSystem.adjustDiseaseChance(raptor, 10.0D), 1.0E-9D);
        resistance(raptor, 100.0D);
        assertEquals(5.5D, DinosaurGeneticsSystem.adjustDiseaseChance(raptor, 10.0D), 1.0E-9D);
        // A negative chance comes back as 0 rather than being scaled.
        assertEquals(0.0D, DinosaurGeneticsSystem.adjustDiseaseChance(raptor, -3.0D));
    }

    private Mob raptorAt(int x) {
        Mob raptor = FossilsOriginsModEntities.VELOCIRAPTOR.get().spawn(game.level, new BlockPos(x, 64, 0), MobSpawnType.SPAWN_EGG);
        // With AI off the raptors stay where they are placed. This keeps the distances the tests
        // rely on, such as the carrier at x 200 and the mate at x 203.
        raptor.setNoAi(true);
        // The least resistant animals, so the chance-driven checks below come quickly.
        resistance(raptor, 0.0D);
        return raptor;
    }

    private static void resistance(Mob mob, double gene) {
        mob.getAttribute(FossilsOriginsModAttributes.GENE_DISEASE_RESISTANCE).setBaseValue(gene);
    }

    private Runnable due(Mob mob, String checkKey) {
        // Writing the current game time into the check key makes that scheduled check due on the
        // next tick.
        return () -> mob.getPersistentData().putLong(checkKey, game.level.getGameTime());
    }

    private void tickUntil(BooleanSupplier done, Runnable beforeEachStep) {
        // Steps of a single tick.
        tickUntil(done, beforeEachStep, 1);
    }

    /** Steps the game until done, 3000 steps at most: each step the check is due once more. */
    private void tickUntil(BooleanSupplier done, Runnable beforeEachStep, int ticksPerStep) {
        for (int step = 0; step < 3000 && !done.getAsBoolean(); step++) {
            beforeEachStep.run();
            game.tick(ticksPerStep);
        }
        // Fails the test if 3000 steps pass without the condition becoming true.
        assertTrue(done.getAsBoolean());
    }

    private static String source(Mob mob) {
        // Reads the source of the first entry in the disease list (tag type 10 is a compound). The
        // tests call it right after the first infection, while it is the only entry.
        return mob.getPersistentData().getList("fossilsDiseases", 10).getCompound(0).getString("source");
    }
}
