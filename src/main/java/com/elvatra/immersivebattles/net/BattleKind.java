/*
 * Classifies the battle a player is in or watching, and packs those kinds into an int preferences
 * mask with one bit per constant by ordinal. of() picks the kind by a fixed priority, and
 * notable() decides the flag that separates NOTABLE_WILD from WILD.
 */
package com.elvatra.immersivebattles.net;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The kind of battle a player is in or watching. A {@code notable} wild encounter is the
 * {@link #NOTABLE_WILD} kind.
 */
public enum BattleKind {
    /**
     * Declaration order sets each kind's bit through ordinal(), and ALL is (1<<5)-1 = 31 for these
     * five; inserting or reordering constants changes the meaning of stored masks.
     */
    WILD,
    NOTABLE_WILD,
    TRAINER,
    PVP,
    SPECTATING;

    /** Bitmask of every {@link BattleKind}, for battle preferences that apply to all. */
    public static final int ALL = (1 << values().length) - 1;

    /** This kind's single bit within a preferences mask. */
    public int bit() {
        return 1 << ordinal();
    }

    /** Whether this kind is set in the given preferences {@code mask}. */
    public boolean in(int mask) {
        return (mask & bit()) != 0;
    }

    /**
     * Species labels that make a wild encounter notable, matched exactly against
     * species.getLabels().
     */
    private static final Set<String> NOTABLE_LABELS = Set.of("legendary", "mythical", "ultra_beast", "paradox");
    private static final float BOSS_SCALE = 1.5f;

    /**
     * Priority is spectating, then pvp, then trainer; notableWild only matters when all three are
     * false.
     */
    public static BattleKind of(boolean spectating, boolean pvp, boolean trainerOpponent, boolean notableWild) {
        if (spectating) return SPECTATING;
        if (pvp) return PVP;
        if (trainerOpponent) return TRAINER;
        return notableWild ? NOTABLE_WILD : WILD;
    }

    /** A wild species counts as notable if it's shiny, boss-sized, or carries a notable label. */
    public static boolean notable(@Nullable Species species, boolean shiny, float scale) {
        // Shiny or a scale of at least 1.5 is enough even with a null species; e.g. scale 1.5
        // returns true, while 1.49 falls through to the label check.
        if (shiny || scale >= BOSS_SCALE) return true;
        return species != null && species.getLabels().stream().anyMatch(NOTABLE_LABELS::contains);
    }
}
