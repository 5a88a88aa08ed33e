// Stand-in for Minecraft's Block: solid or not, an optional fluid, a shape and its block states.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final boolean solid;
    private final FluidState fluid;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;
    private String name = getClass().getSimpleName();

    public Block() {
        this(true);
    }

    public Block(boolean solid) {
        this(solid, Fluids.EMPTY);
    }

    public Block(boolean solid, Fluid fluid) {
        this.solid = solid;
        this.fluid = fluid.defaultFluidState();
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>();
        m_7926_(builder);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : builder.properties()) {
            values.put(p, p.getPossibleValues().get(0));
        }
        defaultState = stateFor(values);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return false;
    }

    public FluidState fluidState() {
        return fluid;
    }

    /** Shape for outline and collision; solid blocks are full cubes, the rest have none. */
    public VoxelShape getShape(BlockState state) {
        return solid ? VoxelShape.block() : VoxelShape.EMPTY;
    }

    /** Block light given off (0..15). */
    public int lightEmission(BlockState state) {
        return 0;
    }

    /** Called each tick for a living entity whose feet are in this block. */
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** Called each tick for a living entity standing on top of this block. */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public Block named(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return "Block{" + name + "}";
    }
}
