/*
 * Turns interpreted battle instructions into camera cue packets for everyone watching a battle.
 * prepare classifies each instruction once and creates the battle's State, which also broadcasts
 * an opening INTRO shot. onVisible uses the CueContext frame to find the instruction that is
 * playing, and emits its cue the first time one of its lines becomes visible. gateWait tells the
 * queue how long to delay an instruction so that the current shot's hold, a switch landing, a move
 * animation or a trainer reaction can finish. startsNewShot decides whether a cue merges into the
 * current Shot or replaces it, and every packet goes through send. State for each battle and each
 * instruction lives in synchronized weak maps keyed by the battle and instruction objects.
 */
package com.elvatra.immersivebattles.server;

import com.elvatra.immersivebattles.ImmersiveBattles;
import com.elvatra.immersivebattles.Platform;
import com.elvatra.immersivebattles.ServerConfig;
import com.elvatra.immersivebattles.net.Anchor;
import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;
import com.elvatra.immersivebattles.net.Tone;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.MoveInstruction;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side cue engine: classifies each battle instruction, merges runs of message lines into one
 * shot, and broadcasts {@link CuePayload} packets to battle participants and spectators via
 * {@link Platform}.
 */
public final class BattleCues {

    private BattleCues() {
    }

    /**
     * Sentinel that gateWait returns while the last move's animation future is still pending. It
     * is negative so it never collides with a real wait, since every delay gateWait returns is
     * zero or more milliseconds.
     */
    static final long WAIT_FOR_MOVE = -2;

    /**
     * Bookkeeping for one instruction. info is the classification computed once in prepare. gated
     * is set by markGated once the gate has released the instruction. gateStart is when gating
     * began, with 0 meaning not yet. cued ensures each instruction emits at most once.
     */
    static final class Instr {
        final ActionInfo info;
        boolean gated;
        long gateStart;
        boolean cued;

        Instr(ActionInfo info) {
            this.info = info;
        }
    }

    /**
     * One camera shot. It holds an increasing id, the kind it frames, the owner slot or side it
     * was started for and the slots it focuses. start plus holdMs gives the earliest time gateWait
     * lets the next shot-starting instruction run.
     */
    static final class Shot {
        final int id;
        final CueKind kind;
        final @Nullable String owner;
        final @Nullable String side;
        final List<String> focus;
        final long start;
        final long holdMs;

        Shot(int id, CueKind kind, @Nullable String owner, @Nullable String side, List<String> focus, long start, long holdMs) {
            this.id = id;
            this.kind = kind;
            this.owner = owner;
            this.side = side;
            this.focus = focus;
            this.start = start;
            this.holdMs = holdMs;
        }
    }

    /**
     * State for one battle. seq numbers every packet and shotIds numbers shots. lastMove, mover
     * and pendingTargets remember the last MOVE so its targets' reactions can join one HIT shot.
     * lastCued and lastCueAt record the last emission. viewers caches for 3 s whether any
     * recipient wants cues. reactor holds a fainted Pokémon's actor that is waiting for a reaction
     * shot.
     */
    static final class State {
        int seq;
        int shotIds;
        @Nullable Shot shot;
        @Nullable MoveInstruction lastMove;
        @Nullable String mover;
        List<String> pendingTargets = List.of();
        @Nullable Object lastCued;
        long lastCueAt;
        boolean viewers;
        long viewersCheckedAt;
        @Nullable BattleActor reactor;
    }

    /**
     * Weak keys let finished battles and played instructions be collected without explicit
     * cleanup. The synchronized wrappers guard only the maps; the State and Instr objects inside
     * them are changed without locking.
     */
    private static final Map<PokemonBattle, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<InterpreterInstruction, Instr> INSTRUCTIONS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Identity marker stored in lastCued for captions sent without an instruction frame. It never
     * equals a real instruction, so the == check in captionWithoutContext only matches earlier
     * context-free captions.
     */
    private static final Object NO_CONTEXT = new Object();

    /** Classifies an instruction once and makes sure the battle's state exists. */
    public static void prepare(PokemonBattle battle, InterpreterInstruction instruction) {
        if (!ServerConfig.get().enabled) return;
        try {
            // computeIfAbsent classifies each instruction only once, even if prepare is called
            // again for it; the message passed in may be null.
            INSTRUCTIONS.computeIfAbsent(instruction, unused ->
                    new Instr(ActionClassifier.classify(CueContext.messageOf(instruction))));
            // Creating the state here means the INTRO shot is sent before the first instruction
            // plays, not at its first visible line.
            state(battle);
        } catch (Throwable throwable) {
            ImmersiveBattles.LOGGER.debug("Could not classify {}", instruction, throwable);
        }
    }

    /**
     * Called whenever a battle message or status becomes visible. Emits at the first line of the
     * current instruction.
     */
    public static void onVisible(PokemonBattle battle, boolean message) {
        if (!ServerConfig.get().enabled) return;
        try {
            CueContext.Frame frame = CueContext.current();
            if (frame == null || frame.battle() != battle) {
                // No instruction frame for this battle: only a message is worth a caption.
                if (message) captionWithoutContext(battle);
                return;
            }
            // Non-message updates while the instruction is being invoked never cue on their own.
            if (frame.invoking() && !message) return;
            // A missing entry means prepare never classified this instruction. cued stops a second
            // visible line of the same instruction from emitting again, which is how runs of lines
            // collapse into one cue.
            Instr in = INSTRUCTIONS.get(frame.instruction());
            if (in == null || in.cued) return;
            // Kinds that don't move the camera cue only on message lines, and emit sends those as
            // captions.
            if (!in.info.kind().movesCamera() && !message) return;
            emit(battle, frame.instruction(), in);
        } catch (Throwable throwable) {
            ImmersiveBattles.LOGGER.debug("Cue emission failed", throwable);
        }
    }

    /**
     * Returns how long the queue should wait before the instruction executes. May return
     * {@link #WAIT_FOR_MOVE} while the last move's animation is still running.
     */
    static long gateWait(PokemonBattle battle, InterpreterInstruction instruction) {
        ServerConfig config = ServerConfig.get();
        if (!config.enabled) return 0L;
        Instr in = INSTRUCTIONS.get(instruction);
        // An instruction already released through markGated is never delayed again.
        if (in == null || in.gated) return 0L;
        State st = state(battle);
        // An instruction that would merge into the current shot has nothing to wait for.
        if (!startsNewShot(st, in.info)) return 0L;

        long now = System.currentTimeMillis();
        // Viewer preferences are polled at most every 3 s. For example, after a check at t=10000,
        // a call at t=12500 reuses the cached value and a call at t=13001 checks all recipients
        // again.
        if (now - st.viewersCheckedAt > 3000L) {
            st.viewers = false;
            for (class_3222 player : recipients(battle)) {
                st.viewers |= ViewerPreferences.wants(player.method_5667(), battle);
            }
            st.viewersCheckedAt = now;
        }
        // With nobody wanting cues, the battle plays at normal speed.
        if (!st.viewers) return 0L;
        if (in.gateStart == 0) in.gateStart = now;
        // gateStart caps the total delay for each instruction. If it was first gated at t=5000,
        // any call after t=17000 returns 0 whatever is still pending, and no wait returned below
        // runs past t=17000.
        if (now - in.gateStart > 12_000L) return 0L;
        long left = in.gateStart + 12_000L - now;

        Shot shot = st.shot;
        if (shot == null) return 0L;
        long holdEnd = shot.start + shot.holdMs;
        // The current shot's hold comes first. A shot started at 1000 with holdMs 2500 makes a
        // call at 2000 return 1500.
        if (now < holdEnd) return Math.min(holdEnd - now, left);

        // After a SWITCH shot, polls every 100 ms until the sent-out Pokémon has landed, but never
        // beyond 4.5 s after the shot started.
        if (shot.kind == CueKind.SWITCH && shot.owner != null && now < shot.start + 4_500L
                && !landed(battle, shot.owner)) {
            return 100L;
        }

        // Only a target's line after a MOVE shot waits for the animation future, and only until
        // maxMoveAnimationWaitSeconds after the shot start. A value of 3.5 allows waiting until
        // start+3500.
        if (config.waitForMoveAnimation && shot.kind == CueKind.MOVE && isTargetLine(st, in.info)
                && st.lastMove != null) {
            CompletableFuture<?> future = st.lastMove.getFuture();
            if (future != null && !future.isDone()
                    && now < shot.start + (long) (config.maxMoveAnimationWaitSeconds * 1000f)) {
                return WAIT_FOR_MOVE;
            }
        }
        BattleActor reactor = st.reactor;
        if (reactor != null) {
            // The reactor is cleared before it is used, so one faint gives at most one reaction
            // attempt. A WIN instruction drops it with no reaction shot.
            st.reactor = null;
            if (config.trainerReactions && in.info.kind() != CueKind.WIN) {
                // A successful reaction replaces st.shot, so a repeated call for this instruction
                // meets the reaction's hold window in the check above.
                long hold = startReaction(battle, st, reactor, now);
                if (hold > 0) return Math.min(hold, left);
            }
        }
        return 0L;
    }

    /**
     * Returns true when there is nothing to wait for: no remembered move or shot, no future, a
     * finished future, or the maximum wait since the shot start has passed. Calling it for a
     * battle with no state creates that state and sends the INTRO cue.
     */
    static boolean moveAnimationDone(PokemonBattle battle) {
        State st = state(battle);
        Shot shot = st.shot;
        if (st.lastMove == null || shot == null) return true;
        CompletableFuture<?> future = st.lastMove.getFuture();
        return future == null || future.isDone()
                || System.currentTimeMillis() >= shot.start + (long) (ServerConfig.get().maxMoveAnimationWaitSeconds * 1000f);
    }

    /**
     * Releases the instruction so gateWait returns 0 for it from then on; instructions that were
     * never prepared are ignored.
     */
    static void markGated(InterpreterInstruction instruction) {
        Instr in = INSTRUCTIONS.get(instruction);
        if (in != null) in.gated = true;
    }

    /**
     * Kinds that don't move the camera never start a shot, and with no current shot any camera
     * kind does. FAINT, SWITCH, MOVE, TURN and WIN always cut. HIT and EFFECT merge into a MOVE
     * shot only when they belong to the mover. They merge into the other listed shot kinds only
     * when their owner is already in focus. So after a HIT shot focusing [p2a, p2b], a HIT on p2a
     * merges and a HIT on p1a cuts.
     */
    static boolean startsNewShot(State st, ActionInfo info) {
        CueKind kind = info.kind();
        if (!kind.movesCamera()) return false;
        Shot cur = st.shot;
        if (cur == null) return true;
        return switch (kind) {
            case FAINT, SWITCH, MOVE, TURN, WIN -> true;
            case HIT, EFFECT -> {
                String owner = info.owner();
                if (cur.kind == CueKind.MOVE) yield !Objects.equals(owner, cur.owner);
                yield switch (cur.kind) {
                    case HIT, EFFECT, CANT, FORM, DYNAMAX, FAINT, SWITCH -> owner == null || !cur.focus.contains(owner);
                    default -> true;
                };
            }
            // CANT, FORM and DYNAMAX merge only consecutive lines for the same owner, with FORM
            // and DYNAMAX counted as one family. INTRO and FIELD merge with their own kind, and
            // SIDE merges only with the same side.
            case CANT -> cur.kind != CueKind.CANT
                    || !Objects.equals(cur.owner, info.owner());
            case FORM, DYNAMAX -> (cur.kind != CueKind.FORM && cur.kind != CueKind.DYNAMAX)
                    || !Objects.equals(cur.owner, info.owner());
            case INTRO -> cur.kind != CueKind.INTRO;
            case FIELD -> cur.kind != CueKind.FIELD;
            case SIDE -> cur.kind != CueKind.SIDE
                    || !Objects.equals(cur.side, info.side());
            default -> true;
        };
    }

    /**
     * Matches a HIT or CANT line for one of the last move's targets other than the mover, which is
     * the line that gateWait holds back until the move animation is done.
     */
    private static boolean isTargetLine(State st, ActionInfo info) {
        return (info.kind() == CueKind.HIT || info.kind() == CueKind.CANT)
                && info.owner() != null
                && !info.owner().equals(st.mover)
                && st.pendingTargets.contains(info.owner());
    }

    /**
     * The first HIT, CANT or EFFECT on a target of a running MOVE shot becomes one HIT shot
     * framing every pending target except the mover. With mover p1a and targets [p2a, p1a], a line
     * on p2a gives focus [p2a]. With targets [p2a, p2b] the focus is [p2a, p2b].
     */
    private static Shot newShot(State st, ActionInfo info, long now) {
        ServerConfig c = ServerConfig.get();
        CueKind kind = info.kind();
        List<String> focus;
        if (kind == CueKind.MOVE) {
            focus = info.owner() == null ? List.of() : List.of(info.owner());
        } else if ((kind == CueKind.HIT || kind == CueKind.CANT || kind == CueKind.EFFECT)
                && st.shot != null && st.shot.kind == CueKind.MOVE && info.owner() != null
                && st.pendingTargets.contains(info.owner())) {
            // First reaction to a move: one HIT shot on all of the move's targets.
            Set<String> all = new LinkedHashSet<>(st.pendingTargets);
            all.remove(st.mover);
            all.add(info.owner());
            focus = List.copyOf(all);
            kind = CueKind.HIT;
        } else {
            focus = info.owner() == null ? List.of() : List.of(info.owner());
        }
        // TURN and WIN hold 0 so they never delay the next instruction. Every other nonzero hold
        // except INTRO gets readingSeconds added, so minShotSeconds 1.5 and readingSeconds 1 give
        // holdMs 2500.
        float seconds = switch (kind) {
            case MOVE -> c.minShotSeconds;
            case INTRO -> c.introSeconds;
            case FAINT -> c.faintShotSeconds;
            case SWITCH -> c.switchShotSeconds;
            case FORM -> c.formShotSeconds;
            case DYNAMAX -> c.dynamaxShotSeconds;
            case TURN, WIN -> 0f;
            default -> c.minShotSeconds;
        };
        if (seconds > 0 && kind != CueKind.INTRO) seconds += c.readingSeconds;
        return new Shot(++st.shotIds, kind, info.owner(), info.side(), focus, now, (long) (seconds * 1000f));
    }

    private static void emit(PokemonBattle battle, InterpreterInstruction instruction, Instr in) {
        // Set before anything else, so an exception later in this method still stops a retry for
        // the same instruction.
        in.cued = true;
        State st = state(battle);
        ActionInfo info = in.info;
        long now = System.currentTimeMillis();

        boolean fresh = startsNewShot(st, info);
        if (fresh) {
            st.shot = newShot(st, info, now);
            if (info.kind() == CueKind.MOVE) {
                // lastMove stays null when the MOVE cue comes from another instruction type, which
                // turns off the animation wait in gateWait.
                st.lastMove = instruction instanceof MoveInstruction move ? move : null;
                st.mover = info.owner();
                st.pendingTargets = info.targets();
            } else if (info.kind() != CueKind.HIT && info.kind() != CueKind.CANT && info.kind() != CueKind.EFFECT) {
                st.pendingTargets = List.of();
                st.mover = null;
            }
        }
        if (info.kind() == CueKind.FAINT && info.owner() != null) {
            // Remembers the fainted slot's actor; the next shot-starting gateWait call may turn it
            // into a trainer reaction.
            st.reactor = actorOf(battle, info.owner());
        }
        Shot shot = st.shot;
        // The packet carries the shot's kind rather than the line's own kind, so a target's CANT
        // line that started a shot goes out as HIT. Lines that don't move the camera, or that
        // arrive with no shot, go out as CAPTION.
        CueKind kind = !info.kind().movesCamera() || shot == null ? CueKind.CAPTION : shot.kind;

        // Prefers the Pokémon slot, then the side; with neither, the owner anchor is null.
        Anchor owner = info.owner() != null ? pokemonAnchor(battle, info.owner())
                : (info.side() != null ? Anchor.side(info.side()) : null);
        List<Anchor> focus = shot == null || !info.kind().movesCamera() ? List.of() : focusAnchors(battle, shot, info);
        String extra = info.extra();
        if (info.kind() == CueKind.MOVE && !info.targets().isEmpty()) {
            // MOVE cues append their targets to extra, joined to any existing text by ';', so "x"
            // with targets p2a and p2b becomes "x;targets:p2a,p2b".
            extra += (extra.isEmpty() ? "" : ";") + "targets:" + String.join(",", info.targets());
        }
        CuePayload payload = new CuePayload(
                battle.getBattleId(),
                ++st.seq,
                shot == null ? 0 : shot.id,
                (byte) kind.ordinal(),
                owner,
                focus,
                info.tone(),
                extra,
                shot == null ? 0 : (int) shot.holdMs
        );
        send(battle, payload);
        // Storing the real instruction, not NO_CONTEXT, lets captionWithoutContext send again at
        // the next context-free update.
        st.lastCued = instruction;
        st.lastCueAt = now;
    }

    /** Starts a send-out shot for a switched-in Pokémon outside instruction playback. */
    public static void onSwitchBroadcast(PokemonBattle battle, BattlePokemon pokemon) {
        if (!ServerConfig.get().enabled) return;
        try {
            // Inside an instruction frame for this battle the instruction's own cue handles it.
            CueContext.Frame frame = CueContext.current();
            if (frame != null && frame.battle() == battle) return;

            // Matches by identity and keeps the last matching slot; a Pokémon that isn't active
            // gives no cue.
            String slot = null;
            for (ActiveBattlePokemon active : battle.getActivePokemon()) {
                if (active.getBattlePokemon() == pokemon) slot = active.getPNX();
            }
            if (slot == null) return;
            State st = state(battle);
            long now = System.currentTimeMillis();
            // Already widened on this slot recently: keep the one shot.
            if (st.shot != null && st.shot.kind == CueKind.SWITCH
                    && slot.equals(st.shot.owner) && now - st.lastCueAt < 6_000L) return;
            ServerConfig c = ServerConfig.get();
            // Same hold formula that newShot uses for SWITCH, so switchShotSeconds 2 plus
            // readingSeconds 1 gives 3000 ms.
            long hold = (long) ((c.switchShotSeconds + c.readingSeconds) * 1000f);
            st.shot = new Shot(++st.shotIds, CueKind.SWITCH, slot, null, List.of(slot), now, hold);
            // Clearing the move context stops later lines from being treated as reactions to the
            // earlier move.
            st.pendingTargets = List.of();
            st.mover = null;
            Anchor anchor = pokemonAnchor(battle, slot);
            send(battle, new CuePayload(battle.getBattleId(), ++st.seq, st.shot.id,
                    (byte) CueKind.SWITCH.ordinal(), anchor, List.of(anchor), Tone.SWITCH, "", (int) hold));
            // Refreshing lastCueAt makes the 6-second windows here and in captionWithoutContext
            // count from this send-out.
            st.lastCueAt = now;
        } catch (Throwable throwable) {
            ImmersiveBattles.LOGGER.debug("Send-out cue failed", throwable);
        }
    }

    private static void captionWithoutContext(PokemonBattle battle) {
        State st = state(battle);
        long now = System.currentTimeMillis();
        // A recent switch, form or dynamax shot is still showing: no caption.
        if (st.shot != null && (st.shot.kind == CueKind.SWITCH || st.shot.kind == CueKind.FORM
                || st.shot.kind == CueKind.DYNAMAX) && now - st.lastCueAt < 6_000L) return;
        // Collapse consecutive no-context updates into one caption until the next instruction cue.
        if (st.lastCued == NO_CONTEXT) return;
        st.lastCued = NO_CONTEXT;
        st.lastCueAt = now;
        // The caption carries the current shot id with no anchors and no hold, so it never delays
        // playback.
        send(battle, new CuePayload(battle.getBattleId(), ++st.seq, st.shot == null ? 0 : st.shot.id,
                (byte) CueKind.CAPTION.ordinal(), null, List.of(), Tone.CAPTION, "", 0));
    }

    /**
     * Creates a battle's state on first use. That first call also broadcasts an INTRO shot that
     * frames every trainer entity and active Pokémon. The INTRO is held for introSeconds with no
     * reading time added.
     */
    private static State state(PokemonBattle battle) {
        State existing = STATES.get(battle);
        if (existing != null) return existing;
        State st = new State();
        STATES.put(battle, st);
        long hold = (long) (ServerConfig.get().introSeconds * 1000f);
        st.shot = new Shot(++st.shotIds, CueKind.INTRO, null, null, List.of(), System.currentTimeMillis(), hold);
        send(battle, new CuePayload(battle.getBattleId(), ++st.seq, st.shot.id,
                (byte) CueKind.INTRO.ordinal(), null, actorAnchors(battle, null), Tone.CAPTION, "", (int) hold));
        return st;
    }

    /** Starts a reaction shot on the trainer of a fainted Pokémon; returns the hold window (0 when not applicable). */
    private static long startReaction(PokemonBattle battle, State st, BattleActor actor, long now) {
        // Only a living entity behind the actor that is not a Pokémon can be framed for a
        // reaction.
        if (!(actor instanceof EntityBackedBattleActor<?> backed)) return 0;
        class_1309 trainer = backed.getEntity();
        if (trainer == null || trainer instanceof PokemonEntity || !trainer.method_5805()) return 0;
        // Counts the actor's Pokémon with health left; when none remain, no reaction is started.
        int left = 0;
        for (BattlePokemon pokemon : actor.getPokemonList()) {
            if (pokemon.getHealth() > 0) left++;
        }
        if (left == 0) return 0;
        ServerConfig c = ServerConfig.get();
        long hold = (long) ((c.reactionShotSeconds + c.readingSeconds) * 1000f);
        st.shot = new Shot(++st.shotIds, CueKind.REACTION, null, null, List.of(), now, hold);
        st.pendingTargets = List.of();
        st.mover = null;
        Anchor anchor = Anchor.actor(trainer.method_5628(), trainer.method_5667());
        // The tone is FAINT when exactly one Pokémon is left and CAPTION otherwise, and extra
        // carries the count as "left:N".
        send(battle, new CuePayload(battle.getBattleId(), ++st.seq, st.shot.id,
                (byte) CueKind.REACTION.ordinal(), anchor, List.of(anchor), left == 1 ? Tone.FAINT : Tone.CAPTION,
                "left:" + left, (int) hold));
        st.lastCueAt = now;
        return hold;
    }

    @Nullable
    private static BattleActor actorOf(PokemonBattle battle, String slot) {
        try {
            for (ActiveBattlePokemon active : battle.getActivePokemon()) {
                if (slot.equals(active.getPNX())) return active.getActor();
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    /**
     * True once the slot's Pokémon entity is alive with beam mode 0; a missing entity counts as
     * not landed. An unmatched slot, a missing Pokémon or a failed lookup count as landed, so
     * gateWait never stalls on them.
     */
    private static boolean landed(PokemonBattle battle, String slot) {
        try {
            for (ActiveBattlePokemon active : battle.getActivePokemon()) {
                if (!slot.equals(active.getPNX())) continue;
                BattlePokemon pokemon = active.getBattlePokemon();
                if (pokemon == null) return true;
                PokemonEntity entity = pokemon.getEntity();
                return entity != null && entity.method_5805() && entity.getBeamMode() == 0;
            }
        } catch (RuntimeException ignored) {
        }
        return true; // unknown: never hold a shot on uncertainty
    }

    /**
     * Always returns an anchor so clients still get the slot string. The entity id is -1 when
     * there is no entity, and the UUID is also null when the slot can't be resolved.
     */
    private static Anchor pokemonAnchor(PokemonBattle battle, String slot) {
        try {
            for (ActiveBattlePokemon active : battle.getActivePokemon()) {
                if (slot.equals(active.getPNX())) {
                    BattlePokemon pokemon = active.getBattlePokemon();
                    if (pokemon == null) break;
                    PokemonEntity entity = pokemon.getEntity();
                    return Anchor.pokemon(slot, entity == null ? -1 : entity.method_5628(), pokemon.getUuid());
                }
            }
        } catch (RuntimeException ignored) {
        }
        return Anchor.pokemon(slot, -1, null);
    }

    /**
     * Anchors follow the shot rather than the line. INTRO, TURN and FIELD frame side "all", WIN
     * frames the winners' actors and SIDE frames its side. Every other kind frames each focused
     * slot.
     */
    private static List<Anchor> focusAnchors(PokemonBattle battle, Shot shot, ActionInfo info) {
        List<Anchor> anchors = new ArrayList<>();
        switch (shot.kind) {
            case INTRO, TURN, FIELD -> anchors.add(Anchor.side("all"));
            case WIN -> anchors.addAll(actorAnchors(battle, battle.getWinners()));
            case SIDE -> {
                if (shot.side != null) anchors.add(Anchor.side(shot.side));
            }
            default -> {
                for (String slot : shot.focus) anchors.add(pokemonAnchor(battle, slot));
            }
        }
        return anchors;
    }

    /**
     * Collects trainer entities and active Pokémon for every actor, or only for the listed actors;
     * a null or empty list means all actors. If nothing is found, even after an exception, it
     * falls back to side "all" so the camera always has a target.
     */
    private static List<Anchor> actorAnchors(PokemonBattle battle, @Nullable List<BattleActor> only) {
        List<Anchor> anchors = new ArrayList<>();
        try {
            for (BattleSide side : battle.getSides()) {
                for (BattleActor actor : side.getActors()) {
                    if (only != null && !only.isEmpty() && !only.contains(actor)) continue;
                    if (actor instanceof EntityBackedBattleActor<?> backed) {
                        class_1309 entity = backed.getEntity();
                        if (entity != null && !(entity instanceof PokemonEntity)) {
                            anchors.add(Anchor.actor(entity.method_5628(), entity.method_5667()));
                        }
                    }
                    for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                        if (active.getBattlePokemon() != null) anchors.add(pokemonAnchor(battle, active.getPNX()));
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        if (anchors.isEmpty()) anchors.add(Anchor.side("all"));
        return anchors;
    }

    private static void send(PokemonBattle battle, CuePayload payload) {
        // Every packet reaches the same recipient set that gateWait checks for viewer preferences.
        for (class_3222 player : recipients(battle)) Platform.sendCue(player, payload);
    }

    /**
     * Recipients are the battle's players plus online spectators, without duplicates and in
     * insertion order. The server is reached through the first player, so a battle with no players
     * reaches no spectators. Players for whom Platform.canSendCue is false are dropped.
     */
    private static Set<class_3222> recipients(PokemonBattle battle) {
        Set<class_3222> targets = new LinkedHashSet<>(battle.getPlayers());
        MinecraftServer server = targets.isEmpty() ? null : targets.iterator().next().method_5682();
        if (server != null) {
            for (UUID spectator : battle.getSpectators()) {
                class_3222 player = server.method_3760().method_14602(spectator);
                if (player != null) targets.add(player);
            }
        }
        targets.removeIf(recipient -> !Platform.canSendCue(recipient));
        return targets;
    }
}
