// Stand-in for Minecraft's VertexConsumer (intermediary class_4588): takes vertices one attribute at a time; the base calls transform positions and normals with the pose.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface class_4588 {
    /** Starts a vertex at an already transformed position. */
    class_4588 vertex(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22922(int overlay);

    class_4588 method_60803(int light);

    /** Sets the normal of the current vertex, already transformed. */
    class_4588 normal(float x, float y, float z);

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1.0f));
        return vertex(position.x(), position.y(), position.z());
    }

    default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        return method_22918(entry.method_23761(), x, y, z);
    }

    default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) {
        Vector3f n = entry.normalMatrix().transform(new Vector3f(x, y, z));
        return normal(n.x(), n.y(), n.z());
    }
}
