/* Stand-in for BattleExtras' in-world battle overlay (name.modid.client.BattleEntityOverlayRenderer): it only records that it drew. */
package name.modid.client;

import net.minecraft.class_1297;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public final class BattleEntityOverlayRenderer {
    /** Set by each render; the game loop reads and clears it every frame. */
    public static boolean drawn;

    private BattleEntityOverlayRenderer() {}

    public static void renderBattleOverlay(class_1297 entity, class_4587 matrices, class_4597 buffers, class_4184 camera,
                                           float tickDelta, double x, double y, double z) {
        drawn = true;
    }
}
