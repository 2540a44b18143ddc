/*
 * Serializable mesh record holding flat 16.16 fixed-point arrays for positions (x,y,z per vertex),
 * texture coordinates, normals and indices, along with their counts. Helpers scan the positions
 * for the bounding-box corners as float vectors and dump the arrays to standard output.
 * GeometryFactory fills one directly, and ModelDataBuffer turns it into GL buffers.
 */
package com.zalretra.xyzutils;

import java.io.Serializable;
import java.util.Arrays;

import javax.vecmath.Vector3f;

public class ModelData3D implements Serializable {
    private static final long serialVersionUID = -7315204721065762449L;
    public String name;
    public int[] vertices;
    public short[] indices;
    public int[] tex;
    public int[] normals;
    public int faceCount;
    public int vertexCount;

    private Vector3f createVectorf(int x, int y, int z) {
        return new Vector3f((float)x / 65536f, (float)y / 65536f, (float)z / 65536f);
    }

    public Vector3f findMin() {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;

        final int[] verts = vertices;
        // Only whole triples are read; leftover entries from a length not divisible by 3 are
        // skipped. With no vertices the loop never runs, and each component stays
        // Integer.MAX_VALUE, about 32768.0 after scaling.
        final int vertsLength = verts.length / 3;
        for (int i = 0; i < vertsLength; i++) {
            final int index = i * 3;
            int x = verts[index];
            int y = verts[index + 1];
            int z = verts[index + 2];
            if (x < minX)
                minX = x;
            if (y < minY)
                minY = y;
            if (z < minZ)
                minZ = z;
        }

        Vector3f min = new Vector3f();
        // Dividing by 65536 turns 16.16 values into floats, so 98304 becomes 1.5.
        min.set((float)minX / 65536f, (float)minY / 65536f, (float)minZ / 65536f);
        return min;
    }

    public Vector3f findMax() {
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        final int[] verts = vertices;
        // Works like findMin; empty input leaves Integer.MIN_VALUE, -32768.0 after scaling.
        final int vertsLength = verts.length / 3;
        for (int i = 0; i < vertsLength; i++) {
            final int index = i * 3;
            int x = verts[index];
            int y = verts[index + 1];
            int z = verts[index + 2];
            if (x > maxX)
                maxX = x;
            if (y > maxY)
                maxY = y;
            if (z > maxZ)
                maxZ = z;
        }

        Vector3f max = new Vector3f();
        max.set((float)maxX / 65536f, (float)maxY / 65536f, (float)maxZ / 65536f);
        return max;
    }

    public void print() {
        System.out.println("Group [" + name + "]");
        System.out.println("vertices=" + Arrays.toString(vertices));
        System.out.println("tex=" + Arrays.toString(tex));
        System.out.println("normals=" + Arrays.toString(normals));
        System.out.println("indices=" + Arrays.toString(indices));
    }
}
