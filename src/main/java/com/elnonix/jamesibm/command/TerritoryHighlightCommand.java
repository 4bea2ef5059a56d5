/*
 * Registers the operator-only /fossils territory command tree. The highlight subcommand sends a
 * mob's reachable territory cells to the calling player's client. The clear subcommand tells that
 * client to drop the highlight. The stats subcommand prints the territory debug counter totals in
 * chat. Highlight and clear need a player as the source, while stats has no such check.
 */
package com.elnonix.jamesibm.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.elnonix.jamesibm.entity.territory.DinosaurTerritoryManager;
import com.elnonix.jamesibm.entity.territory.TerritoryBuildState;
import com.elnonix.jamesibm.entity.territory.TerritoryDebugCounters;
import com.elnonix.jamesibm.network.TerritoryHighlightMessage;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.network.PacketDistributor;

public final class TerritoryHighlightCommand {
	/**
	 * Used when the optional seconds argument is left out; an explicit value must lie in 1..300.
	 */
	private static final int DEFAULT_DURATION_SECONDS = 30;
	private static final SimpleCommandExceptionType UNSUPPORTED_ENTITY = new SimpleCommandExceptionType(Component.literal("That entity does not use the dinosaur territory system."));
	private static final SimpleCommandExceptionType NO_TERRITORY = new SimpleCommandExceptionType(Component.literal("That entity has not established any territory yet."));

	private TerritoryHighlightCommand() {
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// The permission check on the root literal gates every subcommand beneath it.
		dispatcher.register(Commands.literal("fossils")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("territory")
						.then(Commands.literal("highlight")
								.then(Commands.argument("entity", EntityArgument.entity())
										.executes(context -> highlight(context.getSource(), EntityArgument.getEntity(context, "entity"), DEFAULT_DURATION_SECONDS))
										.then(Commands.argument("seconds", IntegerArgumentType.integer(1, 300))
												.executes(context -> highlight(context.getSource(), EntityArgument.getEntity(context, "entity"), IntegerArgumentType.getInteger(context, "seconds"))))))
						.then(Commands.literal("clear")
								.executes(context -> clear(context.getSource())))
						.then(Commands.literal("stats")
								.executes(context -> stats(context.getSource())))));
	}

	/**
	 * Returns the number of cells sent as the command result, which is 0 if the territory exists
	 * but has no reachable cells.
	 */
	private static int highlight(CommandSourceStack source, Entity entity, int durationSeconds) throws CommandSyntaxException {
		// This runs before the entity checks, so a console source fails here even when the target
		// is a valid mob.
		var player = source.getPlayerOrException();
		// Both conditions are needed: the target must be a Mob and must sit in a ServerLevel,
		// otherwise UNSUPPORTED_ENTITY is thrown.
		if (!(entity instanceof Mob mob) || !(entity.level() instanceof ServerLevel level)) {
			throw UNSUPPORTED_ENTITY.create();
		}

		// An empty result means no territory has been recorded for this mob, which is reported as
		// NO_TERRITORY.
		var territory = DinosaurTerritoryManager.getTerritory(level, mob).orElseThrow(NO_TERRITORY::create);
		// Sorting makes the array order independent of the collection's iteration order.
		long[] cells = territory.reachableCells().stream().mapToLong(Long::longValue).sorted().toArray();
		// The duration is converted to ticks at 20 per second, so the default 30 seconds becomes
		// 600. The flag is true only for COMPLETE, so territories still being built are
		// highlighted as well.
		var message = TerritoryHighlightMessage.highlight(level.dimension().location(), entity.getId(), entity.getY(), cells,
				territory.buildState() == TerritoryBuildState.COMPLETE, durationSeconds * 20);
		PacketDistributor.sendToPlayer(player, message);
		source.sendSuccess(() -> Component.literal("Highlighting "
				+ entity.getDisplayName().getString()
				+ " territory: "
				+ cells.length
				+ " cells, "
				+ territory.buildState().name().toLowerCase()
				+ ", "
				+ durationSeconds
				+ " seconds."), false);
		return cells.length;
	}

	private static int clear(CommandSourceStack source) throws CommandSyntaxException {
		var player = source.getPlayerOrException();
		PacketDistributor.sendToPlayer(player, TerritoryHighlightMessage.clear());
		source.sendSuccess(() -> Component.literal("Cleared the territory highlight."), false);
		return 1;
	}

	private static int stats(CommandSourceStack source) {
		// A single snapshot feeds both chat lines, so their numbers are consistent with each
		// other.
		var stats = TerritoryDebugCounters.snapshot();
		source.sendSuccess(() -> Component.literal("Territory work totals: scheduled updates="
				+ stats.scheduledUpdates()
				+ ", candidates="
				+ stats.candidatesInspected()
				+ ", paths="
				+ stats.pathsAttempted()
				+ ", group searches="
				+ stats.groupSearches()
				+ ", group syncs="
				+ stats.groupSynchronizations()), false);
		source.sendSuccess(() -> Component.literal("Territory cache totals: snapshots="
				+ stats.snapshotsRebuilt()
				+ ", nest searches="
				+ stats.nestSearches()), false);
		return 1;
	}
}
