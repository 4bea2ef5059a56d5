// Stand-in for Minecraft's net.minecraft.world.entity.animal.Animal: the host game is not available here.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Food makes a baby grow and puts an adult in love (the love timer itself leads to nothing here: breeding goals are the mod's own). */
public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public abstract boolean isFood(ItemStack stack);

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isFood(stack)) {
            if (!level().isClientSide() && getAge() == 0 && inLove <= 0) {
                usePlayerItem(player, stack);
                inLove = 600;
                return InteractionResult.SUCCESS;
            }
            if (isBaby()) {
                usePlayerItem(player, stack);
                ageUp(-getAge() / 20 / 10);
                return InteractionResult.sidedSuccess(level().isClientSide());
            }
        }
        // For food on the client Minecraft answers CONSUME; this stub falls through to the parent.
        return super.mobInteract(player, hand);
    }

    protected void usePlayerItem(Player player, ItemStack stack) {
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (inLove > 0) {
            inLove--;
        }
    }
}
