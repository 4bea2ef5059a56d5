/*
 * Scores seven candidate actions from a dinosaur's clamped needs and personality traits, ranks
 * them, and holds one as the current decision. ActionScores builds raw weighted scores in a fixed
 * index order, and actionFromIndex maps each index back to a DinosaurAction; scoreMap and
 * RankedActions are both built from that array. DecisionMaking selects a new action only while no
 * decision is active, and otherwise counts ticks until stopDecision clears it. The with* setters
 * clamp their inputs and return this so calls can be chained.
 */
package com.elnonix.jamesibm.entity.ai;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class DinosaurBaseClass {
	protected boolean Gender;
	protected int Age;
	protected float Size;
	protected float Speed;
	protected float Health;
	protected float Attack;
	protected int Hunger; // scale 0-100
	protected int Stamina; // scale 0-100
	protected int Social; // higher = more social, scale 0-10
	protected int Territory_Quality;
	protected int Territory_Size;
	protected boolean BreedingIntent;
	protected int Personality_Curious; // higher = more curious (exploration), scale 0-10
	protected int Personality_Bold; // higher = more explorative, scale 0-10
	protected int Personality_Territorial; // higher = more territorial, scale 0-10
	protected int Personality_Patient; // higher = more patient, scale 0-10
	protected int Personality_Playful; // higher = more playful, scale 0-10
	protected int Personality_Protective; // higher = more protective, scale 0-10
	protected int Personality_Adaptable;  // higher = more adaptable, scale 0-10
	/**
	 * While true, DecisionMaking keeps CurrentDecision and only advances DecisionTicks.
	 */
	protected boolean DecisionActive;

	public enum DinosaurAction {
		EAT,
		REST,
		SOCIALIZE,
		BREED,
		PARENTING,
		MIGRATE,
		EXPLORE,
		EXPAND_TERRITORY,
		INTIMIDATE,
		DEFEND,
		FLEE,
		STARVATION_RAGE,
		NONE
	}

	protected DinosaurAction CurrentDecision = DinosaurAction.NONE;
	/**
	 * Calls to DecisionMaking since the current decision was chosen; reset to 0 on selection and
	 * by stopDecision.
	 */
	protected int DecisionTicks;

	public double[] ActionScores() {
		// Inverts Hunger, so a low value means high pressure: Hunger 20 gives (100 - 20) / 10 =
		// 8.0, and Hunger 100 gives 0.
		double hungerPressure = (100.0 - Hunger) / 10.0;
		// Brings Stamina onto the 0-10 trait scale: Stamina 70 gives 7.0.
		double staminaTen = Stamina / 10.0;

		// Personality_Bold / Curious / Territorial / Patient / Playful / Protective / Adaptable (0-10)
		// Social (0-10), Hunger & Stamina normalized to 0-10 internally
		double eatScore = hungerPressure * 0.20
                        + Personality_Bold * 0.03
                        - Personality_Patient * 0.04
                        - Personality_Adaptable * 0.03;

		// Grows as stamina falls: Stamina 30 gives staminaTen 3 and (10 - 3) * 0.34 = 2.38 before
		// the trait terms.
		double restScore = (10.0 - staminaTen) * 0.34
                        + Personality_Patient * 0.04
                        - Personality_Curious * 0.04
                        - Personality_Playful * 0.03;

		double socializeScore = Social * 0.15
								+ Personality_Playful * 0.08
								+ Personality_Protective * 0.03
								+ Personality_Adaptable * 0.02
								- Personality_Territorial * 0.04;

		// The conditional covers the whole sum, so BREED scores 0 without intent. With intent and
		// all inputs in their clamped ranges, the lowest breed score is 6.0 - 0.4 - 0.4 = 5.2.
		// That beats the highest any other score can reach (4.1, for expand territory), so BREED
		// always ranks first.
		double breedScore = BreedingIntent ? 6.0
								+ Social * 0.18
								+ Personality_Playful * 0.05
								+ Personality_Protective * 0.04
								- hungerPressure * 0.04
								- (10.0 - staminaTen) * 0.04 : 0;

		double exploreScore = Personality_Curious * 0.10
							+ staminaTen * 0.05
							+ Personality_Bold * 0.04
							+ Personality_Playful * 0.02
							- hungerPressure * 0.08
						- Personality_Patient * 0.03;

		double expandTerritoryScore = Territory_Size * 0.10
								+ Territory_Quality * 0.13
								+ Personality_Territorial * 0.10
								+ Personality_Curious * 0.05
								+ Personality_Protective * 0.03
								- Personality_Adaptable * 0.06
								- Personality_Patient * 0.02;

		double defendScore = Personality_Protective * 0.10
                        + Personality_Territorial * 0.08
                        + Personality_Bold * 0.06
                        + staminaTen * 0.03
                        - hungerPressure * 0.04;

		// Array positions must match the cases in actionFromIndex. Reordering either one maps
		// scores to the wrong actions.
		return new double[] {
			eatScore,
			restScore,
			socializeScore,
			breedScore,
			exploreScore,
			expandTerritoryScore,
			defendScore
		};
	}

	/**
	 * Negative scores are floored to 0 only here; RankedActions still orders by the raw, possibly
	 * negative, values.
	 */
	public Map<DinosaurAction, Double> scoreMap() {
		double[] scores = ActionScores();
		Map<DinosaurAction, Double> scoreMap = new EnumMap<>(DinosaurAction.class);
		for (int i = 0; i < scores.length; i++) {
			scoreMap.put(actionFromIndex(i), Math.max(0.0, scores[i]));
		}
		return scoreMap;
	}

	/**
	 * Selection sort over the seven scores. Because of the <= test, a tie goes to the lower index:
	 * if EAT and REST both score 1.5, EAT ranks first.
	 */
	public DinosaurAction[] RankedActions() {
		double[] Scores = ActionScores();
		boolean[] UsedScores = new boolean[Scores.length];
		DinosaurAction[] RankedActions = new DinosaurAction[Scores.length];

		for (int Rank = 0; Rank < Scores.length; Rank++) {
			int HighestIndex = -1;
			double HighestScore = Double.NEGATIVE_INFINITY;
			for (int Index = 0; Index < Scores.length; Index++) {
				if (UsedScores[Index] || Scores[Index] <= HighestScore) continue;
				HighestScore = Scores[Index];
				HighestIndex = Index;
			}

			// With finite scores an unused index is always found, so NONE fills a rank only when
			// no remaining score exceeds negative infinity.
			if (HighestIndex >= 0) {
				RankedActions[Rank] = actionFromIndex(HighestIndex);
				UsedScores[HighestIndex] = true;
			} else {
				RankedActions[Rank] = DinosaurAction.NONE;
			}
		}

		return RankedActions;
	}

	/**
	 * Returns the highest-ranked action that CanPerformAction accepts; subclasses can override
	 * that check to skip actions.
	 */
	public DinosaurAction DecisionSelection() {
		DinosaurAction[] Ranked = RankedActions();
		for (DinosaurAction Action : Ranked) {
			if (CanPerformAction(Action)) return Action;
		}
		return DinosaurAction.NONE;
	}

	/**
	 * The base check rejects only NONE, so here DecisionSelection returns the top-ranked action.
	 */
	protected boolean CanPerformAction(DinosaurAction Action) {
		return Action != DinosaurAction.NONE;
	}

	/**
	 * If selection yields NONE, DecisionActive stays false and the next call selects again instead
	 * of counting ticks.
	 */
	public DinosaurAction DecisionMaking() {
		if (!DecisionActive) {
			CurrentDecision = DecisionSelection();
			DecisionActive = CurrentDecision != DinosaurAction.NONE;
			DecisionTicks = 0;
		} else {
			DecisionTicks++;
		}
		return CurrentDecision;
	}

	/**
	 * Must be called before DecisionMaking will choose a different action.
	 */
	public void stopDecision() {
		DecisionActive = false;
		CurrentDecision = DinosaurAction.NONE;
		DecisionTicks = 0;
	}

	/**
	 * Hunger and Stamina clamp to 0-100; Social and both territory values clamp to 0-10. For
	 * example, Hunger 130 becomes 100 and Social -2 becomes 0.
	 */
	public DinosaurBaseClass withNeeds(int Hunger, int Stamina, int Social, int Territory_Quality, int Territory_Size) {
		this.Hunger = clampHundred(Hunger);
		this.Stamina = clampHundred(Stamina);
		this.Social = clampTen(Social);
		this.Territory_Quality = clampTen(Territory_Quality);
		this.Territory_Size = clampTen(Territory_Size);
		return this;
	}

	public DinosaurBaseClass withBreedingIntent(boolean breedingIntent) {
		this.BreedingIntent = breedingIntent;
		return this;
	}

	/**
	 * Each trait is clamped to 0-10, so the weights in ActionScores never see values outside that
	 * range.
	 */
	public DinosaurBaseClass withPersonality(int Curious, int Bold, int Territorial, int Patient, int Playful, int Protective, int Adaptable) {
		this.Personality_Curious = clampTen(Curious);
		this.Personality_Bold = clampTen(Bold);
		this.Personality_Territorial = clampTen(Territorial);
		this.Personality_Patient = clampTen(Patient);
		this.Personality_Playful = clampTen(Playful);
		this.Personality_Protective = clampTen(Protective);
		this.Personality_Adaptable = clampTen(Adaptable);
		return this;
	}

	public int getHunger() {
		return Hunger;
	}

	public int getStamina() {
		return Stamina;
	}

	public int getSocial() {
		return Social;
	}

	public int getTerritoryQuality() {
		return Territory_Quality;
	}

	public int getTerritorySize() {
		return Territory_Size;
	}

	public boolean hasBreedingIntent() {
		return BreedingIntent;
	}

	public int getPersonalityCurious() {
		return Personality_Curious;
	}

	public int getPersonalityBold() {
		return Personality_Bold;
	}

	public int getPersonalityTerritorial() {
		return Personality_Territorial;
	}

	public int getPersonalityPatient() {
		return Personality_Patient;
	}

	public int getPersonalityPlayful() {
		return Personality_Playful;
	}

	public int getPersonalityProtective() {
		return Personality_Protective;
	}

	public int getPersonalityAdaptable() {
		return Personality_Adaptable;
	}

	/**
	 * Indices outside 0-6 map to NONE.
	 */
	private static DinosaurAction actionFromIndex(int index) {
        return switch (index) {
            case 0 -> DinosaurAction.EAT;
            case 1 -> DinosaurAction.REST;
            case 2 -> DinosaurAction.SOCIALIZE;
            case 3 -> DinosaurAction.BREED;
            case 4 -> DinosaurAction.EXPLORE;
            case 5 -> DinosaurAction.EXPAND_TERRITORY;
            case 6 -> DinosaurAction.DEFEND;
            default -> DinosaurAction.NONE;
        };
	}

	/**
	 * Matches enum names ignoring case, so "expand_territory" gives EXPAND_TERRITORY. Null, blank
	 * or unknown names all give NONE, which cannot be told apart from a literal "none".
	 */
	public static DinosaurAction actionByName(String name) {
		if (name == null || name.isBlank()) return DinosaurAction.NONE;

		return Arrays.stream(DinosaurAction.values())
				.filter(action -> action.name().equalsIgnoreCase(name))
				.findFirst()
				.orElse(DinosaurAction.NONE);
	}

	/**
	 * Clamps to 0-10 inclusive: 14 becomes 10 and -3 becomes 0.
	 */
	protected static int clampTen(int value) {
		return Math.max(0, Math.min(10, value));
	}

	/**
	 * Clamps to 0-100 inclusive.
	 */
	protected static int clampHundred(int value) {
		return Math.max(0, Math.min(100, value));
	}

}
