// Stand-in for Minecraft's Camera (intermediary class_4184): position and rotation taken from the focused entity, with the derived plane vectors.
package net.minecraft;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 pos = new class_243(0, 0, 0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f horizontalPlane = new Vector3f(0, 0, -1);
    private final Vector3f verticalPlane = new Vector3f(0, 1, 0);
    private final Vector3f diagonalPlane = new Vector3f(-1, 0, 0);

    /** Follows the entity: its eye position (interpolated) and its look direction. */
    public void update(@Nullable class_1297 entity, float tickDelta) {
        if (entity == null) {
            return;
        }
        double x = entity.field_6014 + (entity.method_23317() - entity.field_6014) * tickDelta;
        double y = entity.field_6036 + (entity.method_23318() - entity.field_6036) * tickDelta;
        double z = entity.field_5969 + (entity.method_23321() - entity.field_5969) * tickDelta;
        double eye = entity.method_33571().field_1351 - entity.method_23318();
        // Always first person: the game also eases the eye height and moves the camera back for
        // third-person views.
        setPos(new class_243(x, y + eye, z));
        // Uses the current yaw and pitch; the game interpolates them with tickDelta too.
        setRotation(entity.method_36454(), entity.method_36455());
    }

    public void setPos(class_243 pos) {
        this.pos = pos;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - yaw * ((float) Math.PI / 180F), -pitch * ((float) Math.PI / 180F), 0.0F);
        new Vector3f(0, 0, -1).rotate(rotation, horizontalPlane);
        new Vector3f(0, 1, 0).rotate(rotation, verticalPlane);
        new Vector3f(-1, 0, 0).rotate(rotation, diagonalPlane);
    }

    public class_243 method_19326() {
        return pos;
    }

    public Vector3f method_19336() {
        return verticalPlane;
    }

    public Vector3f method_35689() {
        return diagonalPlane;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}
