/*
 * Wires the mod into the loader while the mod class is being constructed. Each deferred register
 * is handed to the mod event bus, the server config spec is registered, and three listeners are
 * attached. Two listeners sit on the mod bus (payload registration and load completion); one sits
 * on the game bus (commands), so they fire in different phases. The initialized flag is written by
 * the load-complete listener and read through isInitialized.
 */
package com.elnonix.jamesibm;

import com.elnonix.jamesibm.command.TerritoryHighlightCommand;
import com.elnonix.jamesibm.config.FossilsOriginsConfig;
import com.elnonix.jamesibm.init.FossilsOriginsModAttributes;
import com.elnonix.jamesibm.init.FossilsOriginsModBlockEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModBlocks;
import com.elnonix.jamesibm.init.FossilsOriginsModEntities;
import com.elnonix.jamesibm.init.FossilsOriginsModFeatures;
import com.elnonix.jamesibm.init.FossilsOriginsModItems;
import com.elnonix.jamesibm.init.FossilsOriginsModRecipeSerializers;
import com.elnonix.jamesibm.init.FossilsOriginsModSounds;
import com.elnonix.jamesibm.init.FossilsOriginsModTabs;
import com.elnonix.jamesibm.network.MountAttackMessage;
import com.elnonix.jamesibm.network.OpenArchaeopediaScrollMessage;
import com.elnonix.jamesibm.network.OpenDinopediaPageMessage;
import com.elnonix.jamesibm.network.TerritoryHighlightMessage;
import com.elnonix.jamesibm.network.TyrannosaurusRoarMessage;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class the loader constructs: attaches every register to the mod bus, registers the server
 * config, the network payloads and the command.
 */
@Mod("fossils_origins")
public class FossilsOriginsMod {
	/**
	 * LogManager.getLogger() with no argument names the logger after this class.
	 */
	public static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Set once loading has completed; the biome mixin keeps vanilla results until then.
	 */
	private static volatile boolean initialized;

	public FossilsOriginsMod(IEventBus modEventBus, ModContainer container) {
		// Registers must be attached here, during construction, because deferred registers fill
		// only when the mod bus fires its registry events; a register left off this list never has
		// its entries added.
		FossilsOriginsModSounds.REGISTRY.register(modEventBus);
		FossilsOriginsModBlocks.REGISTRY.register(modEventBus);
		FossilsOriginsModBlockEntities.REGISTRY.register(modEventBus);
		FossilsOriginsModItems.REGISTRY.register(modEventBus);
		FossilsOriginsModEntities.REGISTRY.register(modEventBus);
		FossilsOriginsModAttributes.REGISTRY.register(modEventBus);
		FossilsOriginsModTabs.REGISTRY.register(modEventBus);
		FossilsOriginsModFeatures.REGISTRY.register(modEventBus);
		FossilsOriginsModRecipeSerializers.REGISTRY.register(modEventBus);

		// SERVER configs are loaded per world when a server starts, so SERVER_SPEC values cannot
		// be read during startup registration.
		container.registerConfig(ModConfig.Type.SERVER, FossilsOriginsConfig.SERVER_SPEC);

		modEventBus.addListener(RegisterPayloadHandlersEvent.class, FossilsOriginsMod::registerPayloads);
		// Volatile so that a write from the loading thread is visible to readers on other threads
		// without locking.
		modEventBus.addListener(FMLLoadCompleteEvent.class, event -> initialized = true);
		// Commands go on the game bus, not the mod bus, because RegisterCommandsEvent is fired
		// there each time the command tree is built.
		NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, FossilsOriginsMod::registerCommands);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	private static void registerPayloads(RegisterPayloadHandlersEvent event) {
		// Both sides negotiate on this version string, so a change to any payload format should
		// come with a new string.
		PayloadRegistrar registrar = event.registrar("1");
		// The four playToClient payloads are sent by the server and handled on the client.
		registrar.playToClient(TerritoryHighlightMessage.TYPE, TerritoryHighlightMessage.STREAM_CODEC, TerritoryHighlightMessage::handler);
		registrar.playToClient(TyrannosaurusRoarMessage.TYPE, TyrannosaurusRoarMessage.STREAM_CODEC, TyrannosaurusRoarMessage::handler);
		registrar.playToClient(OpenArchaeopediaScrollMessage.TYPE, OpenArchaeopediaScrollMessage.STREAM_CODEC, OpenArchaeopediaScrollMessage::handler);
		registrar.playToClient(OpenDinopediaPageMessage.TYPE, OpenDinopediaPageMessage.STREAM_CODEC, OpenDinopediaPageMessage::handler);
		// MountAttackMessage is the one payload the client sends to the server.
		registrar.playToServer(MountAttackMessage.TYPE, MountAttackMessage.STREAM_CODEC, MountAttackMessage::handler);
	}

	private static void registerCommands(RegisterCommandsEvent event) {
		// Adds the command's nodes to the dispatcher for the tree being built.
		TerritoryHighlightCommand.register(event.getDispatcher());
	}
}
