// Stand-in for Blaze3D's com.mojang.blaze3d.vertex.VertexConsumer: the host game is not available here.
package com.mojang.blaze3d.vertex;

/** Vertex sink; nothing is drawn, so it takes nothing. */
public interface VertexConsumer {
}
