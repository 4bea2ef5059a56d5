// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: the host game is not available here.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

// A union of boxes (block-local units), kept in a canonical order so equal unions compare equal.
public class VoxelShape {
    private static final Comparator<AABB> ORDER = Comparator.<AABB>comparingDouble(b -> b.minX).thenComparingDouble(b -> b.minY)
            .thenComparingDouble(b -> b.minZ).thenComparingDouble(b -> b.maxX).thenComparingDouble(b -> b.maxY).thenComparingDouble(b -> b.maxZ);
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        List<AABB> sorted = new ArrayList<>();
        for (AABB b : boxes) {
            if (b.getXsize() > 0 && b.getYsize() > 0 && b.getZsize() > 0 && !sorted.contains(b)) sorted.add(b);
        }
        sorted.sort(ORDER);
        this.boxes = Collections.unmodifiableList(sorted);
    }

    public boolean isEmpty() { return boxes.isEmpty(); }

    /**
     * Returns the shape's own unmodifiable list; Minecraft builds a new mutable list on each call,
     * so adding to this result throws.
     */
    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB out = boxes.get(0);
        for (AABB b : boxes) out = out.minmax(b);
        return out;
    }

    public double min(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.POSITIVE_INFINITY;
        AABB b = bounds();
        return axis == Direction.Axis.X ? b.minX : axis == Direction.Axis.Y ? b.minY : b.minZ;
    }

    public double max(Direction.Axis axis) {
        if (boxes.isEmpty()) return Double.NEGATIVE_INFINITY;
        AABB b = bounds();
        return axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ;
    }

    public VoxelShape move(double x, double y, double z) {
        List<AABB> moved = new ArrayList<>();
        for (AABB b : boxes) moved.add(b.move(x, y, z));
        return new VoxelShape(moved);
    }

    @Override
    public boolean equals(Object o) { return this == o || (o instanceof VoxelShape s && boxes.equals(s.boxes)); }

    @Override
    public int hashCode() { return boxes.hashCode(); }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
