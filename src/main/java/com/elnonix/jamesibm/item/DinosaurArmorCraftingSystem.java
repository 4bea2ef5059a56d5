/*
 * Runs a multi-step anvil forge for dinosaur armor. An iron block on the left with a profile's
 * first ingredient on the right yields that profile's armor at stage 1. Each later anvil use, with
 * the armor on the left and the next stage's ingredient on the right, moves it one stage on.
 * Progress lives in the stack's custom data as a Stage int under its own compound, and that
 * compound is removed once the last stage is applied, so an armor stack with no such entry counts
 * as finished. isIncompleteArmor, notifyIncompleteArmor and appendTooltip all read that stored
 * stage against the profile's stage count.
 */
package com.elnonix.jamesibm.item;

import com.elnonix.jamesibm.init.FossilsOriginsModItems;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

@EventBusSubscriber(modid = "fossils_origins")
public final class DinosaurArmorCraftingSystem {
	/**
	 * Custom-data compound key and its int field, which holds how many stages are done; an absent
	 * compound reads as 0.
	 */
	private static final String TAG_ROOT = "FossilsArmorForge";
	private static final String TAG_STAGE = "Stage";
	/**
	 * Profiles by armor key, matched against DinosaurArmorItem.getArmorKey when looking up an
	 * armor stack.
	 */
	private static final Map<String, ArmorProfile> PROFILES = new LinkedHashMap<>();
	/**
	 * Profiles by first-stage ingredient, used only to start a forge from an iron block; a later
	 * profile with the same first ingredient would replace an earlier one here.
	 */
	private static final Map<Item, ArmorProfile> START_PROFILES = new HashMap<>();

	static {
		// Stage i (0-based) is the ingredient and count needed to go from i to i+1 completed
		// stages, so the list size is also the number of steps to finish; every profile below has
		// a different first ingredient, which keeps START_PROFILES one-to-one.
		register(new ArmorProfile("velociraptor", "Velociraptor", FossilsOriginsModItems.VELOCIRAPTOR_ARMOR,
				List.of(stage(Items.FEATHER, 2, "Pad the harness frame for a light hunter build."),
						stage(Items.LEATHER, 2, "Bind the padded frame into wearable straps."),
						stage(Items.IRON_INGOT, 3, "Rivet the finished hunting plates into place."))));
		register(new ArmorProfile("dilophosaurus", "Dilophosaurus", FossilsOriginsModItems.DILOPHOSAURUS_ARMOR,
				List.of(stage(Items.SLIME_BALL, 2, "Seal the moving joints so the frame stays flexible."),
						stage(Items.LEATHER, 2, "Strap the collar and chest pieces together."),
						stage(Items.IRON_INGOT, 3, "Forge the main armored plates."),
						stage(Items.CHAIN, 1, "Lock the neck guard together with a chain hinge."))));
		register(new ArmorProfile("pachycephalosaurus", "Pachycephalosaurus", FossilsOriginsModItems.PACHYCEPHALOSAURUS_ARMOR,
				List.of(stage(Items.COPPER_INGOT, 2, "Set the dome braces into the base frame."),
						stage(Items.LEATHER, 2, "Wrap the inner supports with stabilizing straps."),
						stage(Items.IRON_INGOT, 3, "Attach the outer impact plates."),
						stage(Items.IRON_NUGGET, 6, "Finish the rivets around the dome guard."))));
		register(new ArmorProfile("pteranodon", "Pteranodon", FossilsOriginsModItems.PTERANODON_ARMOR,
				List.of(stage(Items.PHANTOM_MEMBRANE, 2, "Stretch a light membrane base across the flight frame."),
						stage(Items.STRING, 4, "Lace the wing supports so the armor stays balanced."),
						stage(Items.LEATHER, 2, "Bind the chest harness to the wing frame."),
						stage(Items.IRON_INGOT, 2, "Mount the finished flight plates."))));
		register(new ArmorProfile("carnotaurus", "Carnotaurus", FossilsOriginsModItems.CARNOTAURUS_ARMOR,
				List.of(stage(Items.FLINT, 2, "Shape the horn guards and sharpen the frame edges."),
						stage(Items.LEATHER, 3, "Strap the horn frame down across the neck and chest."),
						stage(Items.IRON_INGOT, 4, "Build the main charging plates."),
						stage(Items.CHAIN, 2, "Link the side plates so they move with the body."),
						stage(Items.IRON_NUGGET, 8, "Finish the smaller rivets and edge studs."))));
		register(new ArmorProfile("stegosaurus", "Stegosaurus", FossilsOriginsModItems.STEGOSAURUS_ARMOR,
				List.of(stage(Items.CACTUS, 2, "Treat the plate mounts with a rough anti-slip lining."),
						stage(Items.LEATHER, 4, "Wrap the heavy harness around the torso frame."),
						stage(Items.IRON_INGOT, 4, "Add the first plate anchors."),
						stage(Items.CHAIN, 2, "Link the dorsal plates so they can flex safely."),
						stage(Items.IRON_INGOT, 5, "Forge the reinforced tail and flank guards."),
						stage(Items.IRON_NUGGET, 10, "Complete the riveted finishing work."))));
		register(new ArmorProfile("triceratops", "Triceratops", FossilsOriginsModItems.TRICERATOPS_ARMOR,
				List.of(stage(Items.SHIELD, 1, "Set the brow shield into the frontal guard frame."),
						stage(Items.LEATHER, 4, "Secure the chest harness and neck lining."),
						stage(Items.COPPER_INGOT, 4, "Brace the horn and frill mounts."),
						stage(Items.IRON_INGOT, 5, "Forge the heavy frontal plates."),
						stage(Items.CHAIN, 2, "Link the side protection so it can move with charges."),
						stage(Items.IRON_NUGGET, 10, "Finish all rivets and plate edges."))));
		register(new ArmorProfile("therizinosaurus", "Therizinosaurus", FossilsOriginsModItems.THERIZINOSAURUS_ARMOR,
				List.of(stage(Items.RABBIT_HIDE, 4, "Pad the inner frame so the claws keep full reach."),
						stage(Items.LEATHER, 3, "Bind the padded harness across the shoulders."),
						stage(Items.IRON_INGOT, 4, "Forge the main body plates."),
						stage(Items.CHAIN, 2, "Link the arm guards for slashing movement."),
						stage(Items.STRING, 4, "Tension the claw-side restraints and balance lines."),
						stage(Items.IRON_NUGGET, 10, "Finish the finer rivets and trim."))));
		register(new ArmorProfile("spinosaurus", "Spinosaurus", FossilsOriginsModItems.SPINOSAURUS_ARMOR,
				List.of(stage(Items.KELP, 8, "Line the frame for wet use and river movement."),
						stage(Items.LEATHER, 4, "Secure the floating harness around the torso."),
						stage(Items.IRON_INGOT, 4, "Forge the base body plates."),
						stage(Items.CHAIN, 2, "Link the side armor so it moves while swimming."),
						stage(Items.PRISMARINE_SHARD, 6, "Set the aquatic reinforcement along the sail and flanks."),
						stage(Items.IRON_INGOT, 5, "Add the heavy dorsal and tail plates."),
						stage(Items.IRON_NUGGET, 12, "Complete the dense rivet work."))));
		register(new ArmorProfile("tyrannosaurus", "Tyrannosaurus", FossilsOriginsModItems.TYRANNOSAURUS_ARMOR,
				List.of(stage(Items.BONE_BLOCK, 1, "Set the skull-pattern base into the predator frame."),
						stage(Items.LEATHER, 4, "Wrap the massive harness around the chest and neck."),
						stage(Items.IRON_INGOT, 4, "Forge the first heavy body plates."),
						stage(Items.CHAIN, 2, "Link the torso plates so the build can still turn."),
						stage(Items.OBSIDIAN, 2, "Add dense impact guards for the head and chest."),
						stage(Items.IRON_INGOT, 5, "Forge the final major plate sections."),
						stage(Items.IRON_NUGGET, 12, "Rivet the whole frame into a finished shell."),
						stage(Items.CHAIN, 3, "Lock the last moving joints and plate hinges."))));
		register(new ArmorProfile("mosasaurus", "Mosasaurus", FossilsOriginsModItems.MOSASAURUS_ARMOR,
				List.of(stage(Items.NAUTILUS_SHELL, 1, "Set the aquatic shell core into the armor frame."),
						stage(Items.KELP, 8, "Line the body harness for long water movement."),
						stage(Items.LEATHER, 4, "Secure the wet-fitted harness across the torso."),
						stage(Items.IRON_INGOT, 4, "Forge the first body plates."),
						stage(Items.PRISMARINE_SHARD, 8, "Add reinforced sea plating along the flanks."),
						stage(Items.CHAIN, 2, "Link the finside armor so it keeps range of motion."),
						stage(Items.IRON_INGOT, 5, "Mount the heavy finishing plates."),
						stage(Items.IRON_NUGGET, 12, "Finish all rivets and final seal points."))));
	}

	private DinosaurArmorCraftingSystem() {
	}

	/**
	 * Sets the anvil output only when one of the two forge cases matches; every early return
	 * leaves the event unchanged.
	 */
	@SubscribeEvent
	public static void onAnvilUpdate(AnvilUpdateEvent event) {
		ItemStack left = event.getLeft();
		ItemStack right = event.getRight();
		if (left.isEmpty() || right.isEmpty()) {
			return;
		}

		ArmorProfile profile;
		ArmorStage nextStage;
		ItemStack output;
		int nextStageNumber;
		// Start case: exactly one iron block, and the right item must be some profile's first
		// ingredient in at least that stage's count, e.g. 2 feathers start Velociraptor armor.
		if (left.is(Items.IRON_BLOCK)) {
			if (left.getCount() != 1) {
				return;
			}
			profile = START_PROFILES.get(right.getItem());
			if (profile == null) {
				return;
			}
			nextStage = profile.stages().get(0);
			if (right.getCount() < nextStage.count()) {
				return;
			}
			Item resultItem = profile.result().get();
			// The result is read from the deferred holder when the event fires; an air result
			// stops the start.
			if (resultItem == Items.AIR) {
				return;
			}
			output = new ItemStack(resultItem);
			// The starting step itself counts as stage 1 done.
			nextStageNumber = 1;
		} else {
			profile = getProfile(left);
			if (profile == null) {
				return;
			}
			int currentStage = getCurrentStage(left);
			// Only armor in progress continues: a stage of 0 (no forge data) or one at or above
			// the stage count is finished and is not advanced.
			if (currentStage <= 0 || currentStage >= profile.stages().size()) {
				return;
			}
			// The stored stage number is also the list index of the next stage, e.g. Velociraptor
			// at stage 1 needs index 1, which is 2 leather.
			nextStage = profile.stages().get(currentStage);
			if (!right.is(nextStage.ingredient()) || right.getCount() < nextStage.count()) {
				return;
			}
			// The copy keeps the left stack's other data, and the output is a single piece.
			output = left.copy();
			output.setCount(1);
			nextStageNumber = currentStage + 1;
		}

		// Writes the new stage, or clears the forge data when the new stage equals the stage
		// count.
		applyStage(output, nextStageNumber, profile.stages().size());
		// Makes the anvil take exactly the stage's count from the right slot, leaving any extra
		// there.
		event.setMaterialCost(nextStage.count());
		event.setCost(getAnvilCost(nextStageNumber, nextStage.count()));
		event.setOutput(output);
	}

	/**
	 * True only for a profile armor stack whose stored stage lies between 1 and the stage count
	 * minus 1.
	 */
	public static boolean isIncompleteArmor(ItemStack stack) {
		ArmorProfile profile = getProfile(stack);
		if (profile == null) {
			return false;
		}
		int stage = getCurrentStage(stack);
		return stage > 0 && stage < profile.stages().size();
	}

	/**
	 * Shows the next required input on the player's action bar, e.g. "Velociraptor armor is
	 * unfinished (1/3). Next: 2x" followed by the leather item's name and the stage hint; it does
	 * nothing for finished or non-profile stacks.
	 */
	public static void notifyIncompleteArmor(Player player, ItemStack stack) {
		ArmorProfile profile = getProfile(stack);
		if (profile == null) {
			return;
		}
		int stage = getCurrentStage(stack);
		if (stage <= 0 || stage >= profile.stages().size()) {
			return;
		}
		ArmorStage nextStage = profile.stages().get(stage);
		MutableComponent message = Component.literal(profile.displayName() + " armor is unfinished ("
				+ stage + "/" + profile.stages().size() + "). Next: ")
				.withStyle(ChatFormatting.YELLOW)
				.append(getStageDisplay(nextStage).withStyle(ChatFormatting.AQUA))
				.append(Component.literal(" - " + nextStage.description()).withStyle(ChatFormatting.GRAY));
		player.displayClientMessage(message, true);
	}

	/**
	 * Adds either one green completed line or four progress lines; a profile armor stack with no
	 * forge data is shown as completed.
	 */
	public static void appendTooltip(ItemStack stack, List<Component> tooltip) {
		ArmorProfile profile = getProfile(stack);
		if (profile == null) {
			return;
		}
		int stage = getCurrentStage(stack);
		int maxStage = profile.stages().size();
		if (stage <= 0 || stage >= maxStage) {
			tooltip.add(Component.literal("Completed " + profile.displayName() + " armor.")
					.withStyle(ChatFormatting.GREEN));
			return;
		}
		ArmorStage nextStage = profile.stages().get(stage);
		tooltip.add(Component.literal("Forge progress: " + stage + "/" + maxStage).withStyle(ChatFormatting.GOLD));
		tooltip.add(Component.literal("Next anvil input: ").withStyle(ChatFormatting.YELLOW)
				.append(getStageDisplay(nextStage).withStyle(ChatFormatting.AQUA)));
		tooltip.add(Component.literal(nextStage.description()).withStyle(ChatFormatting.GRAY));
		tooltip.add(Component.literal("Not ready to equip.").withStyle(ChatFormatting.RED));
	}

	/**
	 * Edits the stack's custom data in place; reaching maxStage removes the compound so the stack
	 * reads as finished, otherwise the compound is replaced with one holding the new stage.
	 */
	private static void applyStage(ItemStack stack, int stage, int maxStage) {
		net.minecraft.world.item.component.CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			if (stage >= maxStage) {
				tag.remove(TAG_ROOT);
				return;
			}
			CompoundTag progress = new CompoundTag();
			progress.putInt(TAG_STAGE, stage);
			tag.put(TAG_ROOT, progress);
		});
	}

	/**
	 * Reads a copy of the custom data; a missing compound gives 0, meaning not in progress.
	 */
	private static int getCurrentStage(ItemStack stack) {
		CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
		return tag.contains(TAG_ROOT) ? tag.getCompound(TAG_ROOT).getInt(TAG_STAGE) : 0;
	}

	/**
	 * Returns null for any item that is not a DinosaurArmorItem, or whose key has no registered
	 * profile.
	 */
	private static ArmorProfile getProfile(ItemStack stack) {
		if (!(stack.getItem() instanceof DinosaurArmorItem armorItem)) {
			return null;
		}
		return PROFILES.get(armorItem.getArmorKey());
	}

	/**
	 * Needs a non-empty stage list, since stage 0's ingredient is the start key.
	 */
	private static void register(ArmorProfile profile) {
		PROFILES.put(profile.key(), profile);
		START_PROFILES.put(profile.stages().get(0).ingredient(), profile);
	}

	private static MutableComponent getStageDisplay(ArmorStage stage) {
		return Component.literal(stage.count() + "x ").append(stage.ingredient().getDescription().copy());
	}

	private static ArmorStage stage(Item ingredient, int count, String description) {
		return new ArmorStage(ingredient, count, description);
	}

	/**
	 * Level cost is the stage number plus half the material count (at least 1), capped at 16; e.g.
	 * Tyrannosaurus stage 7 with 12 nuggets costs 7 + 6 = 13, and Triceratops stage 1 with 1
	 * shield costs 1 + 1 = 2.
	 */
	private static int getAnvilCost(int stageNumber, int materialCount) {
		return Math.min(16, stageNumber + Math.max(1, materialCount / 2));
	}

	/**
	 * Armor key, name used in player messages, holder of the armor item, and the ordered stages.
	 */
	private record ArmorProfile(String key, String displayName,
			DeferredHolder<Item, Item> result, List<ArmorStage> stages) {
	}

	/**
	 * One forge step: the ingredient item, how many the anvil consumes, and the hint text shown to
	 * players.
	 */
	private record ArmorStage(Item ingredient, int count, String description) {
	}
}
