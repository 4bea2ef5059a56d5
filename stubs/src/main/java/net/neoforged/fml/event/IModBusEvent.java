// Stand-in for FML's net.neoforged.fml.event.IModBusEvent: the host game is not available here.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
