/*
 * Builds the options screen for ClientConfig. method_60325 adds four headed groups of rows to
 * field_51824, and each row takes its starting value from the shared ClientConfig instance and
 * writes edits straight back into that object's fields through a lambda. method_25432 then calls
 * ClientConfig.applyEdits. Every label and tooltip is looked up as KEY plus the option name, with
 * ".tooltip" added for tooltips.
 */
package com.elvatra.immersivebattles.client;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_7172;
import net.minecraft.class_7842;

/**
 * The config screen, built on Minecraft's own {@link class_4667} with {@link class_7172}
 * rows. Labels and tooltips are lang keys.
 */
public final class SettingsScreen extends class_4667 {

    /**
     * The prefix for every lang key here, so each option name must match its key in the lang file.
     */
    private static final String KEY = "cobblemon_immersive_battles.config.";

    private SettingsScreen(class_437 parent) {
        super(parent, class_310.method_1551().field_1690,
                class_2561.method_43471(KEY + "title"));
    }

    public static class_437 create(class_437 parent) {
        return new SettingsScreen(parent);
    }

    @Override
    protected void method_60325() {
        // Every row writes into this one object, so the fields change as soon as a row is edited.
        ClientConfig c = ClientConfig.get();
        header("battles");
        field_51824.method_20408(
                toggle("enabled", c.enabled, v -> c.enabled = v),
                toggle("wildBattles", c.wildBattles, v -> c.wildBattles = v),
                toggle("notableWildBattles", c.notableWildBattles, v -> c.notableWildBattles = v),
                toggle("trainerBattles", c.trainerBattles, v -> c.trainerBattles = v),
                toggle("pvpBattles", c.pvpBattles, v -> c.pvpBattles = v),
                toggle("spectatedBattles", c.spectatedBattles, v -> c.spectatedBattles = v));
        header("shots");
        field_51824.method_20408(
                toggle("introFlyover", c.introFlyover, v -> c.introFlyover = v),
                toggle("captureCamera", c.captureCamera, v -> c.captureCamera = v),
                toggle("victoryShot", c.victoryShot, v -> c.victoryShot = v),
                slider("victorySeconds", c.victorySeconds, 0, 15, 0.5F, "s",
                        v -> c.victorySeconds = v),
                toggle("idleAnimationCloseUps", c.idleAnimationCloseUps,
                        v -> c.idleAnimationCloseUps = v),
                slider("closeUpSeconds", c.closeUpSeconds, 0.5F, 20, 0.1F, "s",
                        v -> c.closeUpSeconds = v),
                slider("closeUpMinSeconds", c.closeUpMinSeconds, 1, 120, 1, "s",
                        v -> c.closeUpMinSeconds = v),
                slider("closeUpMaxSeconds", c.closeUpMaxSeconds, 1, 180, 1, "s",
                        v -> c.closeUpMaxSeconds = v),
                slider("orbitDegreesPerSecond", c.orbitDegreesPerSecond, 0, 60, 1, "°/s",
                        v -> c.orbitDegreesPerSecond = v),
                toggle("cinematicFov", c.cinematicFov, v -> c.cinematicFov = v));
        header("effects");
        field_51824.method_20408(
                toggle("cameraShake", c.cameraShake, v -> c.cameraShake = v),
                slider("shakeStrength", c.shakeStrength, 0, 3, 0.05F, "x",
                        v -> c.shakeStrength = v),
                toggle("impactPunch", c.impactPunch, v -> c.impactPunch = v));
        header("text");
        field_51824.method_20408(
                slider("bannerScale", c.bannerScale, 0.5F, 3, 0.05F, "x",
                        v -> c.bannerScale = v),
                toggle("healthLines", c.healthLines, v -> c.healthLines = v),
                toggle("hideLogWhileActionsPlay", c.hideLogWhileActionsPlay,
                        v -> c.hideLogWhileActionsPlay = v));
    }

    @Override
    public void method_25432() {
        ClientConfig.applyEdits();
    }

    private void header(String name) {
        // A 310 by 20 text row; passing null as the second widget leaves the title alone on its
        // row.
        class_7842 title = new class_7842(310, 20,
                class_2561.method_43471(KEY + name)
                        .method_27695(class_124.field_1054, class_124.field_1067),
                this.field_22793);
        this.field_51824.method_20407(title, null);
    }

    private static class_7172<Boolean> toggle(String name, boolean value, Consumer<Boolean> save) {
        return class_7172.method_41750(KEY + name,
                class_7172.method_42717(class_2561.method_43471(KEY + name + ".tooltip")),
                value, save);
    }

    /**
     * A slider over whole notches of {@code step} from {@code min} to {@code max}; the
     * chosen notch is saved back as a float value.
     */
    private static class_7172<Integer> slider(String name, float value, float min, float max,
                                         float step, String unit, Consumer<Float> save) {
        // The slider holds a notch index, not the float. E.g. victorySeconds from 0 to 15 in steps
        // of 0.5 gives 30 notches, and a stored 7.3 rounds to notch 15, which is shown and saved
        // as 7.5.
        int notches = Math.round((max - min) / step);
        // The clamp puts an out-of-range stored value on the end notch instead of off the slider.
        int start = Math.max(0, Math.min(notches, Math.round((value - min) / step)));
        // Decimals follow the step: two places below 0.1, one below 1, and none otherwise. So
        // shakeStrength's 0.05 step shows 1.25 and closeUpSeconds's 0.1 step shows 3.4.
        String format = step < 0.1F ? "%.2f" : step < 1 ? "%.1f" : "%.0f";
        // The saved value is min plus the notch times step, so it always lands on a notch even
        // when the stored value did not.
        return new class_7172<>(KEY + name,
                class_7172.method_42717(class_2561.method_43471(KEY + name + ".tooltip")),
                (label, index) -> class_315.method_41783(label,
                        class_2561.method_43470(
                                String.format(Locale.ROOT, format, min + index * step) + unit)),
                new class_7172.class_7174(0, notches),
                start,
                notch -> save.accept(min + notch * step));
    }
}
