// Stand-in for Brigadier's com.mojang.brigadier.Message: the host game is not available here.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
