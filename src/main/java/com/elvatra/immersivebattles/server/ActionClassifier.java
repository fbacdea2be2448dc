/*
 * Turns one Showdown battle protocol line into an ActionInfo saying which cue kind, owner slot,
 * targets, tone and extra fields it implies. The message overload flattens the BattleMessage into
 * an id, positional args and the from and spread extras, and looks up a move's elemental type in
 * the Cobblemon move registry. It then hands off to the pure overload, which switches on the id.
 * The move, start, info and field helpers build the record, and info falls back to a field-wide
 * cue whenever no slot could be parsed.
 */
package com.elvatra.immersivebattles.server;

import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.Tone;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * Maps one parsed Showdown {@link BattleMessage} (+ its {@code from}/{@code spread} extras) to an
 * {@link ActionInfo}, or {@link ActionInfo#NONE} for a line that is not an action.
 *
 * <p>The message-free overload {@link #classify(String, List, String, String, String)} works over
 * plain id+args, so the action vocabulary is testable on its own.
 */
public final class ActionClassifier {

    /**
     * Matches a full slot such as p1a or p2b: the letter p, one digit, one lowercase letter.
     */
    private static final Pattern SLOT = Pattern.compile("p\\d[a-z]");
    /**
     * Matches a bare side such as p1 or p2.
     */
    private static final Pattern SIDE = Pattern.compile("p\\d");

    private ActionClassifier() {}

    /** Classify a single line; {@link ActionInfo#NONE} when it's not a renderable action. */
    public static ActionInfo classify(@Nullable BattleMessage msg) {
        if (msg == null) return ActionInfo.NONE;
        // Pipes and surrounding whitespace are stripped so the id matches the switch labels, e.g.
        // |-damage| becomes -damage.
        String id = msg.getId().replace("|", "").trim();
        List<String> args = new ArrayList<>();
        // Collects arguments until the first null, so the first gap ends the list.
        for (int i = 0; msg.argumentAt(i) != null; i++) args.add(msg.argumentAt(i));
        String from = msg.optionalArgument("from");
        // Resolve a move's type here, where the move registry exists; the overload below stays pure.
        String moveType = "move".equals(id) && args.size() > 1 ? moveType(args.get(1)) : null;
        // The spread extra is passed through for move lines, which use it as their target list.
        return classify(id, args, from, msg.optionalArgument("spread"), moveType);
    }

    /**
     * Pure classification of one line. {@code from} is the {@code [from]} extra (null if absent);
     * {@code spread} is a {@code move} line's {@code [spread]} target list; {@code moveType} is a known
     * move's elemental type name (null if unresolved).
     */
    public static ActionInfo classify(String id, List<String> args, @Nullable String from, @Nullable String spread,
                                      @Nullable String moveType) {
        // Most lines name the acting or affected slot first; when that argument is not a slot,
        // owner is null and info() produces a field cue instead.
        String owner = slot(arg(args, 0));
        // A from tag not credited to a move marks the line as indirect; e.g. [from] item:
        // Leftovers turns a heal into an EFFECT cue, while [from] move: Drain Punch keeps it a
        // HIT.
        boolean residual = from != null && !from.isBlank() && !from.toLowerCase(Locale.ROOT).startsWith("move:");

        return switch (id) {
            // --- A move is used, owned by the actor; its type is attached to the extra ---
            case "move" -> move(args, owner, spread, moveType);

            // --- Reaction: a hit, heal, status, or boost landing on a slot ---
            case "-damage" -> info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.DAMAGE, hpExtra(arg(args, 1)), residual);
            case "-heal"   -> info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.HEAL,   hpExtra(arg(args, 1)), residual);
            // Setting HP directly is always residual and always uses the heal tone, whatever the
            // from tag says.
            case "-sethp"  -> info(id, CueKind.EFFECT, owner, Tone.HEAL, hpExtra(arg(args, 1)), true);
            // The status name goes through lower(), so PAR becomes status:par.
            case "-status" -> info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.STATUS, "status:" + lower(arg(args, 1)), residual);
            case "-curestatus" -> info(id, CueKind.EFFECT, owner, Tone.CURE, "status:" + lower(arg(args, 1)), true);
            case "-boost" -> info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.BOOST_UP, "", residual);
            case "-unboost" -> info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.BOOST_DOWN, "", residual);
            // These rewrite stat stages without a single direction, so they all share the BOOST_UP
            // tone as HIT cues.
            case "-setboost", "-clearboost", "-clearnegativeboost", "-invertboost",
                 "-copyboost", "-swapboost" -> info(id, CueKind.HIT, owner, Tone.BOOST_UP, "", residual);
            // This affects every slot, so it has no single owner and becomes a field cue.
            case "-clearallboost" -> field(id, Tone.FIELD);
            case "-supereffective", "-extremelyeffective" -> info(id, CueKind.HIT, owner, Tone.SUPER, "", false);
            case "-resisted", "-mostlyineffective" -> info(id, CueKind.HIT, owner, Tone.RESIST, "", false);
            case "-immune" -> info(id, CueKind.HIT, owner, Tone.IMMUNE, "", false);
            case "-crit" -> info(id, CueKind.HIT, owner, Tone.CRIT, "", false);
            // A miss anchors to the slot that was missed, the second argument, and falls back to
            // the attacker when that argument is not a slot.
            case "-miss" -> {
                String target = slot(arg(args, 1));
                yield info(id, CueKind.HIT, target != null ? target : owner, Tone.MISS, "", false);
            }
            case "-fail", "-block", "-hitcount", "-zbroken" -> info(id, CueKind.HIT, owner, Tone.MISS, "", false);

            // --- CANT: can't move; the second argument names the reason ---
            case "cant" -> info(id, CueKind.CANT, owner, Tone.STATUS, "status:" + lower(arg(args, 1)), false);

            // --- FAINT ---
            case "faint" -> info(id, CueKind.FAINT, owner, Tone.FAINT, "", false);

            // --- SWITCH ---
            case "switch", "drag", "replace" -> info(id, CueKind.SWITCH, owner, Tone.SWITCH, "", false);
            // A position swap is shown as a neutral residual effect rather than a SWITCH cue.
            case "swap" -> info(id, CueKind.EFFECT, owner, Tone.NEUTRAL, "", true);

            // --- FORM: mega/primal/ultra/z-power/tera/forme changes ---
            case "-mega", "-primal", "-burst" -> info(id, CueKind.FORM, owner, Tone.MEGA, "", false);
            case "-zpower" -> info(id, CueKind.FORM, owner, Tone.ZPOWER, "", false);
            case "-terastallize" -> info(id, CueKind.FORM, owner, Tone.TERA, "type:" + lower(arg(args, 1)), false);
            case "detailschange", "-formechange", "-transform" -> info(id, CueKind.FORM, owner, Tone.MEGA, "", false);

            // --- DYNAMAX (or a generic volatile applied to / ended on a slot) ---
            case "-start", "-end" -> start(args, id, owner, residual);

            // --- Ability / item effects ---
            case "-ability", "-endability" -> info(id, CueKind.EFFECT, owner, Tone.ABILITY, "", true);
            case "-item", "-enditem", "bagitem" -> info(id, CueKind.EFFECT, owner, Tone.ITEM, "", true);

            // Slot-owned volatile markers; without a slot they fall back to a field cue.
            case "-activate", "-singleturn", "-singlemove", "-prepare", "-mustrecharge",
                 "-center", "-combine" -> owner != null
                    ? info(id, CueKind.HIT, owner, Tone.VOLATILE, "", residual)
                    : field(id, Tone.FIELD);

            // --- FIELD / SIDE conditions ---
            case "-weather" -> field(id, Tone.FIELD);
            case "-fieldstart", "-fieldend", "-fieldactivate" -> field(id, Tone.FIELD);
            case "-sidestart", "-sideend", "-swapsideconditions" -> {
                // Side conditions take the side prefix from the first argument, accepting either
                // p1 or a full slot such as p1a.
                String side = side(arg(args, 0));
                // With a side, the cue anchors to the whole side with no owner; otherwise it
                // degrades to a field cue.
                yield side != null ? new ActionInfo(id, CueKind.SIDE, null, side, List.of(), Tone.FIELD, "", true) : field(id, Tone.FIELD);
            }

            // --- Turn markers ---
            case "turn" -> new ActionInfo(id, CueKind.TURN, null, null, List.of(), Tone.TURN, "turn:" + arg(args, 0), false);

            // --- Battle end ---
            case "win", "tie" -> new ActionInfo(id, CueKind.WIN, null, null, List.of(), Tone.WIN, "", false);

            // --- `|start|` is the battle's start marker: an intro cue ---
            case "start" -> new ActionInfo(id, CueKind.INTRO, null, null, List.of(), Tone.CAPTION, "", false);

            // --- Anything else naming a slot is a neutral catch-all effect ---
            default -> owner != null ? info(id, CueKind.EFFECT, owner, Tone.NEUTRAL, "", true) : ActionInfo.NONE;
        };
    }

    /** The move line is the owner's action; its targets come from {@code [spread]} and the third argument. */
    private static ActionInfo move(List<String> args, @Nullable String owner, @Nullable String spread, @Nullable String moveType) {
        // Targets are collected in order, spread list first, with no duplicates; parts that are
        // not slots are dropped.
        List<String> targets = new ArrayList<>();
        if (spread != null && !spread.isBlank()) {
            for (String part : spread.split(",")) {
                String s = slot(part.trim());
                if (s != null && !targets.contains(s)) targets.add(s);
            }
        }
        // The third argument is appended last if it is not already listed; e.g. spread p2a,p2b
        // with target p2a gives [p2a, p2b].
        String t = slot(arg(args, 2));
        if (t != null && !targets.contains(t)) targets.add(t);
        // extra: `move:<name>[;type:<moveType>]`, empty when the move name is missing.
        String moveName = arg(args, 1);
        // lower() strips spaces and punctuation, so Stealth Rock becomes move:stealthrock.
        String extra = moveName == null ? "" : "move:" + lower(moveName);
        if (moveType != null) extra += ";type:" + moveType;
        // Unlike info(), a move cue keeps a null owner and never falls back to a field cue; the
        // targets are copied into an unmodifiable list.
        return new ActionInfo("move", CueKind.MOVE, owner, null, List.copyOf(targets), Tone.TYPE, extra, false);
    }

    /** The elemental type of the move {@code name}, lowercased — or {@code null} if it isn't a known move. */
    private static @Nullable String moveType(String name) {
        // Any Throwable from the registry lookup yields null, so a failed type lookup leaves the
        // extra without a type field instead of failing classification.
        try {
            MoveTemplate template = Moves.getByName(lower(name));
            return template == null ? null : template.getElementalType().getName().toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static ActionInfo start(List<String> args, String id, @Nullable String owner, boolean residual) {
        // String.valueOf turns a missing argument into the text null, so the contains checks below
        // never see a null reference.
        String volatileName = String.valueOf(arg(args, 1));
        // Matched case-sensitively anywhere in the name; e.g. -end with a Dynamax volatile gives a
        // DYNAMAX cue with dynamax:end.
        if (volatileName.contains("Dynamax") || volatileName.contains("Gmax")) {
            return info(id, CueKind.DYNAMAX, owner, Tone.DYNAMAX, id.equals("-end") ? "dynamax:end" : "dynamax:start", false);
        }
        return info(id, residual ? CueKind.EFFECT : CueKind.HIT, owner, Tone.VOLATILE, "", residual);
    }

    /** A slot-owned cue, degrading to a whole-field effect if the slot didn't resolve. */
    private static ActionInfo info(String id, CueKind kind, @Nullable String owner, int tone, String extra, boolean residual) {
        // Every slot-owned case goes through here, so an unparsed owner always yields a FIELD cue
        // that keeps the id and tone but drops the kind and extra.
        if (owner == null) return field(id, tone);
        return new ActionInfo(id, kind, owner, null, List.of(), tone, extra, residual);
    }

    private static ActionInfo field(String id, int tone) {
        // Field cues never carry an owner, side, targets or extra, and are always residual.
        return new ActionInfo(id, CueKind.FIELD, null, null, List.of(), tone, "", true);
    }

    // ---------------- helpers ----------------

    /**
     * The HP fraction from a {@code cur/max} (or bare {@code 0}) argument, as {@code hp:<0..1>} extra.
     * {@code ""} when the argument is missing or malformed.
     */
    static String hpExtra(@Nullable String hpArg) {
        if (hpArg == null) return "";
        // Only the first space-separated token is used, so the status in 45/100 par is ignored.
        String portion = hpArg.trim().split(" ")[0];
        try {
            if (portion.contains("/")) {
                String[] parts = portion.split("/");
                float cur = Float.parseFloat(parts[0]);
                float max = Float.parseFloat(parts[1]);
                // Clamped to 0..1; e.g. 45/100 gives hp:0.45, while a zero or negative max gives
                // an empty string.
                return max > 0 ? "hp:" + Math.max(0f, Math.min(1f, cur / max)) : "";
            }
            // A bare 0 maps to hp:0; any other token without a slash yields an empty string.
            if (portion.equals("0")) return "hp:0";
        } catch (NumberFormatException ignored) {
            return "";
        }
        return "";
    }

    /** The {@code pNx} slot of a {@code pNx: Name...} argument, or null. */
    static @Nullable String slot(@Nullable String arg) {
        if (arg == null) return null;
        // Only the text before the first colon is tested, e.g. p2a: Garchomp gives p2a, while p2:
        // Alice gives null.
        String head = arg.split(":")[0].trim();
        return SLOT.matcher(head).matches() ? head : null;
    }

    /** The side prefix (p1/p2) of a {@code pN} or {@code pNx} argument, or null. */
    static @Nullable String side(@Nullable String arg) {
        if (arg == null) return null;
        String head = arg.split(":")[0].trim();
        if (SIDE.matcher(head).matches()) return head;
        // A full slot is cut to its first two characters, e.g. p1a gives p1; this works because
        // both patterns allow only a single digit.
        return SLOT.matcher(head).matches() ? head.substring(0, 2) : null;
    }

    private static @Nullable String arg(List<String> args, int i) {
        // A missing position gives null rather than throwing, and every caller treats null as
        // absent.
        return i < args.size() ? args.get(i) : null;
    }

    private static String lower(@Nullable String s) {
        // Lowercases, drops everything except ASCII letters and digits, and maps null to an empty
        // string.
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
