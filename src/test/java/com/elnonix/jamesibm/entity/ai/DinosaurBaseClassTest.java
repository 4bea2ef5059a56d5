/*
 * Checks DinosaurBaseClass on its own, with no game: the needs passed to withNeeds decide the top
 * of RankedActions, and breeding intent outranks them. It also checks that DecisionMaking keeps
 * its first choice until stopDecision is called.
 */
package com.elnonix.jamesibm.entity.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnonix.jamesibm.entity.ai.DinosaurBaseClass.DinosaurAction;
import org.junit.jupiter.api.Test;

class DinosaurBaseClassTest {

    @Test
    void needsDecideTheTopAction() {
        // With the first need at 0 and the second at 100, EAT ranks first; the next case swaps the
        // two and REST ranks first.
        DinosaurBaseClass starving = new DinosaurBaseClass().withNeeds(0, 100, 2, 3, 3);
        assertEquals(DinosaurAction.EAT, starving.RankedActions()[0]);

        DinosaurBaseClass exhausted = new DinosaurBaseClass().withNeeds(100, 0, 2, 3, 3);
        assertEquals(DinosaurAction.REST, exhausted.RankedActions()[0]);

        DinosaurBaseClass courting = new DinosaurBaseClass().withNeeds(0, 100, 2, 3, 3).withBreedingIntent(true);
        assertEquals(DinosaurAction.BREED, courting.RankedActions()[0]);
    }

    @Test
    void aDecisionStaysLockedUntilStopped() {
        DinosaurBaseClass dinosaur = new DinosaurBaseClass().withNeeds(0, 100, 2, 3, 3);
        assertEquals(DinosaurAction.EAT, dinosaur.DecisionMaking());

        dinosaur.withNeeds(100, 0, 2, 3, 3);
        // The needs now favour REST, but the decision stays locked on EAT.
        assertEquals(DinosaurAction.EAT, dinosaur.DecisionMaking());

        dinosaur.stopDecision();
        // Once stopped, the current needs decide again.
        assertEquals(DinosaurAction.REST, dinosaur.DecisionMaking());
    }
}
