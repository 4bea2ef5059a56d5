// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLLoadCompleteEvent: the host game is not available here.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus when loading has finished. */
public class FMLLoadCompleteEvent extends Event implements IModBusEvent {
}
