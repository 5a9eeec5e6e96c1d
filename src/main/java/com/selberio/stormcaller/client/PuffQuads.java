package com.selberio.stormcaller.client;

import com.selberio.stormcaller.Stormcaller;

import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Shared cloud puff rendering: which puff texture, which shading, how it breathes.
 */
public final class PuffQuads {
    public static final class_2960 TEXTURE = Stormcaller.id("textures/entity/storm_cloud.png");
    /** Render type without a shader pack. */
    public static final class_1921 TYPE = class_1921.method_23580(TEXTURE);

    /** Shader-pack mode: the puffs drawn opaque in seam stages taken from the seam texture. */
    public static final class_2960 SEAM_TEXTURE = Stormcaller.id("textures/entity/storm_cloud_seam.png");
    /**
     * The seam texture has one row per entry of SEAM_STAGES, and quad() picks the row by coverage.
     */
    public static final class_1921 SEAM_TYPE = class_1921.method_23578(SEAM_TEXTURE);

    /** The puffs again for the shader pack's shadow pass. */
    public static final class_2960 SHADOW_TEXTURE = Stormcaller.id("textures/entity/storm_cloud_shader.png");
    public static final class_1921 SHADOW_TYPE = class_1921.method_23578(SHADOW_TEXTURE);

    /** Puff texture variants side by side. Drives the uv window in every mode. */
    public static final int VARIANTS = 4;

    /** Whether the cloud casts a shadow. */
    public static final boolean CAST_SHADOW = true;

    /** How far a shell is pushed back in the shadow pass, relative to its size. */
    private static final float SHADOW_PUSH = 2.0f;

    /**
     * RGB in 0..1, blended by nightFactor in baseColor.
     */
    private static final float[] DAY = {0.22f, 0.24f, 0.29f};
    private static final float[] NIGHT = {0.12f, 0.13f, 0.18f};
    private static final float[] GLOW = {0.78f, 0.80f, 0.95f};
    private static final float GLOW_STRENGTH = 0.5f;
    /**
     * Added to the base color at the top and bottom vertices, which gives each puff a vertical
     * gradient.
     */
    private static final float TOP_SHADE = 0.09f;
    private static final float BOTTOM_SHADE = -0.07f;

    /**
     * Used in place of DAY and NIGHT while a shader pack is active.
     */
    private static final float[] SHADER_DAY = {0.52f, 0.53f, 0.55f};
    private static final float[] SHADER_NIGHT = {0.44f, 0.45f, 0.48f};
    /** Top and bottom shade are multiplied by this under a shader pack. */
    private static final float SHADER_PUFF_SHADE = 2.0f;
    private static final float SHADER_HEIGHT_SHADE = 0.2f;
    private static final float SHADER_RANDOM_SHADE = 0.07f;
    /** Drift multiplier under a shader pack. */
    private static final float SHADER_MOTION = 0.5f;
    /** Alpha multiplier for the seam coverage under a shader pack. */
    private static final float SHADER_DENSITY = 1.3f;

    /**
     * Breathing: a slow, per-instance pulsing between rest size and inflated (0.35 = +35% at the
     * fullest breath), in shader mode only.
     */
    private static final float BREATH_DEPTH = 0.35f;
    /** Number of discrete breath steps. */
    private static final int BREATH_STEPS = 4;
    /**
     * Scaled per instance in breath() by a factor from 0.75 to 1.25 taken from the phase.
     */
    private static final float BREATH_SPEED = 0.035f;

    /** Coverage thresholds of the seam stages; each stage is one row of the seam texture. */
    private static final float[] SEAM_STAGES = seamStages();
    /** Opaque alpha for the seam quads. */
    private static final int SHADER_ALPHA = 0xFF;

    /**
     * How one puff quad is drawn in the current render mode: buffer, orientation, mode flags.
     */
    public record Style(class_4588 buffer, Quaternionf facing, boolean shader, boolean shadow, int light) {
    }

    private PuffQuads() {
    }

    /** One style for the whole quad run of a target. */
    @Nullable
    public static Style style(class_4597 buffers, class_4587 poseStack, Quaternionf camera, int packedLight) {
        // shadow is true only under a shader pack.
        boolean shader = ShaderCompat.shaderPackInUse();
        boolean shadow = shader && ShaderCompat.renderingShadowPass();

        // By default the puffs face the camera.
        Quaternionf facing = camera;
        if (shadow) {
            // in the shadow pass the shells face along the pose's rotation: taken as quaternion,
            // renormalized, conjugated
            facing = poseStack.method_23760().method_23761().getUnnormalizedRotation(new Quaternionf())
                    .normalize().conjugate();
        }

        class_1921 type = !shader ? TYPE : shadow ? SHADOW_TYPE : SEAM_TYPE;
        // full brightness without a shader pack
        return new Style(buffers.getBuffer(type), facing, shader, shadow,
                shader ? packedLight : 15728880);
    }

    /** The cloud's base color, blended between day and night. */
    public static float[] baseColor(class_1937 level, float partialTick, Style style) {
        float[] day = style.shader() ? SHADER_DAY : DAY;
        float[] night = style.shader() ? SHADER_NIGHT : NIGHT;
        float factor = nightFactor(level, partialTick);
        return new float[]{
                class_3532.method_16439(factor, day[0], night[0]),
                class_3532.method_16439(factor, day[1], night[1]),
                class_3532.method_16439(factor, day[2], night[2])
        };
    }

    /** Height and random shade of the shader mode, 0 in normal mode. */
    public static float shaderShade(Style style, float height01, int seed) {
        if (!style.shader()) {
            return 0f;
        }
        // Integer hash of the seed, overflow wrapping as in Java int arithmetic. The low 16 bits
        // map to -0.5..0.5 and then ±0.035. The height term adds ±0.1, so the total stays within
        // ±0.135.
        int h = seed * 0x9E3779B1;
        h ^= h >>> 15;
        float random = ((h & 0xFFFF) / 65535f - 0.5f) * SHADER_RANDOM_SHADE;
        return (class_3532.method_15363(height01, 0f, 1f) - 0.5f) * SHADER_HEIGHT_SHADE + random;
    }

    /** The drift multiplier for this mode. */
    public static float motion(Style style) {
        return style.shader() ? SHADER_MOTION : 1f;
    }

    /**
     * The breath scale of this frame. Normal mode shows none.
     */
    public static float breath(Style style, float age, float phase) {
        if (!style.shader()) {
            return 1f;
        }
        // phase is taken as 0..2π, so rate runs from 0.75 to 1.25 times BREATH_SPEED and instances
        // breathe out of step.
        float rate = BREATH_SPEED * (0.75f + 0.5f * (phase / 6.2831855f));
        float wave = 0.5f + 0.5f * class_3532.method_15374(age * rate + phase * 3.1f);
        // wave lies in 0..1. wave 1.0 would give step 4, so it is capped at 3. Steps 0..3 give
        // scales 1.0, 1.117, 1.233 and 1.35.
        return breathStep(Math.min(BREATH_STEPS - 1, (int) (wave * BREATH_STEPS)));
    }

    /** Rest size, then up in even steps to the fullest breath. */
    private static float breathStep(int step) {
        // Example: step 3 gives 1 + 0.35 * 3 / 3 = 1.35. With BREATH_STEPS of 1 the division would
        // be by zero.
        return 1f + BREATH_DEPTH * step / (BREATH_STEPS - 1);
    }

    /** Seam stages: four thin stages, then one per breath step. */
    private static float[] seamStages() {
        // Gives 8 ascending stages: 0.45, 0.6, 0.78, 0.9, then 1.0, 1.117, 1.233, 1.35. seamStage
        // relies on the order, and the seam texture needs that many rows.
        float[] thin = {0.45f, 0.6f, 0.78f, 0.9f};
        float[] stages = new float[thin.length + BREATH_STEPS];
        System.arraycopy(thin, 0, stages, 0, thin.length);
        for (int b = 0; b < BREATH_STEPS; b++) {
            stages[thin.length + b] = breathStep(b);
        }
        return stages;
    }

    /** Highest seam stage the given coverage reaches, or -1 below the first one. */
    private static int seamStage(float coverage) {
        // Scans from the top, so the highest reached stage wins. The 1e-3 slack lets coverage that
        // lands a hair under a threshold through float error still count.
        for (int i = SEAM_STAGES.length - 1; i >= 0; i--) {
            if (SEAM_STAGES[i] <= coverage + 1e-3f) {
                return i;
            }
        }
        return -1;
    }

    /** 0 in daylight, 1 at night, derived from the real sky brightness. */
    public static float nightFactor(class_1937 level, float partialTick) {
        // Only a client level whose dimension flag is set uses the sky. Any other level gets the
        // fixed 0.5.
        if (level instanceof class_638 client && client.method_8597().comp_642()) {
            float sky = client.method_23783(partialTick);
            // sky 1.0 gives 0 and sky 0.2 or lower gives 1. sky 0.6 gives 0.5.
            return class_3532.method_15363((1f - sky) / 0.8f, 0f, 1f);
        }
        return 0.5f;
    }

    /** One puff quad (the PoseStack setup is the caller's job). */
    public static void quad(Style style, class_4587.class_4665 pose, float s, float[] color, float shade, float glow,
                            float alpha, int variant, @Nullable float[] tint, float tintAmount, float breath) {
        // the variants are packed as columns on the texture
        float u0 = variant / (float) VARIANTS;
        // variant must be 0..VARIANTS-1 to stay inside the texture. Variant 2 gives u 0.5 to 0.75.
        float u1 = (variant + 1) / (float) VARIANTS;
        float v0 = 0f;
        float v1 = 1f;
        float topShade = TOP_SHADE;
        float bottomShade = BOTTOM_SHADE;
        boolean seam = false;
        if (style.shader()) {
            topShade *= SHADER_PUFF_SHADE;
            bottomShade *= SHADER_PUFF_SHADE;
            if (!style.shadow()) {
                // the shell's coverage picks its seam row; below the thinnest stage it is skipped
                int stage = seamStage(Math.min(1f, alpha * SHADER_DENSITY) * breath);
                if (stage < 0) {
                    return;
                }
                // With 8 stages, stage 1 gives v 0.125 to 0.25.
                v0 = (float) stage / SEAM_STAGES.length;
                v1 = (stage + 1f) / SEAM_STAGES.length;
                seam = true;
            }
        }
        int[] top = rgba(color, shade + topShade, glow, alpha, tint, tintAmount);
        int[] bottom = rgba(color, shade + bottomShade, glow, alpha, tint, tintAmount);
        if (seam) {
            // Seam quads are opaque. Their coverage comes from the chosen row, not from alpha.
            top[3] = SHADER_ALPHA;
            bottom[3] = SHADER_ALPHA;
        }

        // shadow pass: each shell is pushed back along its facing
        float z = style.shadow() ? -s * SHADOW_PUSH : 0f;

        // Corners run bottom-left, bottom-right, top-right, top-left. The bottom pair carries v1
        // and the bottom color.
        vertex(style, pose, -s, -s, z, bottom, u0, v1);
        vertex(style, pose, s, -s, z, bottom, u1, v1);
        vertex(style, pose, s, s, z, top, u1, v0);
        vertex(style, pose, -s, s, z, top, u0, v0);
    }

    private static int[] rgba(float[] color, float shade, float glow, float alpha, @Nullable float[] tint, float tintAmount) {
        int[] c = new int[4];
        for (int i = 0; i < 3; i++) {
            // Shade is clamped before the tint. Glow then blends toward GLOW by up to
            // GLOW_STRENGTH, so glow 1 lands halfway.
            float v = class_3532.method_15363(color[i] + shade, 0f, 1f);
            // optional tint
            if (tint != null && tintAmount > 0f) {
                v = class_3532.method_16439(tintAmount, v, tint[i]);
            }
            c[i] = (int) (class_3532.method_16439(class_3532.method_15363(glow, 0f, 1f) * GLOW_STRENGTH, v, GLOW[i]) * 255f);
        }
        // The cast truncates, so alpha 0.999 gives 254.
        c[3] = (int) (class_3532.method_15363(alpha, 0f, 1f) * 255f);
        return c;
    }

    private static void vertex(Style style, class_4587.class_4665 pose, float x, float y, float z, int[] c, float u, float v) {
        class_4588 vertex = style.buffer().method_56824(pose, x, y, z)
                .method_1336(c[0], c[1], c[2], c[3])
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(style.light());
        if (style.shader()) {
            // pseudo normals pointing outward from the quad center, for the shader pack's lighting
            float nx = Math.signum(x);
            float ny = Math.signum(y);
            float length = (float) Math.sqrt(nx * nx + ny * ny + 1f);
            vertex.method_60831(pose, nx / length, ny / length, 1f / length);
        } else {
            // Without a shader pack every vertex gets a flat upward normal.
            vertex.method_60831(pose, 0f, 1f, 0f);
        }
    }

    /** Smooth rise on [0,1], flat at both ends. */
    public static float smooth(float x) {
        float t = class_3532.method_15363(x, 0f, 1f);
        // Example: 0.5 gives 0.5 and 0.25 gives 0.156.
        return t * t * (3f - 2f * t);
    }
}
