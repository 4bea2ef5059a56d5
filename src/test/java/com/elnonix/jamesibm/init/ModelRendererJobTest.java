/*
 * Boots a game with a client, spawns the mod's creatures in the server level and renders client
 * frames to check what each entity is drawn with. The first test walks every entity type in the
 * fossils_origins namespace. The others check that the mounted rex's animation clip follows the
 * server's synced action, that armour textures appear only when armour is worn, and that the
 * tusken holds its sword. Results are read back through the buffer source's list of drawn render
 * types and through the item-in-hand renderer's record of held items. The two helpers at the end
 * spawn an owned rex and fetch the model an entity's renderer uses.
 */
package com.elnonix.jamesibm.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnonix.jamesibm.client.model.ModelTyrannosauraus;
import com.elnonix.jamesibm.client.model.Modeltusken;
import com.elnonix.jamesibm.client.model.animations.TyrannosaurausAnimation;
import com.elnonix.jamesibm.entity.system.DinosaurAnimationSystem;
import com.elnonix.jamesibm.entity.system.DinosaurArmorSystem;
import com.elnonix.jamesibm.item.DinosaurArmorItem;
import com.elnonix.jamesibm.entity.system.DinosaurTamingSystem;
import java.util.List;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInLauncher;
import org.junit.jupiter.api.Test;

class ModelRendererJobTest {

    @Test
    void everyEntityTypeIsDrawnByItsRendererWithItsBakedModel() {
        StandInLauncher game = StandInLauncher.boot(true);
        // Incremented before each spawn, so the first creature stands at x 40, the next at x 80,
        // and so on along the z 0 row.
        int x = 0;
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            // Types from other namespaces, vanilla ones included, are skipped, so only the mod's
            // own types are spawned and checked.
            if (!BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("fossils_origins")) {
                continue;
            }
            Entity entity = type.spawn(game.level, new BlockPos(x += 40, 64, 0), MobSpawnType.SPAWN_EGG);
            if (entity instanceof Mob mob) {
                mob.setNoAi(true);
            }
            // The renderer is looked up on the client dispatcher for the spawned entity, so a type
            // with no registered renderer fails at the next assertion.
            EntityRenderer<?> renderer = game.client.getEntityRenderDispatcher().getRenderer(entity);
            assertNotNull(renderer, type + " has a renderer");
            if (renderer instanceof LivingEntityRenderer<?, ?> living) {
                // Each model class is named after its species (ModelFA_TR_Galli, Modeltusken, ...).
                String model = living.getModel().getClass().getSimpleName().toLowerCase().replace("_", "");
                assertTrue(model.contains(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath().substring(0, 5)), type + " drawn with " + model);
            }
        }
        // One frame is rendered only after every creature is spawned, so the count below covers
        // all of them at once.
        game.client.renderFrame(0.0F);
        // Render types whose texture path contains armor_layer belong to the armour pass and are
        // left out. The number of remaining textured types must then equal the number of Mob
        // entities the client level holds.
        long drawnEntities = game.client.renderBuffers().bufferSource().drawnTypes().stream()
                .filter(type -> type.texture() != null && !type.texture().getPath().contains("armor_layer")).count();
        assertEquals(game.client.level.getAllEntities().stream().filter(e -> e instanceof Mob).count(), drawnEntities);
    }

    @Test
    void theModelPlaysTheActionTheServerSynced() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer rider = game.clientPlayer;
        // Spawns a tamed rex at z 200 with the rider standing beside it, and the interaction below
        // is expected to seat the rider on it.
        Mob rex = rexOwnedBy(game, rider, 200);
        rider.interactOn(rex, InteractionHand.MAIN_HAND);
        assertSame(rex, rider.getVehicle());
        HierarchicalModel<?> model = model(game, rex);
        assertInstanceOf(ModelTyrannosauraus.class, model);
        game.client.renderFrame(0.0F);
        // With no action synced yet, the model samples the idle clip; lastSample reports the clip
        // and elapsed time the model last posed with.
        assertSame(TyrannosaurausAnimation.idle, KeyframeAnimations.lastSample(model).definition());

        // The mounted attack key: the server plays the attack, the client model poses it from the start.
        FossilsOriginsModKeyMappings.MOUNT_ATTACK.setDown(true);
        FossilsOriginsModKeyMappings.MOUNT_ATTACK.setDown(false);
        game.tick(1);
        assertEquals(DinosaurAnimationSystem.ACTION_ATTACK, DinosaurAnimationSystem.getCurrentAction((LivingEntity) rex));
        game.client.renderFrame(0.0F);
        assertSame(TyrannosaurausAnimation.attack, KeyframeAnimations.lastSample(model).definition());
        // After one tick the attack clip must have restarted from zero. At 50 ms per tick, no more
        // than one tick's worth of time may have passed.
        assertTrue(KeyframeAnimations.lastSample(model).elapsedMillis() <= 50L, "a new action starts its clip from the beginning");
        game.tick(5);
        game.client.renderFrame(0.0F);
        // Five more ticks at 50 ms each put the clip near 250 ms, and the third argument allows 50
        // ms either way.
        assertEquals(250L, KeyframeAnimations.lastSample(model).elapsedMillis(), 50L);

        // Once the attack is over the model goes back to its idle clip.
        for (int tick = 0; tick < 100 && DinosaurAnimationSystem.getCurrentAction((LivingEntity) rex)
                == DinosaurAnimationSystem.ACTION_ATTACK; tick++) {
            game.tick(1);
        }
        game.client.renderFrame(0.0F);
        assertSame(TyrannosaurausAnimation.idle, KeyframeAnimations.lastSample(model).definition());
        rider.stopRiding();
    }

    @Test
    void theArmourLayerDrawsWornArmourOnly() {
        StandInLauncher game = StandInLauncher.boot(true);
        ServerPlayer owner = game.addPlayer("Armourer");
        // Each armour's creature is spawned 40 blocks further along z, starting at z 440, and the
        // owner is moved beside it each time.
        int z = 400;
        int armours = 0;
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!(item instanceof DinosaurArmorItem) || !id.getNamespace().equals("fossils_origins")) {
                continue;
            }
            // The species id is the item id with _armor removed, so an item path
            // velociraptor_armor maps to the velociraptor entity type.
            EntityType<?> species = BuiltInRegistries.ENTITY_TYPE.get(id.withPath(id.getPath().replace("_armor", "")));
            Mob mob = (Mob) species.spawn(game.level, new BlockPos(0, 64, z += 40), MobSpawnType.SPAWN_EGG);
            mob.setNoAi(true);
            DinosaurTamingSystem.setTamed(mob, owner);
            owner.setPos(3.0D, 64.0D, z);
            // Checked before the piece is used, so a layer drawn merely because the creature is
            // tamed fails here.
            assertTrue(armourDrawn(game).isEmpty(), "no armour before it is worn");
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            owner.interactOn(mob, InteractionHand.MAIN_HAND);
            List<ResourceLocation> drawn = armourDrawn(game);
            assertEquals(1, drawn.size(), id + " is drawn");
            assertTrue(game.client.getResourceManager().getResource(drawn.get(0)).isPresent(), drawn.get(0) + " ships");
            // Discarding the creature keeps its armour out of later frames, so each later
            // iteration again expects exactly one armour texture.
            mob.discard();
            armours++;
        }
        // Exactly eleven armour items must be registered in the namespace, so adding or removing
        // one changes this count.
        assertEquals(11, armours);
        // A species with the upgrade but no armour art gets no armour pass.
        Mob ankylosaurus = FossilsOriginsModEntities.ANKYLOSAURUS.get().spawn(game.level, new BlockPos(0, 64, 0), MobSpawnType.SPAWN_EGG);
        // Only the equipped flag is set and no armour item is used, yet the frame that follows
        // must still contain no armour texture.
        DinosaurArmorSystem.setEquipped(ankylosaurus, true);
        assertTrue(armourDrawn(game).isEmpty());
    }

    /**
     * Renders a fresh frame on every call and returns the textures whose path contains
     * armor_layer, skipping render types that have no texture.
     */
    private static List<ResourceLocation> armourDrawn(StandInLauncher game) {
        game.client.renderFrame(0.0F);
        return game.client.renderBuffers().bufferSource().drawnTypes().stream().map(RenderType::texture)
                .filter(texture -> texture != null && texture.getPath().contains("armor_layer")).toList();
    }

    @Test
    void theTuskenHoldsItsSwordInItsRightArm() {
        StandInLauncher game = StandInLauncher.boot(true);
        Mob tusken = FossilsOriginsModEntities.TUSKEN.get().spawn(game.level, new BlockPos(0, 64, 600), MobSpawnType.SPAWN_EGG);
        tusken.setNoAi(true);
        ItemInHandRenderer items = game.client.getEntityRenderDispatcher().getItemInHandRenderer();
        // Clears the held-item record first, so only items drawn in the frame below are counted.
        items.rendered().clear();
        game.client.renderFrame(0.0F);

        // Filters the record by entity identity. Exactly one held item, the rusted sword, must be
        // drawn for the tusken, and it must not be in the left hand.
        List<ItemInHandRenderer.HeldItem> held = items.rendered().stream().filter(item -> item.entity() == tusken).toList();
        assertEquals(1, held.size());
        assertTrue(held.get(0).stack().is(FossilsOriginsModItems.RUSTED_TUSKEN_SWORD.get()));
        assertFalse(held.get(0).leftHand());
        assertInstanceOf(Modeltusken.class, model(game, tusken));
        // Tuskens carry no gender attribute, so every one is drawn with the non-male texture.
        assertTrue(game.client.renderBuffers().bufferSource().drawnTypes().contains(
                RenderType.entityCutoutNoCull(ResourceLocation.parse("fossils_origins:textures/entities/piglin.png"))));
    }

    /**
     * Spawns a tyrannosaurus at (0, 64, z), tames it to the owner, and places the owner three
     * blocks away on x at the same z.
     */
    private static Mob rexOwnedBy(StandInLauncher game, ServerPlayer owner, int z) {
        Mob rex = FossilsOriginsModEntities.TYRANNOSAURUS.get().spawn(game.level, new BlockPos(0, 64, z), MobSpawnType.SPAWN_EGG);
        DinosaurTamingSystem.setTamed(rex, owner);
        owner.setPos(3.0D, 64.0D, z);
        return rex;
    }

    /**
     * Casts without checking, so an entity whose renderer is not a LivingEntityRenderer, or whose
     * model is not a HierarchicalModel, makes this throw ClassCastException.
     */
    private static HierarchicalModel<?> model(StandInLauncher game, Mob mob) {
        return (HierarchicalModel<?>) ((LivingEntityRenderer<?, ?>) game.client.getEntityRenderDispatcher().getRenderer(mob)).getModel();
    }
}
