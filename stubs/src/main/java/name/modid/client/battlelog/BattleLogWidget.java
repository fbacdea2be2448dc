/* Stand-in for BattleExtras' older battle log widget (name.modid.client.battlelog.BattleLogWidget): it only records that it drew. */
package name.modid.client.battlelog;

import net.minecraft.class_332;

public final class BattleLogWidget {
    /** Set by each render; the game loop reads and clears it every frame. */
    public static boolean drawn;

    private BattleLogWidget() {}

    public static void render(class_332 context, int x, int y, float delta) {
        drawn = true;
    }
}
