/*
 * Builds a snapshot of a battle for camera work each time update is called. First indexEntities
 * collects nearby entities by UUID. The sides and actors then bind each active PNX to a Slot and,
 * where possible, to a live Pokémon entity, and unbound slots borrow their side's first trainer
 * position. computeGeometry then derives the side centroids, the axis and span between them, and
 * the largest subject size. Slots persist across updates, keyed by PNX and kept in first-seen
 * order, and camera code turns slots, anchors or raw entities into Subject boxes through subject
 * and of.
 */
package com.elvatra.immersivebattles.client;

import com.elvatra.immersivebattles.net.Anchor;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;

/**
 * A read of the arena, rebuilt on each update from the battle and the world: the
 * battle slots, the trainers of both sides and the geometry between the sides.
 */
public final class Scene {

    /**
     * What a camera frames: the base position, the hitbox size, the view box of the
     * model with its eight corners, and the height the eyes go to.
     */
    public record Subject(class_243 base, double height, double width,
                          class_238 view, double headY, double[] corners) {

        /**
         * The box is centred on the base horizontally and rises height above it, with the eye
         * height 0.85 above its top; e.g. base y 64 and height 1.5 give headY 66.35.
         */
        static Subject hitbox(class_243 base, double height, double width) {
            class_238 view = new class_238(base.field_1352 - width / 2, base.field_1351, base.field_1350 - width / 2,
                    base.field_1352 + width / 2, base.field_1351 + height, base.field_1350 + width / 2);
            return new Subject(base, height, width, view, base.field_1351 + height + 0.85,
                    cornersOf(view));
        }

        /**
         * Corners are flattened into x,y,z triples. Bit 0 of the index picks field_1323 or
         * field_1320, bit 1 picks field_1322 or field_1325, and bit 2 picks field_1321 or
         * field_1324, so corner 5 is (field_1320, field_1322, field_1324).
         */
        static double[] cornersOf(class_238 box) {
            double[] out = new double[24];
            for (int corner = 0; corner < 8; corner++) {
                out[corner * 3] = (corner & 1) == 0 ? box.field_1323 : box.field_1320;
                out[corner * 3 + 1] = (corner & 2) == 0 ? box.field_1322 : box.field_1325;
                out[corner * 3 + 2] = (corner & 4) == 0 ? box.field_1321 : box.field_1324;
            }
            return out;
        }

        public class_243 center() {
            return view.method_1005();
        }

        /** A point on the view box's vertical center line at the given fraction of its height. */
        public class_243 at(double fractionOfHeight) {
            return new class_243((view.field_1323 + view.field_1320) / 2,
                    view.field_1322 + view.method_17940() * fractionOfHeight,
                    (view.field_1321 + view.field_1324) / 2);
        }

        public class_243 head() {
            return new class_243((view.field_1323 + view.field_1320) / 2, headY,
                    (view.field_1321 + view.field_1324) / 2);
        }

        public double viewHeight() {
            return view.method_17940();
        }

        public double viewWidth() {
            // The larger of the two extents other than the height, so a long thin model counts by
            // its long side.
            return Math.max(view.method_17939(), view.method_17941());
        }

        /**
         * Clearance radius around the subject: the larger of the view height and half the
         * view width, scaled down, plus a fixed margin.
         */
        public double radius() {
            // E.g. view height 2 and view width 1 give max(2, 0.5) * 0.6 + 0.3 = 1.5.
            return Math.max(viewHeight(), viewWidth() * 0.5) * 0.6 + 0.3;
        }
    }

    /**
     * A per-slot snapshot. {@code viewSize} is the largest dimension of the model's own
     * bounds and falls back to the hitbox when the model bounds are unavailable.
     */
    public static final class Slot {
        public final String pnx;
        public final int side;
        @Nullable
        public ClientBattlePokemon pokemon;
        @Nullable
        public ActiveClientBattlePokemon active;
        @Nullable
        public PokemonEntity entity;
        /**
         * Set when an entity is bound, or from the side's first trainer with unit size; base stays
         * null if neither ever happened.
         */
        class_243 base;
        double height;
        double width;
        double viewSize = 1;
        double viewTop = 1;
        /**
         * Set once the slot has been bound to a live entity and never reset, so later updates keep
         * its last real position instead of moving it to a trainer.
         */
        boolean known;

        Slot(String pnx, int side) {
            this.pnx = pnx;
            this.side = side;
        }
    }

    /**
     * The same slots by PNX and in first-seen order; update only adds to them and only clear
     * removes any.
     */
    private final Map<String, Slot> slots = new HashMap<>();
    private final List<Slot> order = new ArrayList<>();
    /**
     * Trainer entities for side 0 and side 1, emptied and refilled on every update.
     */
    private final List<List<class_1297>> trainers = List.of(new ArrayList<>(), new ArrayList<>());
    private final Map<UUID, PokemonEntity> pokemonByUuid = new HashMap<>();
    private final Map<UUID, class_1297> livingByUuid = new HashMap<>();

    /**
     * The index of the side whose actor has the local player's UUID, or 0 when no actor matches.
     */
    private int mySide;
    private class_243 center = class_243.field_1353;
    private class_243 axis = new class_243(0, 0, 1);
    private final class_243[] sideCentroid = {class_243.field_1353, class_243.field_1353};
    private double span = 6;
    private double maxSize = 1;
    private boolean valid;

    /**
     * The geometry fields keep their last values; only valid marks them as stale.
     */
    public void clear() {
        slots.clear();
        order.clear();
        valid = false;
    }

    public void update(ClientBattle battle) {
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        if (world == null || client.field_1724 == null) {
            valid = false;
            return;
        }
        // Indexing must run first, because actorEntity and the Pokémon binding below both look
        // entities up in these maps.
        indexEntities(world, client.field_1724.method_19538());
        // Bindings are reset so that a slot no longer listed keeps no active, pokemon or entity,
        // while its base and sizes survive from earlier updates.
        for (Slot slot : order) {
            slot.pokemon = null;
            slot.active = null;
            slot.entity = null;
        }
        trainers.get(0).clear();
        trainers.get(1).clear();

        UUID me = client.field_1724.method_5667();

        ClientBattleSide[] sides = battle.getSides();
        mySide = 0;
        // Only the first two sides are read, and any further sides are ignored.
        for (int s = 0; s < sides.length && s < 2; s++) {
            for (ClientBattleActor actor : sides[s].getActors()) {
                UUID actorId = actor.getUuid();
                if (actorId.equals(me)) {
                    mySide = s;
                }
                class_1297 trainer = actorEntity(world, actorId);
                // Actors that are themselves Pokémon are not trainers.
                if (trainer != null && !(trainer instanceof PokemonEntity)) {
                    trainers.get(s).add(trainer);
                }
                for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
                    String pnx;
                    try {
                        pnx = active.getPNX();
                    } catch (RuntimeException noPnx) {
                        // No PNX, no slot.
                        continue;
                    }
                    int sideIndex = s;
                    // A new PNX gets its slot on the side where it was first seen and is appended
                    // to order; that side never changes afterwards.
                    Slot slot = slots.computeIfAbsent(pnx, k -> {
                        Slot created = new Slot(k, sideIndex);
                        order.add(created);
                        return created;
                    });
                    slot.active = active;
                    slot.pokemon = active.getBattlePokemon();
                    if (slot.pokemon != null) {
                        PokemonEntity pokemon = pokemonByUuid.get(slot.pokemon.getUuid());
                        if (pokemon != null && pokemon.method_5805()) {
                            slot.entity = pokemon;
                            slot.base = pokemon.method_19538();
                            // Sizes are floored at 0.3 so a tiny or zero hitbox still gives a box
                            // that can be framed.
                            slot.height = Math.max(0.3, pokemon.method_17682());
                            slot.width = Math.max(0.3, pokemon.method_17681());
                            // Size the slot by the model's bounds where they are known.
                            class_238 view = ModelBounds.frame(pokemon, slot.base);
                            if (view != null) {
                                slot.viewSize = Math.max(view.method_17940(),
                                        Math.max(view.method_17939(), view.method_17941()));
                                // viewTop is the model top measured up from the base, not a world
                                // height.
                                slot.viewTop = view.field_1325 - slot.base.field_1351;
                            } else {
                                slot.viewSize = Math.max(slot.height, slot.width);
                                slot.viewTop = slot.height;
                            }
                            slot.known = true;
                        }
                    }
                }
            }
        }
        // Slots never bound to an entity stand in at their side's first trainer.
        for (Slot slot : order) {
            if (slot.known) {
                continue;
            }
            // A slot is moved only when its side has a trainer; otherwise base keeps its old
            // value, which may be null.
            List<class_1297> ours = trainers.get(slot.side);
            if (!ours.isEmpty()) {
                slot.base = ours.getFirst().method_19538();
                slot.height = 1;
                slot.width = 1;
                slot.viewSize = 1;
                slot.viewTop = 1;
            }
        }
        computeGeometry();
        ModelBounds.watch(ModelBounds.idsOf(order));
    }

    /** Indexes Pokémon and living entities within 160 blocks by UUID. */
    private void indexEntities(class_638 world, class_243 around) {
        pokemonByUuid.clear();
        livingByUuid.clear();
        for (class_1297 entity : world.method_18112()) {
            // 25600 is 160 squared.
            if (entity.method_5707(around) > 25600) {
                continue;
            }
            if (entity instanceof PokemonEntity pokemon) {
                try {
                    pokemonByUuid.put(pokemon.getPokemon().getUuid(), pokemon);
                } catch (RuntimeException unreadablePokemon) {
                    // Left out of the Pokémon index.
                }
                // A Pokémon entity goes into the living index by its own UUID even when its
                // Pokémon UUID could not be read.
                livingByUuid.put(entity.method_5667(), entity);
            } else if (entity instanceof class_1309) {
                livingByUuid.put(entity.method_5667(), entity);
            }
        }
    }

    @Nullable
    private class_1297 actorEntity(class_638 world, UUID uuid) {
        // Players are tried first, then other indexed living entities, then Pokémon by their
        // Pokémon UUID.
        class_1297 player = world.method_18470(uuid);
        if (player != null) {
            return player;
        }
        class_1297 living = livingByUuid.get(uuid);
        if (living != null) {
            return living;
        }
        // An actor may be a Pokémon, known by its Pokémon UUID.
        return pokemonByUuid.get(uuid);
    }

    private void computeGeometry() {
        // Averages the bases of the placed active slots on each side. A side with no such slot
        // uses its trainers instead, and a side with neither is put 6 blocks along z from the
        // other.
        class_243[] sum = {class_243.field_1353, class_243.field_1353};
        int[] count = {0, 0};
        // Reset on every call, so maxSize only reflects the current active slots.
        maxSize = 0.8;
        for (Slot slot : order) {
            if (slot.base == null || slot.active == null) {
                continue;
            }
            sum[slot.side] = sum[slot.side].method_1019(slot.base);
            count[slot.side]++;
            maxSize = Math.max(maxSize, Math.max(slot.viewSize,
                    Math.max(slot.height, slot.width)));
        }
        for (int s = 0; s < 2; s++) {
            if (count[s] == 0) {
                for (class_1297 trainer : trainers.get(s)) {
                    sum[s] = sum[s].method_1019(trainer.method_19538());
                    count[s]++;
                }
            }
        }
        // With no position on either side, the previous center, axis and span are left as they
        // were.
        valid = count[0] > 0 || count[1] > 0;
        if (!valid) {
            return;
        }
        for (int s = 0; s < 2; s++) {
            sideCentroid[s] = count[s] > 0 ? sum[s].method_1021(1 / (double) count[s]) : null;
        }
        if (sideCentroid[0] == null) {
            // E.g. with only side 1 at (10, 64, 20), side 0 is put at (10, 64, 14).
            sideCentroid[0] = sideCentroid[1].method_1031(0, 0, -6);
        }
        if (sideCentroid[1] == null) {
            sideCentroid[1] = sideCentroid[0].method_1031(0, 0, 6);
        }
        class_243 mine = sideCentroid[mySide];
        class_243 theirs = sideCentroid[1 - mySide];
        // Only the horizontal offset counts: mine at (0,64,0) and theirs at (3,66,4) give d
        // (3,0,4), span 5, axis (0.6,0,0.8) and center (1.5,65,2).
        class_243 d = new class_243(theirs.field_1352 - mine.field_1352, 0, theirs.field_1350 - mine.field_1350);
        // span never drops below 2.5, even when both sides stand on the same spot.
        span = Math.max(2.5, d.method_1033());
        // Nearly coincident centroids keep a +z axis instead of normalising a vector close to
        // zero.
        axis = d.method_1027() > 1.0E-4 ? d.method_1029() : new class_243(0, 0, 1);
        center = mine.method_1019(theirs).method_1021(0.5);
    }

    public boolean valid() {
        return valid;
    }

    /** The midpoint between the two sides' centroids. */
    public class_243 center() {
        return center;
    }

    /** Horizontal unit vector from my side's center to the enemy side's. */
    public class_243 axis() {
        return axis;
    }

    public double span() {
        return span;
    }

    /** The largest single extent any active Pokémon contributed, at least 0.8. */
    public double maxSize() {
        return maxSize;
    }

    public int mySide() {
        return mySide;
    }

    public List<Slot> slots() {
        return order;
    }

    @Nullable
    public Slot slot(String pnx) {
        return slots.get(pnx);
    }

    public List<class_1297> trainers(int side) {
        return trainers.get(side);
    }

    public class_243 sideCentroid(int side) {
        return sideCentroid[side] == null ? center : sideCentroid[side];
    }

    /** The front-facing direction for a side: flipped for the other side. */
    public class_243 facing(int side) {
        return side == mySide ? axis : axis.method_22882();
    }

    /** Maps a PNX prefix such as p1 or p2 to a side index. */
    public int sideOf(String sidePnx) {
        // Reads the second character as a digit: p2 gives 1, and p1, any other digit, a non-digit
        // or a string shorter than two characters give 0.
        int index = sidePnx.length() >= 2 ? sidePnx.charAt(1) - '1' : 0;
        return index == 1 ? 1 : 0;
    }

    /** The live entity's lerped transform, or the stored hitbox when there is no live entity. */
    @Nullable
    public Subject subject(Slot slot, float tickDelta) {
        // A live entity is framed where it is now. Otherwise the stored base and hitbox are used,
        // and there is no subject when base was never set.
        if (slot.entity != null && slot.entity.method_5805()) {
            return of(slot.entity, tickDelta);
        }
        return slot.base == null ? null : Subject.hitbox(slot.base, slot.height, slot.width);
    }

    public static Subject of(class_1297 entity, float tickDelta) {
        class_243 lerped = entity.method_30950(tickDelta);
        class_238 box = entity.method_5829();
        // The box sizes are floored at 0.3 as in update, and the position is read at tickDelta.
        double height = Math.max(0.3, box.method_17940());
        double width = Math.max(0.3, Math.max(box.method_17939(), box.method_17941()));
        Subject hitbox = Subject.hitbox(lerped, height, width);
        // Only Pokémon have model bounds; anything else is framed by its hitbox.
        if (!(entity instanceof PokemonEntity)) {
            return hitbox;
        }
        double[] corners = ModelBounds.corners(entity, lerped);
        if (corners == null) {
            return hitbox;
        }
        class_238 view = ModelBounds.boxOf(corners);
        // Prefer the model's head top; otherwise the top of the view box.
        double top = ModelBounds.headTop(entity, lerped);
        if (Double.isNaN(top)) {
            top = view.field_1325;
        }
        // The eyes sit above the top by 12% of the view height, held between 0.2 and 0.8; a
        // 2-block model gets 0.24 and a 10-block one gets 0.8.
        double headY = top + CamMath.clamp(view.method_17940() * 0.12, 0.2, 0.8);
        // height and width stay the hitbox values while view and corners come from the model, so
        // viewHeight and radius can differ from the hitbox.
        return new Subject(lerped, height, width, view, headY, corners);
    }

    /**
     * The subjects an anchor points at: a slot (falling back to the anchor's entity id
     * when the slot has no bound entity), every active slot of a side or of all sides
     * (falling back to the trainers), or a single entity.
     */
    public List<Subject> subjects(@Nullable Anchor anchor, float tickDelta) {
        List<Subject> out = new ArrayList<>();
        if (anchor == null) {
            return out;
        }
        class_310 client = class_310.method_1551();
        // POKEMON names one slot, SIDE a PNX prefix or "all", and any other type a raw entity id.
        switch (anchor.type()) {
            case Anchor.POKEMON -> {
                Slot slot = slots.get(anchor.slot());
                Subject subject = slot == null ? null : subject(slot, tickDelta);
                // When the slot is missing or has no bound entity, a live Pokémon with the
                // anchor's entity id replaces the hitbox subject.
                if ((slot == null || slot.entity == null) && anchor.entityId() >= 0
                        && client.field_1687 != null) {
                    class_1297 entity = client.field_1687.method_8469(anchor.entityId());
                    if (entity instanceof PokemonEntity pokemon && pokemon.method_5805()) {
                        subject = Scene.of(pokemon, tickDelta);
                    }
                }
                if (subject != null) {
                    out.add(subject);
                }
            }
            case Anchor.SIDE -> {
                for (Slot slot : order) {
                    if (slot.active == null) {
                        continue;
                    }
                    // Matching is by prefix, so a side prefix selects every slot whose PNX begins
                    // with it.
                    if (!anchor.pnx().equals("all") && !slot.pnx.startsWith(anchor.pnx())) {
                        continue;
                    }
                    Subject subject = subject(slot, tickDelta);
                    if (subject != null) {
                        out.add(subject);
                    }
                }
                // No active slots yet: frame the trainers instead.
                if (out.isEmpty() && anchor.pnx().equals("all")) {
                    for (int s = 0; s < 2; s++) {
                        for (class_1297 trainer : trainers.get(s)) {
                            out.add(of(trainer, tickDelta));
                        }
                    }
                }
            }
            default -> {
                // Unlike POKEMON, this path accepts any entity that is found, with no liveness or
                // Pokémon check.
                if (client.field_1687 != null && anchor.entityId() >= 0) {
                    class_1297 entity = client.field_1687.method_8469(anchor.entityId());
                    if (entity != null) {
                        out.add(of(entity, tickDelta));
                    }
                }
            }
        }
        return out;
    }

    public List<Subject> subjects(List<Anchor> anchors, float tickDelta) {
        List<Subject> out = new ArrayList<>();
        // Subjects are joined in anchor order, so a subject named by two anchors appears twice.
        for (Anchor anchor : anchors) {
            out.addAll(subjects(anchor, tickDelta));
        }
        return out;
    }

    /** The side an anchor belongs to, or -1 when it names no single side. */
    public int sideOf(@Nullable Anchor anchor) {
        if (anchor == null) {
            return -1;
        }
        if (anchor.type() == Anchor.POKEMON) {
            Slot slot = slots.get(anchor.slot());
            // An unknown slot still gets a side from its PNX text.
            return slot != null ? slot.side : sideOf(anchor.slot());
        }
        if (anchor.type() == Anchor.SIDE && !anchor.pnx().equals("all")) {
            return sideOf(anchor.pnx());
        }
        return -1;
    }

    /** Subjects for every active slot that has a battle Pokémon. */
    public List<Subject> activeSubjects(float tickDelta) {
        List<Subject> out = new ArrayList<>();
        for (Slot slot : order) {
            // Unlike subjects for "all", this also needs a battle Pokémon and never falls back to
            // the trainers.
            if (slot.active == null || slot.pokemon == null) {
                continue;
            }
            Subject subject = subject(slot, tickDelta);
            if (subject != null) {
                out.add(subject);
            }
        }
        return out;
    }
}
