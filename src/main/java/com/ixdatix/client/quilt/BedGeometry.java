/*
 * Turns a bed's block position into a bounding box in blocks by going from the block entity to its
 * renderer, taking a model object out of the renderer's fields by type name, and then taking the
 * first AABB field found on that model. Each stage returns null when nothing matches, and any
 * thrown error also ends in null, so callers must handle a missing box.
 */
package com.ixdatix.client.quilt;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Reads the bounding box of a bed from the model held by its block-entity renderer.
 *
 * <p>Every reflective read is guarded; on any failure it returns {@code null}.
 */
public final class BedGeometry {

    /** Blockbench draws models in pixels; Minecraft renders in blocks. */
    private static final float PIXELS = 16f;

    /**
     * Not instantiable; the class only offers the static lookup.
     */
    private BedGeometry() {
    }

    /**
     * The bounding box of the bed model at {@code bed}, in blocks, or {@code null} if it can't be read.
     */
    public static AABB bounds(BlockPos bed) {
        try {
            // Each lookup that yields nothing returns null early, so a position with no block
            // entity or no renderer never reaches reflection.
            BlockEntity be = Minecraft.m_91087_().f_91073_.m_7702_(bed);
            if (be == null) {
                return null;
            }
            BlockEntityRenderer<?> renderer = Minecraft.m_91087_().m_167982_().m_112265_(be);
            if (renderer == null) {
                return null;
            }
            // The model is an instance field of the renderer, found by its type name.
            Object model = findModel(renderer);
            if (model == null) {
                return null;
            }
            AABB raw = findBounds(model);
            if (raw == null) {
                return null;
            }
            // The model is in pixels; convert to blocks if it looks pixel-sized.
            float scale = (raw.m_82362_() > 4.0 || raw.m_82376_() > 4.0) ? (1f / PIXELS) : 1f;
            // The scale applies to all six corners about the origin, so offsets shrink along with
            // the size.
            return new AABB(raw.f_82288_ * scale, raw.f_82289_ * scale, raw.f_82290_ * scale,
                    raw.f_82291_ * scale, raw.f_82292_ * scale, raw.f_82293_ * scale);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Finds the renderer's model instance (a non-null field whose type name looks like a model). */
    private static Object findModel(Object renderer) throws IllegalAccessException {
        // Climbs from the concrete class up to Object, so fields inherited from superclasses are
        // also searched, subclass fields first.
        for (Class<?> c = renderer.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                String name = f.getType().getName();
                // Matches by substring of the fully qualified type name. The first non-null match
                // in declaration order wins, and null-valued matches are skipped.
                if (name.contains("bedrock") || name.contains("Bedrock") || name.contains("Model")) {
                    f.setAccessible(true);
                    Object m = f.get(renderer);
                    if (m != null) {
                        return m;
                    }
                }
            }
        }
        return null;
    }

    /** Finds the first non-null {@link AABB} field on the model. */
    private static AABB findBounds(Object model) throws IllegalAccessException {
        for (Class<?> c = model.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // isAssignableFrom also accepts fields typed as a subclass of AABB.
                if (AABB.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object v = f.get(model);
                    // The pattern test also rejects a null field value, so the search goes on to
                    // the next candidate.
                    if (v instanceof AABB box) {
                        return box;
                    }
                }
            }
        }
        return null;
    }
}
