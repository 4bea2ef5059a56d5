// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist: the host game is not available here.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
