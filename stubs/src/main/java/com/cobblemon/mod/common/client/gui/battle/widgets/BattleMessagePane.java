/* Stand-in for Cobblemon's BattleMessagePane: the battle log widget, drawing the last lines of the client battle's log and taking clicks. */
package com.cobblemon.mod.common.client.gui.battle.widgets;

import com.cobblemon.mod.common.client.battle.ClientBattle;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_5481;

public class BattleMessagePane extends class_339 {
    private static final int LINES = 4;

    private final ClientBattle battle;
    /** Frames in which the pane drew. */
    public int draws;

    public BattleMessagePane(ClientBattle battle) {
        super(160, 50, class_2561.method_43470("battle log"));
        this.battle = battle;
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        draws++;
        List<class_2561> log = battle.messages;
        int y = context.method_51443() - height;
        for (class_2561 line : log.subList(Math.max(0, log.size() - LINES), log.size())) {
            context.method_51430(class_310.method_1551().field_1772, new class_5481(line.getString()), 4, y, 0xFFFFFFFF, false);
            y += 10;
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) { return true; }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return true; }
}
