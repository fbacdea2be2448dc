/*
 * Part of the stand-in host: the game, client and integrated server in one JVM as in single-player, at
 * 20 ticks a second in real time. It calls the mods' entrypoints, starts the server, joins the local
 * player, builds the battle a script describes and feeds its Showdown lines to Cobblemon's interpreter;
 * each tick runs the server (packets, scheduler, entities, the battle's dispatches, the script), the
 * client (tasks, packets, the end-of-tick event) and one frame (camera, FOV, sound listener, Pokémon
 * models, world-render event, HUD, battle log pane, BattleExtras' widgets). It prints what the player
 * would see and hear, and keeps each frame for whoever drives the run.
 */
package standin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.client.gui.battle.widgets.BattleMessagePane;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockActiveAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.QuirkData;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.elvatra.immersivebattles.client.Director;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import name.modid.client.BattleEntityOverlayRenderer;
import name.modid.client.battlelog.BattleLogWidget;
import name.modid.client.battlelog.EnhancedBattleLogWidget;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4667;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_7172;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.joml.Matrix4f;

/**
 * Drives a single-player session as Minecraft would, but the integrated server and the client take
 * turns on one thread. Each tick first drains what the client sent, then runs the scheduler,
 * entities, battle and script, then drains what the server sent and ticks the client. Whatever the
 * server queues through Net therefore reaches the client later in the same tick, and whatever the
 * client queues reaches the server on the next tick, never concurrently. Unlike the game,
 * rendering is tied to ticking: exactly one frame follows each tick.
 */
public final class Game {
    /** One rendered frame as the player saw it. */
    public record Frame(double seconds, class_243 pos, float yaw, float pitch, double fov, class_243 listener,
                        List<class_332.Drawn> texts, boolean pane, boolean extrasLog, boolean extrasOverlay) {}

    private record Context(Matrix4f positionMatrix, Matrix4f projectionMatrix, class_4184 camera) implements WorldRenderContext {}

    private static final long TICK_NANOS = 50_000_000L;
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final PokemonRenderer RENDERER = new PokemonRenderer();
    private static boolean booted;

    public final List<Frame> frames = new ArrayList<>();
    private final List<String> script;
    private final class_310 mc = class_310.method_1551();
    private final long start = System.nanoTime();
    private int next;
    private long waitUntil;
    private long endAt;
    private long debugAt;
    private PokemonBattle battle;
    private BattleMessagePane pane;
    private class_3222 player;
    private int walkTicks;
    private long ticks;
    private boolean printFrame;
    private Frame printed;

    public Game(List<String> script) { this.script = script; }

    public static void main(String[] args) throws Exception {
        // The script's path is taken from the project folder, or as given when absolute.
        new Game(Files.readAllLines(Path.of(args[0]).resolve(args[1]))).run();
    }

    /** Calls the main, then the client entrypoints, once per JVM, as the game does at launch. */
    public static void boot() {
        if (booted) return;
        booted = true;
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** Opens the world: starts the server, joins, plays the script through, then disconnects. */
    public void run() throws InterruptedException {
        boot();
        Out.restart();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(SERVER);
        setUp();
        long due = System.nanoTime();
        while (endAt == 0 || System.nanoTime() < endAt) {
            tick();
            due += TICK_NANOS;
            long sleep = due - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
        disconnect();
    }

    private double seconds() { return (System.nanoTime() - start) / 1e9; }

    // ------------------------------------------------------------------ set-up

    /** Reads the actor, spectator and block lines, places everyone facing each other, joins the local player, places the blocks and starts the battle. */
    private void setUp() {
        List<List<BattleActor>> sides = List.of(new ArrayList<>(), new ArrayList<>());
        List<class_3222> players = new ArrayList<>();
        Set<UUID> spectators = new LinkedHashSet<>();
        List<String[]> actors = new ArrayList<>(), blocks = new ArrayList<>();
        for (String raw : script) {
            String[] words = clean(raw).split("\\s+");
            if (words[0].equals("actor")) actors.add(words);
            if (words[0].equals("block")) blocks.add(words);
            if (words[0].equals("spectator")) {
                class_3222 spectator = new class_3222(SERVER, UUID.randomUUID(), words[1]);
                SERVER.method_3760().add(spectator);
                spectators.add(spectator.method_5667());
                // A local spectator watches from the p1 flank, facing the arena's middle.
                if (words.length > 2 && words[2].equals("local")) {
                    player = spectator;
                    spectator.place(new class_243(8, 64, 6), 90);
                }
            }
        }
        for (String[] words : actors) {
            int side = words[1].equals("p2") ? 1 : 0;
            int index = sides.get(side).size();
            long count = actors.stream().filter(a -> a[1].equals(words[1])).count();
            double x = (index - (count - 1) / 2.0) * 3;
            float yaw = side == 0 ? 0 : 180;
            class_243 trainerPos = new class_243(x, 64, side == 0 ? 0 : 12);
            class_243 pokemonPos = new class_243(x, 64, side == 0 ? 3 : 9);
            ActorType type = ActorType.valueOf(words[2].toUpperCase(Locale.ROOT));
            List<BattlePokemon> party = new ArrayList<>();
            for (int i = 4; i < words.length; i++) party.add(pokemon(words[i]));
            class_1309 entity;
            if (type == ActorType.WILD) {
                PokemonEntity wild = new PokemonEntity(party.getFirst().getEffectedPokemon());
                party.getFirst().setEntity(wild);
                entity = wild;
                entity.place(pokemonPos, yaw);
            } else if (type == ActorType.PLAYER) {
                class_3222 playerEntity = new class_3222(SERVER, UUID.randomUUID(), words[3]);
                SERVER.method_3760().add(playerEntity);
                players.add(playerEntity);
                if (player == null) player = playerEntity;
                entity = playerEntity;
                entity.place(trainerPos, yaw);
            } else {
                entity = new class_1309(UUID.randomUUID(), words[3], 0.6f, 1.8f);
                entity.place(trainerPos, yaw);
            }
            UUID uuid = type == ActorType.WILD ? party.getFirst().getUuid() : entity.method_5667();
            BattleActor actor = new BattleActor(words[3], uuid, type, party, entity);
            ActiveBattlePokemon active = new ActiveBattlePokemon(actor, words[1] + (char) ('a' + index));
            active.position = pokemonPos;
            active.yaw = yaw;
            actor.getActivePokemon().add(active);
            sides.get(side).add(actor);
        }
        join();
        blocks.forEach(this::placeBlocks);
        for (List<BattleActor> side : sides) {
            for (BattleActor actor : side) if (actor.getEntity() != player) Net.spawn(actor.getEntity());
        }
        battle = new PokemonBattle(new BattleSide(sides.get(0).toArray(new BattleActor[0])),
                new BattleSide(sides.get(1).toArray(new BattleActor[0])), players, spectators);
        boolean spectating = battle.localActor() == null;
        List<ClientBattleSide> mirror = new ArrayList<>();
        for (BattleSide side : battle.getSides()) {
            List<ClientBattleActor> seen = new ArrayList<>();
            for (BattleActor actor : side.getActors()) {
                List<ActiveClientBattlePokemon> slots = new ArrayList<>();
                for (ActiveBattlePokemon active : actor.getActivePokemon()) slots.add(new ActiveClientBattlePokemon(active.getPNX()));
                seen.add(new ClientBattleActor(actor.getUuid(), actor.getType(), slots));
            }
            mirror.add(new ClientBattleSide(seen));
        }
        UUID id = battle.getBattleId();
        battle.sendUpdate(client -> CobblemonClient.INSTANCE.setBattle(new ClientBattle(id, mirror.toArray(new ClientBattleSide[0]), spectating)));
    }

    /** {@code x y z}: one solid block; {@code x y z x2 y2 z2}: the box between the two corners filled. */
    private void placeBlocks(String[] words) {
        int[] c = Stream.of(words).skip(1).mapToInt(Integer::parseInt).toArray();
        class_2338 from = new class_2338(c[0], c[1], c[2]);
        class_2338 to = c.length == 6 ? new class_2338(c[3], c[4], c[5]) : from;
        for (class_2338 pos : class_2338.method_10097(from, to)) mc.field_1687.placeBlock(pos);
    }

    /** {@code Species[label,label]*}: labels in brackets, a trailing star for shiny. */
    private static BattlePokemon pokemon(String word) {
        boolean shiny = word.endsWith("*");
        String bare = shiny ? word.substring(0, word.length() - 1) : word;
        int open = bare.indexOf('[');
        Set<String> labels = open < 0 ? Set.of() : Set.of(bare.substring(open + 1, bare.indexOf(']')).split(","));
        String name = open < 0 ? bare : bare.substring(0, open);
        return new BattlePokemon(new Pokemon(new Species(name, labels, 0.8f, 1.0f), shiny, 1f), 100);
    }

    private void join() {
        Net.connect(player);
        mc.field_1687 = new class_638();
        class_746 local = new class_746(player, Out::line);
        local.place(player.method_19538(), player.method_36454());
        mc.field_1724 = local;
        mc.cameraEntity = local;
        mc.field_1687.add(local);
        Out.line("joined as " + player.method_5476().getString());
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_634(), new PacketSender() {}, mc);
    }

    private void disconnect() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), SERVER);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), mc);
        Net.disconnect();
        mc.runTasks();
        Out.line("disconnected");
        CobblemonClient.INSTANCE.setBattle(null);
        Net.entities().clear();
        mc.field_1724 = null;
        mc.field_1687 = null;
        mc.cameraEntity = null;
    }

    // ------------------------------------------------------------------ ticks

    private void tick() {
        ticks++;
        // The integrated server.
        Net.deliverToServer();
        Scheduler.tick();
        player.tick();
        for (class_1297 entity : List.copyOf(Net.entities())) entity.tick();
        battle.tick();
        step();
        // The client.
        mc.runTasks();
        int before = Out.LINES.size();
        Net.deliverToClient();
        for (String line : Out.LINES.subList(before, Out.LINES.size())) printFrame |= line.contains("received CuePayload");
        mc.field_1724.tick();
        walk();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        // Always tickDelta 1, so interpolated positions equal this tick's positions. The game
        // instead renders frames between ticks at partial deltas below 1, which this loop never
        // produces.
        frame(1f);
    }

    private void walk() {
        class_304 forward = mc.field_1690.field_1894;
        forward.setPressed(walkTicks > 0);
        if (walkTicks-- <= 0) return;
        class_746 local = mc.field_1724;
        double yaw = Math.toRadians(local.method_36454());
        local.setPos(local.method_19538().method_1031(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
    }

    /** One frame, rendered the way the game orders it. */
    private void frame(float tickDelta) {
        mc.tickDelta = tickDelta;
        class_4184 camera = mc.gameCamera;
        camera.method_19321(mc.field_1687, mc.method_1560(), false, false, tickDelta);
        double fov = mc.gameRenderer.method_3196(camera, tickDelta, true);
        mc.soundManager.method_4876(camera);
        class_243 eye = camera.method_19326();
        for (class_1297 entity : mc.field_1687.method_18112()) {
            if (!(entity instanceof PokemonEntity pokemon)) continue;
            class_4587 matrices = new class_4587();
            class_243 at = pokemon.method_30950(tickDelta).method_1020(eye);
            matrices.method_22904(at.field_1352, at.field_1351, at.field_1350);
            RENDERER.method_3936(pokemon, pokemon.method_36454(), tickDelta, matrices, null, 0xF000F0);
            BattleEntityOverlayRenderer.renderBattleOverlay(pokemon, matrices, null, camera, tickDelta, at.field_1352, at.field_1351, at.field_1350);
        }
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(camera.getPitch()))
                .rotateY((float) Math.toRadians(camera.getYaw() + 180f));
        double aspect = mc.method_22683().method_4489() / (double) mc.method_22683().method_4506();
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), (float) aspect, 0.05f, 1024f);
        WorldRenderEvents.LAST.invoker().onLast(new Context(view, projection, camera));
        class_332 hud = new class_332(mc.method_22683().method_4486(), mc.method_22683().method_4502());
        HudRenderCallback.EVENT.invoker().onHudRender(hud, mc.method_60646());
        ClientBattle clientBattle = CobblemonClient.INSTANCE.getBattle();
        if (clientBattle == null) pane = null;
        else if (pane == null) pane = new BattleMessagePane(clientBattle);
        int paneDraws = pane == null ? 0 : pane.draws;
        if (pane != null) pane.method_25394(new class_332(hud.method_51421(), hud.method_51443()), 0, 0, tickDelta);
        BattleLogWidget.render(hud, 0, 0, tickDelta);
        EnhancedBattleLogWidget.render(hud, tickDelta);
        Frame frame = new Frame(seconds(), camera.method_19326(), camera.getYaw(), camera.getPitch(), fov,
                mc.soundManager.system().listener().getTransform().position(), List.copyOf(hud.texts),
                pane != null && pane.draws > paneDraws, BattleLogWidget.drawn || EnhancedBattleLogWidget.drawn,
                BattleEntityOverlayRenderer.drawn);
        BattleLogWidget.drawn = EnhancedBattleLogWidget.drawn = BattleEntityOverlayRenderer.drawn = false;
        frames.add(frame);
        print(frame);
    }

    /** The pose and plates when a cue has arrived, when the plates change, and twice a second; widget visibility when it changes. */
    private void print(Frame frame) {
        Set<String> shown = new HashSet<>(), before = new HashSet<>();
        frame.texts().forEach(t -> shown.add(t.text()));
        if (printed != null) printed.texts().forEach(t -> before.add(t.text()));
        if (printFrame || ticks % 10 == 0 || !shown.equals(before)) {
            Out.line(String.format(Locale.ROOT, "camera (%.2f, %.2f, %.2f) yaw=%.1f pitch=%.1f fov=%.1f listener (%.2f, %.2f, %.2f)",
                    frame.pos().field_1352, frame.pos().field_1351, frame.pos().field_1350, frame.yaw(), frame.pitch(),
                    frame.fov(), frame.listener().field_1352, frame.listener().field_1351, frame.listener().field_1350));
            for (class_332.Drawn text : frame.texts()) {
                Out.line(String.format(Locale.ROOT, "  text \"%s\" at (%.0f, %.0f) alpha %d", text.text(), text.x(), text.y(), text.alpha()));
            }
        }
        if (printed == null || printed.pane() != frame.pane()) Out.line("battle log pane " + (frame.pane() ? "drawn" : "hidden"));
        if (printed == null || printed.extrasLog() != frame.extrasLog()) Out.line("BattleExtras log " + (frame.extrasLog() ? "drawn" : "hidden"));
        if (printed == null || printed.extrasOverlay() != frame.extrasOverlay()) Out.line("BattleExtras overlay " + (frame.extrasOverlay() ? "drawn" : "hidden"));
        printFrame = false;
        printed = frame;
    }

    // ------------------------------------------------------------------ script

    private static String clean(String line) {
        int hash = line.indexOf('#');
        return (hash >= 0 ? line.substring(0, hash) : line).trim();
    }

    private static boolean setUpLine(String line) {
        return line.startsWith("actor ") || line.startsWith("spectator ") || line.startsWith("block ");
    }

    /** Feeds the next run of protocol lines; a directive waits until the battle has played what came before it. */
    private void step() {
        if (endAt != 0) {
            if (debugAt != 0 && System.nanoTime() >= debugAt) {
                debugAt = 0;
                Out.line("Director.debug():\n" + Director.get().debug());
            }
            return;
        }
        if (System.nanoTime() < waitUntil || !battle.idle()) return;
        StringBuilder chunk = new StringBuilder();
        while (next < script.size()) {
            String line = clean(script.get(next));
            if (line.startsWith("|")) {
                chunk.append(line).append('\n');
                next++;
            } else if (!line.isEmpty() && !setUpLine(line) && chunk.isEmpty()) {
                next++;
                directive(line.split("\\s+"));
                return;
            } else if (line.isEmpty() || setUpLine(line)) {
                next++;
            } else {
                break;
            }
        }
        // The protocol lines come from the script, not from a Showdown simulator as in Cobblemon,
        // so the battle plays only what the script spells out, and only once the battle is idle.
        if (!chunk.isEmpty()) ShowdownInterpreter.INSTANCE.interpret(battle, chunk.toString());
        else if (next >= script.size() && endAt == 0) {
            debugAt = System.nanoTime() + 2_000_000_000L;
            endAt = debugAt + 4_000_000_000L;
        }
    }

    private void directive(String[] words) {
        Out.line("directive " + String.join(" ", words));
        switch (words[0]) {
            case "@wait" -> waitUntil = System.nanoTime() + (long) (Double.parseDouble(words[1]) * 1e9);
            case "@walk" -> walkTicks = 10;
            case "@key" -> KeyBindingHelper.BINDINGS.stream()
                    .filter(k -> k.getTranslationKey().endsWith("." + words[1])).findFirst().orElseThrow().press();
            case "@quirk" -> {
                QuirkData quirk = new QuirkData();
                quirk.getAnimations().add(new BedrockActiveAnimation(new BedrockAnimation("animation.quirk.stretch", 1.5)));
                battle.slot(words[1]).getBattlePokemon().getEntity().getDelegate().getQuirks().put("stretch", quirk);
            }
            case "@capture" -> capture(words[1]);
            case "@settings" -> settings(words);
            default -> throw new IllegalArgumentException("Unknown directive " + words[0]);
        }
    }

    /** A ball hits the Pokémon in that position, shakes, and catches it. */
    private void capture(String pnx) {
        PokemonEntity target = battle.slot(pnx).getBattlePokemon().getEntity();
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity();
        ball.place(target.method_19538().method_1031(0, 0.2, -1.2), 0);
        ball.setCaptureState(EmptyPokeBallEntity.CaptureState.HIT);
        Net.spawn(ball);
        battle.sendUpdate(client -> CobblemonClient.INSTANCE.getBattle().slot(pnx).setBallCapturing(ball));
        Scheduler.after(10, () -> ball.setCaptureState(EmptyPokeBallEntity.CaptureState.SHAKE));
        Scheduler.after(60, () -> {
            ball.setCaptureState(EmptyPokeBallEntity.CaptureState.CAPTURED);
            Net.despawn(ball);
            Net.despawn(target);
            battle.sendUpdate(client -> CobblemonClient.INSTANCE.getBattle().slot(pnx).setBallCapturing(null));
        });
        waitUntil = System.nanoTime() + 3_500_000_000L;
    }

    /** Opens the Mod Menu config screen, shows its rows, sets the named ones as a player would, and closes it. */
    private void settings(String[] words) {
        ModMenuApi api = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).getFirst();
        class_437 screen = api.getModConfigScreenFactory().create(null);
        screen.init(mc);
        Out.line("screen \"" + screen.getTitle().getString() + "\"");
        List<Object> rows = ((class_4667) screen).field_51824.rows;
        for (Object row : rows) {
            Out.line(row instanceof class_339 widget ? "  [" + widget.method_25369().getString() + "]"
                    : "  " + ((class_7172<?>) row).text().getString());
        }
        for (int i = 1; i < words.length; i++) {
            String[] pair = words[i].split("=");
            class_7172<?> option = rows.stream().filter(r -> r instanceof class_7172<?> o && o.key().endsWith("." + pair[0]))
                    .map(r -> (class_7172<?>) r).findFirst().orElseThrow();
            set(option, pair[1]);
            Out.line("  set " + option.text().getString());
        }
        screen.method_25432();
    }

    @SuppressWarnings("unchecked")
    private static void set(class_7172<?> option, String value) {
        if (option.method_41753() instanceof Boolean) {
            ((class_7172<Boolean>) option).setValue(Boolean.parseBoolean(value));
            return;
        }
        // A slider: drag to the notch whose shown value is closest to the wanted one.
        class_7172<Integer> slider = (class_7172<Integer>) option;
        class_7172.class_7174 range = (class_7172.class_7174) slider.callbacks();
        double wanted = Double.parseDouble(value);
        int best = range.min();
        for (int notch = range.min(); notch <= range.max(); notch++) {
            if (Math.abs(shown(slider, notch) - wanted) < Math.abs(shown(slider, best) - wanted)) best = notch;
        }
        slider.setValue(best);
    }

    private static double shown(class_7172<Integer> slider, int notch) {
        Matcher m = NUMBER.matcher(slider.text(notch).getString());
        double last = Double.NaN;
        while (m.find()) last = Double.parseDouble(m.group());
        return last;
    }
}
