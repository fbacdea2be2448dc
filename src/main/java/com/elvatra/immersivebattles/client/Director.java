/*
 * Turns Cobblemon's client battle state and the server's cue payloads into one camera pose per
 * frame, plus banner lines and a short debug history. Each client tick, tick notices battle start
 * and end, reclassifies the battle kind, refreshes the scene, watches captures, expires shots and
 * schedules decorative close-ups. onCue and onMessages arrive between ticks: cues replace the
 * current shot, and messages become banners coloured by the last cue. pose is called every frame
 * to frame the shot, or the orbit, through CameraRig, glide toward it and add shake and FOV punch;
 * fovOverride and ear read the pose that call cached. Every public entry point catches any
 * Throwable and turns the camera off through the failed flag instead of rethrowing.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.ImmersiveBattles;
import com.elvatra.immersivebattles.net.Anchor;
import com.elvatra.immersivebattles.net.BattleKind;
import com.elvatra.immersivebattles.net.CueKind;
import com.elvatra.immersivebattles.net.CuePayload;
import com.elvatra.immersivebattles.net.Tone;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * The show controller (the singleton {@link #get()}). It follows Cobblemon's
 * client battle and the server's {@code CuePayload}s and turns them into shots
 * for the camera, plus banner lines.
 *
 * <p>{@code ORBIT} (the stage circled slowly) is home, each camera cue from the
 * server is a cut to one {@link Shot.Type}, and decorative close-ups and the
 * capture shot are the only shots the client starts on its own. Preferences are
 * read live from {@link ClientConfig}.
 */
public final class Director {

    /** Furthest the virtual ear sits from the look point. */
    private static final double EAR_RANGE = 6.0;

    /**
     * The one shared instance; all battle, shot and smoothing state below lives in it and persists
     * across battles unless reset or startBattle clears it.
     */
    private static final Director INSTANCE = new Director();
    public static Director get() { return INSTANCE; }

    /**
     * Cleared only by startBattle and updated every unmasked tick; shots and framing read their
     * slots and subjects from it.
     */
    private final Scene scene = new Scene();
    private final Banners banners = new Banners();
    /**
     * Polled in scheduleCloseUps on every tick while idle close-ups are on, even when no close-up
     * can start, and cleared by reset.
     */
    private final QuirkWatcher quirks = new QuirkWatcher();
    private final Random random = new Random();

    @Nullable private ClientBattle battle;
    @Nullable private Shot shot;                 // action shot, or null when orbiting
    /**
     * Recomputed by classify for the first three seconds of a battle; a kind outside the config's
     * kindMask makes active() false and stops the rest of tickInner.
     */
    private BattleKind kind = BattleKind.WILD;
    private long kindSettlesAt;
    /**
     * While false, action shots end as soon as Cobblemon asks for a choice, and message lines go
     * to the caption band in the CAPTION tone instead of the cue's tone.
     */
    private boolean serverDriven;                // true once any server cue has arrived this battle
    /**
     * Holds only POKEMON anchors; other owners, and the battle-wide cue kinds, leave it null so
     * lines go to the caption band.
     */
    @Nullable private Anchor lineOwner;
    /**
     * Set by each cue and kept until the next one or a reset, so every message after a TURN cue is
     * dropped until another cue arrives or the battle ends.
     */
    private boolean muteLines;
    /**
     * The same value onMessages falls back to when no server cue has arrived; reset restores it.
     */
    private int lineTone = Tone.CAPTION;
    @Nullable private CuePayload lineCue;        // the cue the next line belongs to

    /**
     * Degrees; startBattle picks a random start between 35 and 59 on either side, and each
     * orbiting frame adds dt times orbitDegreesPerSecond.
     */
    private double orbitAngle = 30.0;
    /**
     * Zero means no frame has been posed yet, so the first frame's dt is zero.
     */
    private long lastFrame;
    /**
     * nanoTime deadlines: before nextCloseUpAt no random close-up starts, and lastCutAt blocks
     * close-ups for three seconds after any cut.
     */
    private long nextCloseUpAt;
    private long lastCutAt;
    /**
     * Not cleared by reset or startBattle, so the first close-up of a new battle also avoids a
     * slot with the same name as the last one.
     */
    @Nullable private String lastCloseUp; // the slot last closed-up on (avoid repeats)

    // Smoothed camera state.
    @Nullable private class_243 smoothEye;
    /**
     * Null until the first active frame; either being null forces a snap.
     */
    @Nullable private class_243 smoothLook;
    private double smoothFov = 55.0;
    /**
     * When true, the next posed frame jumps straight to the framing and clears this flag; cuts,
     * toggles and inactive frames set it.
     */
    private boolean snap = true;
    @Nullable private CameraPose lastPose;
    /**
     * A shake starts at shakeStart with amplitude shakeAmp and fades to nothing over shakeSeconds;
     * shake() refuses to replace a stronger one still running.
     */
    private long shakeStart;
    private double shakeAmp;
    private double shakeSeconds = 0.45;          // hit impact duration; heavy hits settle slower
    /**
     * The punch lasts one second from punchStart; a strength of zero means no punch.
     */
    private long punchStart;                     // FOV punch after emphasized hits
    private double punchStrength;

    // Hit impact context (from the last move)
    @Nullable private Anchor lastMover;
    /**
     * Set only by MOVE cues carrying a "move" extra, so a HIT cue uses the most recent such move
     * for its power and attacker.
     */
    @Nullable private String lastMoveId;

    // Slot whose Pokémon is being captured, and when the last capture ended.
    @Nullable private String capturingSlot;
    /**
     * Stamped when the capturing slot clears; the capture shot dies 1.5 seconds after it.
     */
    private long captureEndedAt;

    /**
     * Kept until a matching battle starts within three seconds of pendingIntroAt; a later intro
     * cue overwrites it.
     */
    @Nullable private CuePayload pendingIntro;
    private long pendingIntroAt;

    /**
     * Once set, active() stays false until startBattle clears it.
     */
    private boolean failed;
    /**
     * Holds at most 80 timestamped entries for debug(); note drops the oldest first.
     */
    private final ArrayDeque<String> history = new ArrayDeque<>();
    /**
     * nanoTime origin for the seconds printed in history entries.
     */
    private final long epoch = System.nanoTime();

    /** Resolved pose for this frame, or null when no camera takeover should happen. */
    public record CameraPose(class_243 pos, float yaw, float pitch, double fov, class_243 ear) {}

    public Banners banners() { return banners; }

    public Scene scene() { return scene; }

    /**
     * Checks run in a fixed order: kind mask and failure first, then world and camera-entity
     * presence, then the lingering win shot, which must come before the battle check because it
     * only exists while battle is null.
     */
    public boolean active() {
        ClientConfig config = ClientConfig.get();
        if (!kind.in(config.kindMask()) || failed) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        // The camera only takes over when method_1560 returns the same object as field_1724.
        if (mc.method_1560() != mc.field_1724) return false;
        if (lingering()) return true;
        if (battle == null || !scene.valid()) return false;
        // A minimised battle keeps the camera only for the capture shot, and only with
        // captureCamera on.
        return !battle.getMinimised() || (config.captureCamera
                && shot != null && shot.type == Shot.Type.CAPTURE);
    }

    /** Banners show whenever the camera is active. */
    public boolean bannersVisible() {
        return active();
    }

    /** The battle log hides while an action shot is on screen. */
    public boolean hideLog() {
        // Without server cues the log also stays while Cobblemon waits for a choice, because no
        // server shot will move the camera on.
        return ClientConfig.get().hideLogWhileActionsPlay && battle != null
                && (serverDriven || !battle.getMustChoose())
                && shot != null && shot.type.action() && active();
    }

    /**
     * World-anchored overlays (health bar, turn hint, nameplates) hide during
     * shots other than the field and intro shots.
     */
    public boolean hideWorldOverlays() {
        // Also false while orbiting, since shot is null then.
        return shot != null && shot.type != Shot.Type.FIELD && shot.type != Shot.Type.INTRO && active();
    }

    private boolean lingering() {
        // True only between endBattle keeping a WIN shot and lingerUntil passing; tick then ends
        // it early if the player moves.
        return battle == null && lingerUntil > System.nanoTime() && shot != null;
    }

    /**
     * Zero means nothing is lingering; endBattle sets it, and tick and reset clear it.
     */
    private long lingerUntil;
    /**
     * Player position and rotation captured when the battle ended, compared each tick by
     * playerMoved.
     */
    @Nullable private class_243 lingerPos;
    private float lingerYaw, lingerPitch;

    /**
     * Reads Cobblemon's battle state each client tick. Everything is guarded —
     * an error turns the camera off instead of crashing the tick.
     */
    public void tick(class_310 mc) {
        // Runs tickInner under a catch-all so one bad tick disables the camera instead of throwing
        // out of the client tick.
        try {
            tickInner(mc);
        } catch (Throwable t) {
            fail(t);
        }
    }

    private void tickInner(class_310 mc) {
        ClientBattle current = CobblemonClient.INSTANCE.getBattle();
        // Compared by reference; a change straight from one battle to another goes through
        // startBattle, which resets the old state first.
        if (current != battle) {
            if (current == null) endBattle(mc);
            else startBattle(current);
        }
        long now = System.nanoTime();
        // A parked health line plays after a short wait if no cue flushes it first.
        if (pendingHealthLine != null && now - pendingHealthAt > 300_000_000L) {
            flushHealthLine();
        }
        if (battle == null) {
            // The lingering victory shot ends when it times out or the player moves.
            if (lingerUntil > 0L && (now > lingerUntil || playerMoved(mc.field_1724))) {
                lingerUntil = 0L;
                reset();
            }
            return;
        }
        // Reclassify for the first seconds of the battle while its state settles.
        if (now < kindSettlesAt) kind = classify(battle);
        // When the kind is masked, scene, capture and lifetime updates stop, so the current shot
        // is frozen rather than ended.
        if (!kind.in(ClientConfig.get().kindMask())) return;
        scene.update(battle);
        updateCapture(now);
        updateLifetime(now);
        scheduleCloseUps(now);
    }

    /**
     * reset runs before battle is assigned; since Cobblemon already reports a battle, reset leaves
     * the field alone and it is overwritten just below.
     */
    private void startBattle(ClientBattle b) {
        reset();
        scene.clear();
        kind = classify(b);
        kindSettlesAt = System.nanoTime() + 3_000_000_000L;
        failed = false;
        battle = b;
        // For example, true and nextInt returning 10 gives +45 degrees; the start is always 35 to
        // 59 on one side or the other.
        orbitAngle = (random.nextBoolean() ? 1 : -1) * (35 + random.nextInt(25));
        long now = System.nanoTime();
        // The first random close-up waits at least four seconds from the start of the battle.
        nextCloseUpAt = now + 4L * 1_000_000_000L;
        lastCutAt = now;
        scene.update(b);
        // An intro cue that arrived before the battle plays now, if it is for THIS battle.
        if (pendingIntro != null && pendingIntro.battleId().equals(b.getBattleId())
                && now - pendingIntroAt < 3_000_000_000L) {
            CuePayload intro = pendingIntro;
            // Cleared before replaying so the intro plays once; onCue will not restart the battle
            // because battle already equals the current one.
            pendingIntro = null;
            onCue(intro);
        }
    }

    /**
     * Clears battle and the capture before deciding whether the last shot lingers.
     */
    private void endBattle(class_310 mc) {
        battle = null;
        capturingSlot = null;
        // With the victory shot on, a win shot lingers on after the battle ends.
        if (ClientConfig.get().victoryShot && shot != null && shot.type == Shot.Type.WIN
                && mc.field_1724 != null) {
            // For example, a victorySeconds of 4.0 keeps the win shot for 4,000,000,000 ns unless
            // the player moves first.
            lingerUntil = System.nanoTime() + (long) (ClientConfig.get().victorySeconds * 1e9);
            lingerPos = mc.field_1724.method_19538();
            lingerYaw = mc.field_1724.method_36454();
            lingerPitch = mc.field_1724.method_36455();
        } else {
            reset();
        }
    }

    /**
     * Walking, jumping or looking away from the post-battle arena ends the
     * lingering shot early.
     */
    private boolean playerMoved(@Nullable class_746 player) {
        // A missing player or linger position counts as movement, so the linger ends.
        if (player == null || lingerPos == null) return true;
        // Any position change past 0.01 by method_1025, or more than two degrees of yaw or pitch,
        // ends the linger.
        if (player.method_19538().method_1025(lingerPos) > 0.01) return true;
        if (Math.abs(player.method_36454() - lingerYaw) > 2.0f
                || Math.abs(player.method_36455() - lingerPitch) > 2.0f) return true;
        class_310 mc = class_310.method_1551();
        // Holding any of these five key bindings also ends it, even before the player actually
        // moves.
        return mc.field_1690.field_1894.method_1434() || mc.field_1690.field_1881.method_1434()
                || mc.field_1690.field_1913.method_1434() || mc.field_1690.field_1849.method_1434()
                || mc.field_1690.field_1903.method_1434();
    }

    /** Clears shot, line, banner and capture state. */
    public void reset() {
        // Leaves kind, scene, orbit angle, shake, smoothing, the pending intro and the failed flag
        // untouched; only startBattle clears failed.
        shot = null;
        serverShotId = -1;
        serverDriven = false;
        lineOwner = null;
        lineTone = Tone.CAPTION;
        lineCue = null;
        muteLines = false;
        pendingHealthLine = null;
        capturingSlot = null;
        lingerUntil = 0L;
        snap = true;
        lastPose = null;
        banners.clear();
        quirks.clear();
        ModelBounds.clear();
        // Keeps the battle reference when Cobblemon still has a battle, so a reset mid-battle does
        // not look like a battle change next tick.
        if (CobblemonClient.INSTANCE.getBattle() == null) battle = null;
    }

    // ------------------------------------------------------------------ capture

    /**
     * Watches the active slots for a ball capturing their Pokémon: the start of
     * a capture cuts to the capture shot, the end is stamped for its lifetime.
     */
    private void updateCapture(long now) {
        // If several slots are capturing, the last one in slot order wins.
        String capturing = null;
        for (Scene.Slot slot : scene.slots()) {
            // Catches runtime errors from reading a slot's ball during teardown and treats that
            // slot as not capturing.
            try {
                if (slot.active != null && slot.active.getBallCapturing() != null) {
                    capturing = slot.pnx;
                }
            } catch (RuntimeException ignored) {
                // A half-torn-down battle; the next tick settles it.
            }
        }
        // Acts only on transitions: a capture starting while none was tracked, or ending while one
        // was.
        if (capturing != null && capturingSlot == null) {
            capturingSlot = capturing;
            if (ClientConfig.get().captureCamera) {
                Scene.Slot slot = scene.slot(capturing);
                // Hold 0 and a 30 second cap; a slot that cannot be found frames the whole field
                // through anchorFor.
                shot = new Shot(Shot.Type.CAPTURE, List.of(anchorFor(slot)), null, List.of(),
                        0L, 30_000L, -1, sign());
                cut();
            }
        } else if (capturing == null && capturingSlot != null) {
            capturingSlot = null;
            captureEndedAt = now;
        }
    }

    // ------------------------------------------------------------------ shots

    /** A shot ends when its time is up, or when Cobblemon cannot keep feeding it. */
    private void updateLifetime(long now) {
        // Runs each tick while a shot is up; any of the three tests can end it.
        if (shot == null || battle == null) return;
        long elapsed = shot.elapsedMs();
        // maxMs is the hard cap set when the shot was built.
        boolean dead = elapsed > shot.maxMs;
        // The capture shot holds a moment past the end of the capture.
        if (shot.type == Shot.Type.CAPTURE && capturingSlot == null
                && now - captureEndedAt > 1_500_000_000L) {
            dead = true;
        }
        // Without the server an action shot ends once Cobblemon asks for a choice.
        if (!serverDriven && battle.getMustChoose() && shot.type.action()
                && shot.type != Shot.Type.WIN && elapsed > shot.holdMs + 400L) {
            dead = true;
        }
        if (dead) toOrbit();
    }

    /**
     * Starts a decorative close-up when the camera is orbiting, preferring an observed animation
     * quirk over a random pick on a timer.
     */
    private void scheduleCloseUps(long now) {
        ClientConfig config = ClientConfig.get();
        // An observed animation quirk jumps the queue. Polled every tick, even
        // when no close-up can start.
        PokemonEntity quirk = config.idleAnimationCloseUps ? quirks.poll(scene.slots()) : null;
        if (shot != null || battle == null) return;
        // No close-up within three seconds of a cut.
        if (now - lastCutAt < 3_000_000_000L) return;
        Scene.Slot target = null;
        // A quirk overrides the timer but still respects the three-second gap after a cut; if no
        // slot holds the quirk entity, nothing starts and the timer is unchanged.
        if (quirk != null) {
            for (Scene.Slot slot : scene.slots()) {
                if (slot.entity == quirk) target = slot;
            }
        } else if (now < nextCloseUpAt) {
            return;
        } else {
            // Candidates need both an active battle Pokémon and a world entity, and skip the last
            // close-up's slot.
            List<Scene.Slot> candidates = new ArrayList<>();
            for (Scene.Slot slot : scene.slots()) {
                if (slot.active == null || slot.entity == null) continue;
                if (slot.pnx.equals(lastCloseUp)) continue;
                candidates.add(slot);
            }
            if (candidates.isEmpty()) {
                // Only the last close-up's slot is left: allow a repeat.
                for (Scene.Slot slot : scene.slots()) {
                    if (slot.active != null && slot.entity != null) candidates.add(slot);
                }
            }
            if (candidates.isEmpty()) {
                // Nothing placed yet: check again soon.
                nextCloseUpAt = now + 2_000_000_000L;
                return;
            }
            target = candidates.get(random.nextInt(candidates.size()));
        }
        if (target == null) return;
        lastCloseUp = target.pnx;
        // closeUpSeconds becomes the cap in ms, e.g. 2.5 gives 2500; the hold is zero.
        shot = new Shot(Shot.Type.CLOSEUP, List.of(anchorFor(target)), null, List.of(),
                0L, (long) (config.closeUpSeconds * 1000.0f), -1, sign());
        cut();
    }

    /** Back to the resting pose, turned a fresh direction; the gap before the next decorative close-up is random. */
    private void toOrbit() {
        if (shot != null && !shot.type.action()) {
            orbitAngle += (random.nextBoolean() ? 1 : -1) * (100 + random.nextInt(60));
        }
        shot = null;
        cut();
        ClientConfig config = ClientConfig.get();
        // For example, a minimum of 8, a maximum of 14 and a random draw of 0.5 schedule the next
        // close-up 11 seconds out.
        double wait = config.closeUpMinSeconds + random.nextDouble()
                * (config.closeUpMaxSeconds - config.closeUpMinSeconds);
        nextCloseUpAt = System.nanoTime() + (long) (wait * 1_000_000_000L);
    }

    /** A cut snaps the camera instead of gliding. */
    private void cut() {
        snap = true;
        lastCutAt = System.nanoTime();
        // The framing report: the deepest any overflow reached during the shot
        // that just ended, and which tiers fell back.
        String fallbacks = CameraRig.fallbackReport();
        // Writes a report only if some overflow was sampled or a fallback happened.
        if (worstOverflow > Double.NEGATIVE_INFINITY || !fallbacks.isEmpty()) {
            note(String.format(Locale.ROOT, "  framing %s worst %+.2f%s",
                    framedType, worstOverflow, fallbacks));
        }
        worstOverflow = Double.NEGATIVE_INFINITY;
        // Names the incoming shot, so the next report describes it.
        framedType = shot == null ? "ORBIT" : shot.type.name();
        note(shot == null ? "orbit"
                : "shot " + shot.type + " focus=" + describe(shot.focus) + " hold=" + shot.holdMs);
    }

    /**
     * Timestamps are seconds since epoch formatted in the default locale; the deque is trimmed to
     * 80 entries.
     */
    private void note(String entry) {
        history.addLast(String.format("%7.2f %s", (System.nanoTime() - epoch) / 1e9, entry));
        while (history.size() > 80) history.removeFirst();
    }

    /**
     * ACTOR anchors print as their entity id; all others print their slot name.
     */
    private static String describe(List<Anchor> anchors) {
        List<String> out = new ArrayList<>();
        for (Anchor anchor : anchors) {
            out.add(anchor.type() == Anchor.ACTOR ? "actor#" + anchor.entityId() : anchor.slot());
        }
        return out.toString();
    }

    /** State summary for bug reports. */
    public String debug() {
        StringBuilder out = new StringBuilder();
        out.append("active=").append(active()).append(" kind=").append(kind)
           .append(" battle=").append(battle != null)
           .append(" serverDriven=").append(serverDriven)
           .append(" shot=").append(shot == null ? "orbit" : shot.type)
           .append(" hideLog=").append(hideLog())
           .append(" banners=").append(banners.live().size())
           .append(" failed=").append(failed).append('\n');
        CameraPose pose = lastPose;
        if (pose != null) {
            out.append(String.format("pose %.2f %.2f %.2f yaw=%.1f pitch=%.1f fov=%.1f%n",
                    pose.pos().field_1352, pose.pos().field_1351, pose.pos().field_1350,
                    pose.yaw(), pose.pitch(), pose.fov()));
        }
        out.append(String.format(Locale.ROOT,
                "framing now %s worst %+.2f%n", framedType, worstOverflow));
        out.append(ModelBounds.debug());
        for (String entry : history) out.append(entry).append('\n');
        return out.toString();
    }

    // ------------------------------------------------------------------ cues +lines

    private int sign() { return random.nextBoolean() ? 1 : -1; }

    /**
     * A missing slot falls back to the whole "all" side; a slot without an entity gets id -1, and
     * one without a Pokémon gets a null uuid.
     */
    private static Anchor anchorFor(@Nullable Scene.Slot slot) {
        if (slot == null) return Anchor.side("all");
        UUID uuid = slot.pokemon == null ? null : slot.pokemon.getUuid();
        return Anchor.pokemon(slot.pnx, slot.entity == null ? -1 : slot.entity.method_5628(), uuid);
    }

    /** The health-change line waiting for its state to land (see the tick note). */
    @Nullable private Runnable pendingHealthLine;
    private long pendingHealthAt;

    /**
     * Same catch-all as tick: any error disables the camera instead of reaching the network
     * handler.
     */
    public void onCue(CuePayload cue) {
        try {
            onCueInner(cue);
        } catch (Throwable t) {
            fail(t);
        }
    }

    private void onCueInner(CuePayload cue) {
        ClientBattle current = CobblemonClient.INSTANCE.getBattle();
        // Cues for no battle or another battle are dropped, except intros, which are held for
        // startBattle.
        if (current == null || !current.getBattleId().equals(cue.battleId())) {
            // Arrived before its battle: keep an intro cue for when the battle appears.
            if (cue.cueKind() == CueKind.INTRO) {
                pendingIntro = cue;
                pendingIntroAt = System.nanoTime();
            }
            return;
        }
        // A cue can reach the client before the tick has seen the new battle, so the battle is
        // started here.
        if (current != battle) startBattle(current);
        // Flushed before the fields below change, so the parked line keeps its own owner and shot.
        flushHealthLine(); // the previous cue's numbers have landed by now
        serverDriven = true;
        CueKind kind = cue.cueKind();
        note("cue " + kind + " #" + cue.shotId()
                + " owner=" + (cue.owner() == null ? "-" : cue.owner().slot())
                + " focus=" + describe(cue.focus())
                + " " + cue.extra());
        lineOwner = cue.owner() != null && cue.owner().type() == Anchor.POKEMON ? cue.owner() : null;
        // Battle-wide stages have no speaker: their lines go to the caption band.
        if (kind == CueKind.TURN || kind == CueKind.INTRO
                || kind == CueKind.FIELD || kind == CueKind.WIN) {
            lineOwner = null;
        }
        lineTone = cue.tone();
        lineCue = cue;
        // Lines during a turn cue get no banners.
        muteLines = kind == CueKind.TURN;
        // Remember the move for the hit impact.
        if (kind == CueKind.MOVE && cue.extra("move") != null) {
            lastMover = cue.owner();
            lastMoveId = cue.extra("move");
        }
        // Only camera cues with a new shot id cut.
        if (kind.movesCamera() && cue.shotId() != serverShotId) {
            serverShotId = cue.shotId();
            startServerShot(cue);
            // Told after the new shot exists, so banners can react to the id change.
            banners.onShotChanged(serverShotId);
            // Trainers react with a banner line.
            if (kind == CueKind.REACTION) reactionBanner(cue);
        }
        // The server's exact HP ratio rides the cue.
        String hp = cue.extra("hp");
        // Only cues owned by a Pokémon anchor carry health lines, since battle-wide kinds have
        // already cleared lineOwner.
        if (hp != null && lineOwner != null && ClientConfig.get().healthLines) {
            queueHealthLine(lineOwner, hp);
        }
    }

    /**
     * -1 means no server shot yet; reset returns it here so the next camera cue always cuts.
     */
    private int serverShotId = -1;

    /** Turns a camera cue into a shot; a cue without a shot type returns to orbit. */
    private void startServerShot(CuePayload cue) {
        // Kinds without a shot type, and INTRO when the flyover is off, send the camera back to
        // orbit.
        Shot.Type type = switch (cue.cueKind()) {
            case INTRO -> ClientConfig.get().introFlyover ? Shot.Type.INTRO : null;
            case MOVE -> Shot.Type.MOVE;
            case HIT -> Shot.Type.HIT;
            case EFFECT -> Shot.Type.EFFECT;
            case CANT -> Shot.Type.CANT;
            case FAINT -> Shot.Type.FAINT;
            case SWITCH -> Shot.Type.SWITCH;
            case FORM -> Shot.Type.FORM;
            case DYNAMAX -> Shot.Type.DYNAMAX;
            case FIELD -> Shot.Type.FIELD;
            case SIDE -> Shot.Type.SIDE;
            case WIN -> Shot.Type.WIN;
            case REACTION -> Shot.Type.REACTION;
            default -> null;
        };
        if (type == null) { toOrbit(); return; }
        String raw = cue.extra("targets");
        // A "targets" extra of "a,b" becomes [a, b]; parts are not trimmed.
        List<String> targets = raw == null || raw.isBlank() ? List.of() : Arrays.asList(raw.split(","));
        long hold = cue.holdMs();
        // The default cap is hold plus 3.5 s but never under 5 s: a 1000 ms hold gives 5000, a
        // 2000 ms hold gives 5500.
        long max = switch (type) {
            case MOVE -> 9_000L;
            case INTRO -> hold + 600L;
            case FORM, DYNAMAX -> 25_000L;
            case WIN -> 120_000L;
            case SWITCH -> 7_000L;
            default -> Math.max(hold + 3_500L, 5_000L);
        };
        shot = new Shot(type, cue.focus(), cue.owner(), targets, hold, max, cue.shotId(), sign());
        cut();
        // The impact fires when the move lands.
        if (type == Shot.Type.HIT) impact(cue);
    }

    /**
     * Parks a health-change line built from the cue's exact HP ratio against the
     * Pokémon's current one; it plays on the next cue or after a short wait.
     */
    private void queueHealthLine(Anchor owner, String hpValue) {
        Scene.Slot slot = scene.slot(owner.slot());
        ClientBattlePokemon pokemon = slot == null ? null : slot.pokemon;
        if (pokemon == null) return;
        float after;
        try {
            after = Float.parseFloat(hpValue);
        } catch (NumberFormatException e) {
            return;
        }
        float before = ratio(pokemon);
        // For example, a ratio of 0.80 now and 0.45 from the cue gives 35, a loss; 0.80 to 0.90
        // gives -10, a restore of 10.
        int change = Math.round((before - after) * 100f);
        if (change == 0) return;
        // The name is copied now so the line keeps it even if the slot changes before it plays.
        class_2561 name = pokemon.getDisplayName().method_27661();
        int shotId = serverShotId;
        pendingHealthLine = () -> {
            if (change > 0) {
                banners.add(owner, class_2561.method_43469("cobblemon_immersive_battles.banner.lost_health",
                        name, change), Palette.color(Tone.DAMAGE, null), shotId);
                // Losses of 30 points or more add a small shake of 0.08 times the configured
                // strength for 0.45 s.
                if (ClientConfig.get().cameraShake && change >= 30) {
                    shake(0.08 * ClientConfig.get().shakeStrength, 0.45);
                }
            } else {
                banners.add(owner, class_2561.method_43469("cobblemon_immersive_battles.banner.restored_health",
                        name, -change), Palette.color(Tone.HEAL, null), shotId);
            }
        };
        pendingHealthAt = System.nanoTime();
    }

    /** Plays a parked health line now, if one waits. */
    private void flushHealthLine() {
        // Cleared before running so the line can never play twice.
        Runnable line = pendingHealthLine;
        pendingHealthLine = null;
        if (line != null) line.run();
    }

    /**
     * Reads HP as a 0 to 1 ratio: flat values, and any value above 1, are divided by max HP, e.g.
     * 30 of 60 gives 0.5, while an unflagged 0.5 stays 0.5.
     */
    private static float ratio(ClientBattlePokemon pokemon) {
        float hp = pokemon.getHpValue();
        float max = pokemon.getMaxHp();
        return max > 0 && (pokemon.isHpFlat() || hp > 1.0001f) ? hp / max : hp;
    }

    /** Turns battle messages into banner lines, word for word. */
    public void onMessages(List<class_2561> messages) {
        try {
            if (battle == null || !ClientConfig.get().enabled) return;
            for (class_2561 message : messages) {
                String line = message.getString();
                if (line.isBlank() || muteLines) continue;
                // Before any server cue, every line goes to the caption band in the CAPTION tone.
                Anchor owner = serverDriven ? lineOwner : null;
                banners.add(owner, class_2561.method_43470(line),
                        Palette.color(serverDriven ? lineTone : Tone.CAPTION, lineCue),
                        serverShotId);
                note("line [" + (owner == null ? "caption" : owner.slot()) + "] " + line);
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    // ----- hit impact: base power and attacker size scale the shake; emphasized
    // hits add an FOV punch

    private void impact(CuePayload cue) {
        ClientConfig config = ClientConfig.get();
        double power = movePower(lastMoveId);
        if (power <= 0.0) return; // status moves: no impact
        // A high-power move from a big model shakes harder.
        double size = 1.0;
        Scene.Slot slot = lastMover == null ? null : scene.slot(lastMover.slot());
        Scene.Subject attacker = slot == null ? null : scene.subject(slot, 1.0f);
        // Size is the larger of the model's view height and half its view width; it stays 1.0 when
        // the attacker cannot be found.
        if (attacker != null) size = Math.max(attacker.viewHeight(), attacker.viewWidth() * 0.5);
        // SUPER and CRIT tones mark the hits that get the stronger shake and the FOV punch.
        boolean emphasized = cue.tone() == Tone.SUPER || cue.tone() == Tone.CRIT;
        double amplitude = 0.05 * CamMath.clamp(power / 80.0, 0.4, 1.8)
                * CamMath.clamp(size / 1.5, 0.5, 2.5)
                * (emphasized ? 1.5 : 1.0);
        amplitude = Math.min(0.35, amplitude) * config.shakeStrength;
        if (config.cameraShake && amplitude > 0.005) {
            // Duration grows with amplitude: 0.05 shakes for 0.38 s, and the longest is 0.7 s.
            shake(amplitude, 0.3 + Math.min(0.4, amplitude * 1.6));
        }
        note(String.format(Locale.ROOT, "impact %s power=%.0f size=%.1f shake=%.3f%s",
                lastMoveId, power, size, amplitude, emphasized && config.impactPunch ? " punch" : ""));
        if (emphasized && config.impactPunch) {
            punchStart = System.nanoTime();
            // For example, a CRIT with power 120 gives 0.20 × 1.25 = 0.25, so the FOV narrows by
            // up to a quarter.
            punchStrength = (cue.tone() == Tone.CRIT ? 0.20 : 0.16)
                    * CamMath.clamp(power / 80.0, 0.75, 1.25);
            // Held lines must not slide out from under the punch zoom.
            banners.holdLines(punchStart + 280_000_000L);
        }
    }

    /**
     * Unknown ids, failed lookups and moves without power count as 60; status moves return 0, so
     * they cause no impact.
     */
    private static double movePower(@Nullable String id) {
        if (id == null) return 60.0;
        try {
            MoveTemplate move = Moves.getByName(id);
            if (move == null) return 60.0;
            if ("status".equals(move.getDamageCategory().getName())) return 0.0;
            return move.getPower() > 0.0 ? move.getPower() : 60.0;
        } catch (RuntimeException e) {
            return 60.0;
        }
    }

    /** A trainer's reaction line, keyed off how many Pokémon they have left. */
    private void reactionBanner(CuePayload cue) {
        Anchor trainer = cue.owner();
        class_310 mc = class_310.method_1551();
        if (trainer == null || mc.field_1687 == null) return;
        class_1297 entity = mc.field_1687.method_8469(trainer.entityId());
        if (entity == null) return;
        int left;
        try {
            // A missing extra becomes the text "null", which fails to parse and drops the line.
            left = Integer.parseInt(String.valueOf(cue.extra("left")));
        } catch (NumberFormatException e) {
            return;
        }
        // Picks the "last" or "left" key, with a ".you" suffix when the trainer is the local
        // player.
        String key = "cobblemon_immersive_battles.reaction." + (left == 1 ? "last" : "left")
                + (entity == mc.field_1724 ? ".you" : "");
        class_2561 line = class_2561.method_43469(key, entity.method_5476(), left);
        banners.add(trainer, line, Palette.color(cue.tone(), cue), serverShotId);
        note("line [trainer] " + line.getString());
    }

    /**
     * Starts a shake. A new shake never cancels a stronger one in progress.
     */
    private void shake(double amplitude, double seconds) {
        long now = System.nanoTime();
        double elapsed = (now - shakeStart) / 1e9;
        if (elapsed < shakeSeconds) {
            // The comparison uses a linear fade, while poseInner applies the fade squared.
            double current = shakeAmp * (1.0 - elapsed / shakeSeconds);
            if (current > amplitude) return;
        }
        shakeStart = now;
        shakeAmp = amplitude;
        shakeSeconds = seconds;
    }

    // ------------------------------------------------------------------ camera pose

    /** The pose for this frame, or null to leave the camera to the player. */
    @Nullable
    public CameraPose pose(float tickDelta) {
        try {
            lastPose = poseInner(tickDelta);
        } catch (Throwable t) {
            fail(t);
            lastPose = null;
        }
        return lastPose;
    }

    /** Zoom for this frame (-1 = unchanged). */
    public double fovOverride() {
        // Uses last frame's pose and only while active, so a stale pose never applies after
        // takeover ends.
        CameraPose pose = lastPose;
        return pose != null && active() ? pose.fov() : -1.0;
    }

    /** The virtual ear while the camera is active. */
    @Nullable
    public class_243 ear() {
        CameraPose pose = lastPose;
        return pose != null && active() ? pose.ear() : null;
    }

    @Nullable
    private CameraPose poseInner(float tickDelta) {
        long now = System.nanoTime();
        // dt is capped at 0.1 s so a stall does not make the glide or the orbit jump.
        double dt = lastFrame == 0L ? 0.0 : CamMath.clamp((now - lastFrame) / 1e9, 0.0, 0.1);
        lastFrame = now;
        // An inactive frame arms a snap so the next takeover starts exactly on its framing.
        if (!active()) { snap = true; return null; }
        // An action shot that cannot be framed falls back to the orbit for this frame without
        // ending the shot.
        CameraRig.Framing framing = shot == null ? null : CameraRig.action(scene, shot, tickDelta);
        if (framing == null) {
            // The orbit only turns on frames spent orbiting.
            orbitAngle += dt * ClientConfig.get().orbitDegreesPerSecond;
            if (!scene.valid()) return null;
            framing = CameraRig.orbit(scene, orbitAngle, tickDelta);
        }
        CameraRig.Resolved resolved = CameraRig.resolve(framing);
        class_243 eye = resolved.eye();
        class_243 look = resolved.look();

        // A cut, or missing smoothing state, jumps straight to the framing this frame.
        if (snap || smoothEye == null || smoothLook == null) {
            smoothEye = eye;
            smoothLook = look;
            smoothFov = resolved.fov();
            snap = false;
        } else {
            // Eye, look point and FOV glide toward the framing.
            smoothEye = smoothEye.method_35590(eye, CamMath.approach(dt, framing.speed()));
            smoothLook = smoothLook.method_35590(look, CamMath.approach(dt, framing.speed() * 1.4));
            smoothFov = CamMath.lerp(smoothFov, resolved.fov(), CamMath.approach(dt, 4.0));
        }

        class_243 pos = smoothEye;
        // Impact shake: a decaying, out-of-phase three-axis wobble. It is added to
        // the EYE only — the look point stays exact.
        double shakeT = (now - shakeStart) / 1e9;
        if (shakeAmp > 0.0 && shakeT < shakeSeconds) {
            double fade = 1.0 - shakeT / shakeSeconds;
            // Squaring the fade makes the wobble die off quickly, e.g. half way through it is at a
            // quarter of its amplitude.
            double amp = shakeAmp * fade * fade;
            pos = pos.method_1031(
                    Math.sin(shakeT * 71.0) * amp,
                    Math.sin(shakeT * 53.0 + 1.3) * amp * 0.7,
                    Math.cos(shakeT * 61.0) * amp);
        }
        // The shaken eye is settled against the look point with the framing's minKeep before yaw
        // and pitch are derived.
        pos = CameraRig.settle(smoothLook, pos, resolved.minKeep());
        class_243 d = smoothLook.method_1020(pos);
        float yaw = (float) CamMath.yaw(d.field_1352, d.field_1350);
        float pitch = (float) CamMath.pitch(d.field_1352, d.field_1351, d.field_1350);

        class_310 mc = class_310.method_1551();
        // With cinematicFov off, the player's own FOV option is used and only the punch changes
        // it.
        double fov = ClientConfig.get().cinematicFov ? smoothFov
                : mc.field_1690.method_41808().method_41753();
        // FOV punch: a quick linear attack, then an exponential decay, multiplied
        // on top of the glide.
        double punchT = (now - punchStart) / 1e9;
        if (punchStrength > 0.0 && punchT < 1.0) {
            // The punch peaks at 70 ms; at 0.29 s the envelope is about 0.37, so a 0.2 punch
            // narrows the FOV by about 7 %.
            double envelope = punchT < 0.07 ? punchT / 0.07 : Math.exp(-(punchT - 0.07) / 0.22);
            fov *= 1.0 - punchStrength * envelope;
        }
        // Framing evidence, sampled against the rendered state once a cut has
        // had time to settle.
        if (now - lastCutAt > 600_000_000L) {
            worstOverflow = Math.max(worstOverflow,
                    CameraRig.overflow(framing, pos, smoothLook, fov));
        }
        // The virtual ear: the camera itself, or the point EAR_RANGE from the
        // look point toward it when the camera is further away.
        class_243 aim = pos.method_1020(smoothLook);
        double reach = aim.method_1033();
        // For example, a camera 10 blocks back puts the ear 6 blocks from the look point along the
        // same line.
        class_243 ear = reach <= EAR_RANGE ? pos : smoothLook.method_1019(aim.method_1021(EAR_RANGE / reach));
        return new CameraPose(pos, yaw, pitch, fov, ear);
    }

    /**
     * Negative infinity means no sample yet; cut resets it after writing the report.
     */
    private double worstOverflow = Double.NEGATIVE_INFINITY;
    private String framedType = "ORBIT";

    /** Head point of the first subject for an anchor, or null when there is none. */
    @Nullable
    public class_243 headPoint(@Nullable Anchor anchor, float tickDelta) {
        List<Scene.Subject> subjects = scene.subjects(anchor, tickDelta);
        if (subjects.isEmpty()) return null;
        return subjects.getFirst().head();
    }

    // ----------------------------------------------------------------- layout

    /** Most rows any live non-caption banner takes. */
    public int bannerRows() {
        int rows = 0;
        for (Banners.Banner banner : banners.live()) {
            if (!banner.caption()) {
                rows = Math.max(rows, BannerRenderer.rowsOf(banner));
            }
        }
        return rows;
    }

    /** Master on/off toggle (the keybind). */
    public void toggle(class_310 mc) {
        ClientConfig config = ClientConfig.get();
        config.enabled = !config.enabled;
        ClientConfig.save();
        ImmersiveBattlesClient.sendPreferences();
        snap = true;
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43471(config.enabled
                    ? "cobblemon_immersive_battles.toggle.on"
                    : "cobblemon_immersive_battles.toggle.off"), true);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static BattleKind classify(ClientBattle b) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return BattleKind.WILD;
        if (b.getSpectating()) return BattleKind.SPECTATING;

        UUID me = mc.field_1724.method_5667();
        ClientBattleSide mine = null;
        for (ClientBattleSide side : b.getSides()) {
            for (ClientBattleActor actor : side.getActors()) {
                // If the player appears on more than one side, the last one found wins.
                if (actor.getUuid().equals(me)) mine = side;
            }
        }
        // Not a participant: treat as spectating.
        if (mine == null) return BattleKind.SPECTATING;

        boolean pvp = false;
        boolean trainer = false;
        boolean notable = false;
        for (ClientBattleSide side : b.getSides()) {
            if (side == mine) continue;
            for (ClientBattleActor actor : side.getActors()) {
                // Only opposing sides count; one wild opponent marked notable is enough.
                switch (actor.getType()) {
                    case PLAYER -> pvp = true;
                    case NPC -> trainer = true;
                    case WILD -> notable |= notableWild(actor);
                }
            }
        }
        // The first argument is always false here.
        return BattleKind.of(false, pvp, trainer, notable);
    }

    /**
     * Whether a wild actor is notable: first from its active battle Pokémon,
     * then from the matching Pokémon entity in the world.
     */
    private static boolean notableWild(ClientBattleActor actor) {
        for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
            ClientBattlePokemon pokemon = active.getBattlePokemon();
            if (pokemon != null && BattleKind.notable(pokemon.getSpecies(),
                    Boolean.TRUE.equals(pokemon.getProperties().getShiny()), 1.0f)) {
                return true;
            }
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return false;
        // Match either the entity uuid or the wrapped Pokémon's uuid.
        for (class_1297 e : mc.field_1687.method_18112()) {
            if (e instanceof PokemonEntity wild) {
                Pokemon pokemon = wild.getPokemon();
                if (e.method_5667().equals(actor.getUuid())
                        || pokemon.getUuid().equals(actor.getUuid())) {
                    return BattleKind.notable(pokemon.getSpecies(),
                            pokemon.getShiny(), pokemon.getScaleModifier());
                }
            }
        }
        return false;
    }

    /**
     * Logs only the first error until startBattle clears the flag; the battle and scene stay, so
     * the next battle can start cleanly.
     */
    private void fail(Throwable t) {
        if (!failed) {
            ImmersiveBattles.LOGGER
                    .error("Cinematic battle camera turned off after an error", t);
        }
        failed = true;
        shot = null;
    }
}
