/*
 * Maps the numeric tones used by cues, Cobblemon elemental types and status codes to ARGB colours.
 * color returns fixed tones directly and hands the type and status tones to type and status, which
 * read the name from the cue's extras.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.CuePayload;
import com.elvatra.immersivebattles.net.Tone;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Colours for tones, elemental types and status conditions.
 */
public final class Palette {

    private Palette() {}

    /**
     * Colours are ARGB with alpha in the top byte; the background is the only one here with less
     * than full alpha.
     */
    public static final int BACKGROUND = 0xD0121620;
    public static final int TEXT = 0xFFFFFFFF;

    /**
     * The colour for a tone; type and status tones take their colour from the cue.
     */
    public static int color(int tone, @Nullable CuePayload cue) {
        return switch (tone) {
            // TYPE and TERA both use the cue's type hue and differ only in the fallback used when
            // there is no cue or the type is unknown; TYPE's fallback equals the default.
            case Tone.TYPE, Tone.TERA ->
                    type(cue == null ? null : cue.extra("type"),
                            tone == Tone.TERA ? 0xFFF2F2FF : 0xFFD8DCE3);
            case Tone.SUPER -> 0xFF4CD964;
            case Tone.RESIST -> 0xFF9A9AA0;
            case Tone.IMMUNE -> 0xFF6B6B70;
            case Tone.CRIT -> 0xFFFFC233;
            // With no cue, status(null) gives the same colour as VOLATILE and as unknown status
            // codes.
            case Tone.STATUS ->
                    status(cue == null ? null : cue.extra("status"));
            case Tone.BOOST_UP -> 0xFFFF8A3D;
            case Tone.BOOST_DOWN -> 0xFF4F9DFF;
            case Tone.HEAL -> 0xFF7EE081;
            case Tone.DAMAGE -> 0xFFFF5E5E;
            case Tone.FAINT -> 0xFFB02A3A;
            case Tone.MEGA -> 0xFFE36BFF;
            case Tone.DYNAMAX -> 0xFFFF2D6F;
            case Tone.ZPOWER -> 0xFFFFD60A;
            case Tone.ABILITY -> 0xFFB39DFF;
            case Tone.ITEM -> 0xFF4FD1C5;
            case Tone.FIELD -> 0xFF6FC3FF;
            case Tone.TURN -> 0xFF5AC8FA;
            case Tone.MISS -> 0xFFAEAEB2;
            case Tone.SWITCH -> 0xFFFF5A4E;
            case Tone.WIN -> 0xFFFFD447;
            case Tone.CAPTION -> 0xFFBFC7D5;
            case Tone.VOLATILE -> 0xFFC9A0FF;
            case Tone.CURE -> 0xFF9BE89B;
            default -> 0xFFD8DCE3;
        };
    }

    /**
     * The hue of an elemental type from Cobblemon's registry, or the fallback when
     * the name is blank or unknown.
     */
    public static int type(@Nullable String name, int fallback) {
        // Null or blank names skip the registry entirely.
        if (name == null || name.isBlank()) return fallback;
        try {
            // The lowercased name is tried first. The retry keeps the rest of the name as given,
            // so "water" is looked up as "water" and, failing that, as "Water".
            ElementalType type = ElementalTypes.get(name.toLowerCase(Locale.ROOT));
            if (type == null) {
                // Retry with the first letter capitalised.
                type = ElementalTypes.get(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
            }
            // Alpha is forced to full and the hue masked to 24 bits, so the result is opaque
            // whatever the top byte of getHue holds.
            return type == null ? fallback : 0xFF000000 | (type.getHue() & 0x00FFFFFF);
        } catch (RuntimeException noRegistry) {
            return fallback;
        }
    }

    public static int status(@Nullable String status) {
        if (status == null) return 0xFFC9A0FF;
        // Codes match exactly and case-sensitively; unknown codes share the null colour.
        return switch (status) {
            case "brn" -> 0xFFFF6B3D;
            case "par" -> 0xFFF8D030;
            case "psn" -> 0xFFB45CD6;
            case "tox" -> 0xFF8A2BE2;
            case "slp" -> 0xFFA8B8D8;
            case "frz", "frostbite", "fsb" -> 0xFF98D8F8;
            case "flinch", "recharge", "nopp" -> 0xFFB0B0B0;
            case "attract" -> 0xFFFF80B0;
            case "confusion" -> 0xFFE58CE0;
            default -> 0xFFC9A0FF;
        };
    }
}
