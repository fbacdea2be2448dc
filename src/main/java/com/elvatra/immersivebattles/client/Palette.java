/*
 * Maps the numeric tones used by cues, Cobblemon elemental types and status codes to ARGB colours.
 * color returns fixed tones directly and hands the type and status tones to type and status, which
 * read the name from the cue's extras.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.CuePayload;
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
            // Tones 1 and 23 both use the cue's type hue and differ only in the fallback used when
            // there is no cue or the type is unknown; tone 1's fallback equals the default.
            case 1, 23 ->
                    type(cue == null ? null : cue.extra("type"),
                            tone == 23 ? 0xFFF2F2FF : 0xFFD8DCE3);
            case 2 -> 0xFF4CD964;
            case 3 -> 0xFF9A9AA0;
            case 4 -> 0xFF6B6B70;
            case 5 -> 0xFFFFC233;
            // With no cue, status(null) gives the same colour as tone 24 and as unknown status
            // codes.
            case 6 ->
                    status(cue == null ? null : cue.extra("status"));
            case 7 -> 0xFFFF8A3D;
            case 8 -> 0xFF4F9DFF;
            case 9 -> 0xFF7EE081;
            case 10 -> 0xFFFF5E5E;
            case 11 -> 0xFFB02A3A;
            case 12 -> 0xFFE36BFF;
            case 13 -> 0xFFFF2D6F;
            case 14 -> 0xFFFFD60A;
            case 15 -> 0xFFB39DFF;
            case 16 -> 0xFF4FD1C5;
            case 17 -> 0xFF6FC3FF;
            case 18 -> 0xFF5AC8FA;
            case 19 -> 0xFFAEAEB2;
            case 20 -> 0xFFFF5A4E;
            case 21 -> 0xFFFFD447;
            case 22 -> 0xFFBFC7D5;
            case 24 -> 0xFFC9A0FF;
            case 25 -> 0xFF9BE89B;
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
