/* Stand-in for Minecraft's MatrixStack (intermediary class_4587): a stack of JOML position matrices that computes for real. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    /** Starts with one identity entry. */
    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** push: a copy of the top entry goes on top. */
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().positionMatrix)));
    }

    /** pop. */
    public void method_22909() {
        stack.pop();
    }

    /** peek: the top entry. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    /** translate(x, y, z). */
    public void method_22904(double x, double y, double z) {
        stack.peek().positionMatrix.translate((float) x, (float) y, (float) z);
    }

    /** scale(x, y, z). */
    public void method_22905(float x, float y, float z) {
        stack.peek().positionMatrix.scale(x, y, z);
    }

    /** multiply(quaternion): rotates the top matrix. */
    public void method_22907(Quaternionf rotation) {
        stack.peek().positionMatrix.rotate(rotation);
    }

    /** Stand-in for MatrixStack.Entry (intermediary class_4587.class_4665). */
    public static final class class_4665 {
        private final Matrix4f positionMatrix;

        class_4665(Matrix4f positionMatrix) {
            this.positionMatrix = positionMatrix;
        }

        /** getPositionMatrix: the live matrix of this entry. */
        public Matrix4f method_23761() {
            return positionMatrix;
        }
    }
}
