/* Stand-in for Minecraft's ClientWorld (intermediary class_638): the entities the client knows, over a world of air and the solid full blocks a run places. */
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public class class_638 implements class_1922 {
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();
    private final Set<class_2338> solid = new HashSet<>();

    public void add(class_1297 entity) { entities.put(entity.method_5628(), entity); }

    public void remove(class_1297 entity) { entities.remove(entity.method_5628()); }

    public void placeBlock(class_2338 pos) { solid.add(pos); }

    public Iterable<class_1297> method_18112() { return List.copyOf(entities.values()); }

    public class_1297 method_8469(int id) { return entities.get(id); }

    public class_1297 method_18470(UUID uuid) {
        for (class_1297 entity : entities.values()) {
            if ((entity instanceof class_746 || entity instanceof class_3222) && entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box) && filter.test(type.cast(entity))) {
                out.add(type.cast(entity));
            }
        }
        return out;
    }

    /** No solid block overlaps the box. */
    public boolean method_52569(class_1297 entity, class_238 box) {
        // Only the placed full blocks are tested and the entity argument is ignored, while
        // Minecraft also counts collidable entities and the world border.
        for (class_2338 pos : solid) {
            if (blockBox(pos).method_994(box)) return false;
        }
        return true;
    }

    /**
     * Positions above or below the build limit are plain air here, while Minecraft gives void air
     * there.
     */
    @Override
    public class_2680 method_8320(class_2338 pos) { return solid.contains(pos) ? class_2680.SOLID : class_2680.AIR; }

    @Override
    public class_3610 method_8316(class_2338 pos) { return class_3610.EMPTY; }

    /** The first solid block along the segment; a start inside a block hits at the start. */
    public class_3965 method_17742(class_3959 context) {
        class_243 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_2338 pos : solid) {
            class_238 box = blockBox(pos);
            Optional<class_243> hit = box.method_1006(context.from) ? Optional.of(context.from)
                    : box.method_992(context.from, context.to);
            if (hit.isPresent() && hit.get().method_1025(context.from) < bestDistance) {
                best = hit.get();
                bestDistance = best.method_1025(context.from);
            }
        }
        return best == null ? new class_3965(context.to, true) : new class_3965(best, false);
    }

    private static class_238 blockBox(class_2338 pos) {
        return class_265.FULL_CUBE.method_1107().method_996(pos);
    }
}
