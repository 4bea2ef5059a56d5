package com.elnonix.jamesibm.client.model.animations;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Placeholder clips: the keyframes are missing art, so each clip has its length but moves no part.
 * DinosaurModelAnimationHelper.loadAnimations finds them by field name.
 */
public class FA_TR_TherizinoAnimation {
	/**
	 * Idle loops every 2 seconds and walk every 1; attack lacks looping(), so it plays once over
	 * 0.5 seconds.
	 */
	public static final AnimationDefinition idle = AnimationDefinition.Builder.withLength(2.0F).looping().build();
	public static final AnimationDefinition walk = AnimationDefinition.Builder.withLength(1.0F).looping().build();
	public static final AnimationDefinition attack = AnimationDefinition.Builder.withLength(0.5F).build();
}
