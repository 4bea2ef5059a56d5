/*
 * Declares the mod's sound events through one deferred register in the fossils_origins namespace,
 * with one holder per sound, grouped by creature, plus instrument, music disc, block, item and
 * misc sounds. Most holders go through register, whose sounds are heard farther as their volume
 * rises; four roars and screams go through registerFixed, which sets a hearing distance. Each
 * helper only queues a supplier, so a SoundEvent exists only once REGISTRY is on the mod event bus
 * and its register event has run. Reading a holder's value before that fails.
 */
package com.elnonix.jamesibm.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FossilsOriginsModSounds {
    private FossilsOriginsModSounds() {
    }

    /**
     * REGISTRY must stay above every holder. Static fields initialize top to bottom, and each
     * holder's initializer calls a helper that uses REGISTRY, so a holder placed above it would
     * meet a null REGISTRY and class loading would fail.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(Registries.SOUND_EVENT, "fossils_origins");

    // Ankylosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> ANKYLOSAURUS_AMBIENT = register("entity.ankylosaurus.ambient");
    /**
     * Each name string is used twice, as the register path and as the sound location. For example,
     * "entity.ankylosaurus.hurt" becomes fossils_origins:entity.ankylosaurus.hurt, the key the
     * resource pack's sounds.json must define for the sound to play. Giving a second field the
     * same name makes the deferred register reject it as a duplicate.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ANKYLOSAURUS_HURT = register("entity.ankylosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> ANKYLOSAURUS_DEATH = register("entity.ankylosaurus.death");

    // Brachiosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> BRACHIOSAURUS_AMBIENT = register("entity.brachiosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> BRACHIOSAURUS_HURT = register("entity.brachiosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> BRACHIOSAURUS_DEATH = register("entity.brachiosaurus.death");

    // Carnotaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> CARNOTAURUS_AMBIENT = register("entity.carnotaurus.ambient");
    /**
     * Fixed at 26 blocks, unlike the variable-range sounds around it: played at volume 3 its reach
     * does not stretch to 48 blocks, and at volume 0.5 it still carries 26.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CARNOTAURUS_ROAR = registerFixed("entity.carnotaurus.roar", 26.0f);
    public static final DeferredHolder<SoundEvent, SoundEvent> CARNOTAURUS_HURT = register("entity.carnotaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> CARNOTAURUS_DEATH = register("entity.carnotaurus.death");

    // Compsognathus
    public static final DeferredHolder<SoundEvent, SoundEvent> COMPSOGNATHUS_AMBIENT = register("entity.compsognathus.ambient");
    /**
     * The tamed ambient sound has its own name, ambient_tamed, so it is a separate id from the
     * plain ambient sound and can map to different files in sounds.json.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> COMPSOGNATHUS_TAMED_AMBIENT = register("entity.compsognathus.ambient_tamed");
    public static final DeferredHolder<SoundEvent, SoundEvent> COMPSOGNATHUS_HURT = register("entity.compsognathus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> COMPSOGNATHUS_DEATH = register("entity.compsognathus.death");

    // Deinonychus
    public static final DeferredHolder<SoundEvent, SoundEvent> DEINONYCHUS_AMBIENT = register("entity.deinonychus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEINONYCHUS_CALL = register("entity.deinonychus.call");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEINONYCHUS_HURT = register("entity.deinonychus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEINONYCHUS_DEATH = register("entity.deinonychus.death");

    // Dilophosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> DILOPHOSAURUS_AMBIENT = register("entity.dilophosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> DILOPHOSAURUS_CALL = register("entity.dilophosaurus.call");
    public static final DeferredHolder<SoundEvent, SoundEvent> DILOPHOSAURUS_HURT = register("entity.dilophosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DILOPHOSAURUS_DEATH = register("entity.dilophosaurus.death");

    // Dodo
    public static final DeferredHolder<SoundEvent, SoundEvent> DODO_AMBIENT = register("entity.dodo.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> DODO_HURT = register("entity.dodo.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> DODO_DEATH = register("entity.dodo.death");

    // Gallimimus
    public static final DeferredHolder<SoundEvent, SoundEvent> GALLIMIMUS_AMBIENT = register("entity.gallimimus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> GALLIMIMUS_HURT = register("entity.gallimimus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> GALLIMIMUS_DEATH = register("entity.gallimimus.death");

    // Mammoth
    public static final DeferredHolder<SoundEvent, SoundEvent> MAMMOTH_AMBIENT = register("entity.mammoth.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> MAMMOTH_HURT = register("entity.mammoth.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> MAMMOTH_DEATH = register("entity.mammoth.death");

    // Mosasaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> MOSASAURUS_AMBIENT = register("entity.mosasaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOSASAURUS_ATTACK = register("entity.mosasaurus.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOSASAURUS_OUTSIDE = register("entity.mosasaurus.outside");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOSASAURUS_HURT = register("entity.mosasaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOSASAURUS_DEATH = register("entity.mosasaurus.death");

    // Pachycephalosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> PACHYCEPHALOSAURUS_AMBIENT = register("entity.pachycephalosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> PACHYCEPHALOSAURUS_HURT = register("entity.pachycephalosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> PACHYCEPHALOSAURUS_DEATH = register("entity.pachycephalosaurus.death");

    // Plesiosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> PLESIOSAURUS_AMBIENT = register("entity.plesiosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLESIOSAURUS_HURT = register("entity.plesiosaurus.hurt");

    // Pteranodon
    public static final DeferredHolder<SoundEvent, SoundEvent> PTERANODON_AMBIENT = register("entity.pteranodon.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> PTERANODON_HURT = register("entity.pteranodon.hurt");

    // Smilodon
    public static final DeferredHolder<SoundEvent, SoundEvent> SMILODON_AMBIENT = register("entity.smilodon.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> SMILODON_HURT = register("entity.smilodon.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SMILODON_DEATH = register("entity.smilodon.death");

    // Spinosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> SPINOSAURUS_AMBIENT = register("entity.spinosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPINOSAURUS_SCREAM = register("entity.spinosaurus.scream");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPINOSAURUS_HURT = register("entity.spinosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPINOSAURUS_DEATH = register("entity.spinosaurus.death");

    // Stegosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> STEGOSAURUS_AMBIENT = register("entity.stegosaurus.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEGOSAURUS_HURT = register("entity.stegosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> STEGOSAURUS_DEATH = register("entity.stegosaurus.death");

    // Tyrannosaurus
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_AMBIENT = register("entity.tyrannosaurus.ambient");
    /**
     * Unlike its numbered variants below, this scream has a variable range, so its reach follows
     * the volume it is played at: 16 blocks up to volume 1, then 16 times the volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_SCREAM = register("entity.tyrannosaurus.scream");
    /**
     * The three numbered screams share a fixed 30-block range, the larger of the two fixed values
     * in this class, so any of them reaches the same distance whatever the volume.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_SCREAM_1 = registerFixed("entity.tyrannosaurus.scream_1", 30.0f);
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_SCREAM_2 = registerFixed("entity.tyrannosaurus.scream_2", 30.0f);
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_SCREAM_3 = registerFixed("entity.tyrannosaurus.scream_3", 30.0f);
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_WEAK = register("entity.tyrannosaurus.weak");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_HURT = register("entity.tyrannosaurus.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> TYRANNOSAURUS_DEATH = register("entity.tyrannosaurus.death");

    // Triceratops
    public static final DeferredHolder<SoundEvent, SoundEvent> TRICERATOPS_AMBIENT = register("entity.triceratops.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRICERATOPS_HURT = register("entity.triceratops.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> TRICERATOPS_DEATH = register("entity.triceratops.death");

    // Velociraptor
    public static final DeferredHolder<SoundEvent, SoundEvent> VELOCIRAPTOR_WILD_AMBIENT = register("entity.velociraptor.ambient_wild");
    public static final DeferredHolder<SoundEvent, SoundEvent> VELOCIRAPTOR_TAMED_AMBIENT = register("entity.velociraptor.ambient_tamed");
    public static final DeferredHolder<SoundEvent, SoundEvent> VELOCIRAPTOR_ATTACK = register("entity.velociraptor.attack");
    public static final DeferredHolder<SoundEvent, SoundEvent> VELOCIRAPTOR_HURT = register("entity.velociraptor.hurt");

    // Other
    public static final DeferredHolder<SoundEvent, SoundEvent> DRUM_SINGLE = register("instrument.drum_single");
    public static final DeferredHolder<SoundEvent, SoundEvent> DRUM_TRIPLE = register("instrument.drum_triple");
    /**
     * Registered as a plain variable-range event like the creature sounds, so its id is
     * fossils_origins:music_disc.bones.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> RECORD_BONES = register("music_disc.bones");
    public static final DeferredHolder<SoundEvent, SoundEvent> TAR = register("block.tar");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHIP = register("item.whip");
    public static final DeferredHolder<SoundEvent, SoundEvent> PLACEHOLDER = register("misc.placeholder");

    /**
     * Queues a supplier under the given name; the SoundEvent is built only when the register
     * fires. createVariableRangeEvent leaves the range open, so the hearing distance is 16 blocks
     * at volume 1 or below and 16 times the volume above that, e.g. 32 blocks at volume 2.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return REGISTRY.register(name,
                () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("fossils_origins", name)));
    }

    /**
     * Works like register but uses createFixedRangeEvent, whose hearing distance is the given
     * number of blocks at any volume; the callers here pass 26 and 30.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerFixed(String name, float range) {
        return REGISTRY.register(name,
                () -> SoundEvent.createFixedRangeEvent(ResourceLocation.fromNamespaceAndPath("fossils_origins", name), range));
    }
}
