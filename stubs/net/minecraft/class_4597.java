// Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): hands out a vertex consumer per render layer; the immediate provider records every drawn batch.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    /** One recorded vertex with every attribute a layer may carry. */
    record Vertex(float x, float y, float z, int red, int green, int blue, int alpha,
            float u, float v, int overlay, int light, float nx, float ny, float nz) {
    }

    /** What one draw of a layer put on screen. */
    record Batch(class_1921 layer, List<Vertex> vertices) {
        public int quads() {
            return vertices.size() / 4;
        }

        @Override
        public String toString() {
            return layer + ": " + quads() + " quads, " + vertices.size() + " vertices";
        }
    }

    /** A vertex consumer that keeps the vertices written into it. */
    final class Recorder implements class_4588 {
        final List<Vertex> vertices = new ArrayList<>();
        private float x, y, z, u, v, nx, ny, nz;
        private int red = 255, green = 255, blue = 255, alpha = 255, overlay, light;
        private boolean open;

        private void flush() {
            if (open) {
                vertices.add(new Vertex(x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz));
                open = false;
            }
        }

        @Override
        public class_4588 vertex(float x, float y, float z) {
            flush();
            this.x = x;
            this.y = y;
            this.z = z;
            // Each new vertex starts white with zero UV, normal, overlay and light, so a vertex
            // that never sets an attribute is still recorded; the game's buffer builder throws for
            // a vertex missing an element its layer needs.
            red = green = blue = alpha = 255;
            u = v = nx = ny = nz = 0;
            overlay = light = 0;
            open = true;
            return this;
        }

        @Override
        public class_4588 method_1336(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public class_4588 method_22922(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public class_4588 method_60803(int light) {
            this.light = light;
            return this;
        }

        @Override
        public class_4588 normal(float x, float y, float z) {
            nx = x;
            ny = y;
            nz = z;
            return this;
        }

        List<Vertex> take() {
            flush();
            List<Vertex> out = new ArrayList<>(vertices);
            vertices.clear();
            return out;
        }
    }

    class class_4598 implements class_4597 {
        private final Map<class_1921, Recorder> pending = new LinkedHashMap<>();
        /** Every batch drawn so far; the client moves them into its frame record. */
        public final List<Batch> drawn = new ArrayList<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            return pending.computeIfAbsent(layer, l -> new Recorder());
        }

        /** Draws what the layer holds. */
        public void method_22994(class_1921 layer) {
            Recorder recorder = pending.remove(layer);
            if (recorder != null) {
                List<Vertex> vertices = recorder.take();
                if (!vertices.isEmpty()) {
                    drawn.add(new Batch(layer, vertices));
                }
            }
        }

        /** Draws every layer that holds vertices. */
        public void draw() {
            for (class_1921 layer : new ArrayList<>(pending.keySet())) {
                method_22994(layer);
            }
        }

        public List<Batch> takeDrawn() {
            List<Batch> out = new ArrayList<>(drawn);
            drawn.clear();
            return out;
        }
    }
}
