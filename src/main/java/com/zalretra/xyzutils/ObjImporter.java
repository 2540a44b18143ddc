package com.zalretra.xyzutils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Reads Wavefront OBJ text into one ModelData3D per group: a plain triangle list in 16.16 fixed
 * point, one u,v pair per vertex, in the file's counter-clockwise winding. A "g" or "o" line names
 * the group the following faces go to; faces before any name go to "default", and a name seen
 * again adds to its group. Polygons are fanned from their first corner. Only v, vt and f are
 * read; normals are left null.
 */
public class ObjImporter {

    private static final String DEFAULT_GROUP = "default";

    /**
     * OBJ puts v = 0 at the bottom of the image, while textures uploaded from a Bitmap put its
     * top row at v = 0; flipV turns v into 1 - v to match them. A corner without a texture index
     * gets u,v 0,0. The stream is closed.
     */
    public static HashMap<String, ModelData3D> importObj(InputStream in, boolean flipV) throws IOException {
        float[] positions = new float[3 * 256];
        int positionCount = 0;
        float[] texCoords = new float[2 * 256];
        int texCoordCount = 0;
        HashMap<String, Group> groups = new HashMap<String, Group>();
        String groupName = DEFAULT_GROUP;

        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] tokens = line.trim().split("\\s+");
                String type = tokens[0];

                if (type.equals("v")) {
                    if (positionCount * 3 == positions.length)
                        positions = Arrays.copyOf(positions, positions.length * 2);
                    positions[positionCount * 3] = Float.parseFloat(tokens[1]);
                    positions[positionCount * 3 + 1] = Float.parseFloat(tokens[2]);
                    positions[positionCount * 3 + 2] = Float.parseFloat(tokens[3]);
                    positionCount++;
                } else if (type.equals("vt")) {
                    if (texCoordCount * 2 == texCoords.length)
                        texCoords = Arrays.copyOf(texCoords, texCoords.length * 2);
                    float v = tokens.length > 2 ? Float.parseFloat(tokens[2]) : 0f;
                    texCoords[texCoordCount * 2] = Float.parseFloat(tokens[1]);
                    texCoords[texCoordCount * 2 + 1] = flipV ? 1f - v : v;
                    texCoordCount++;
                } else if (type.equals("g") || type.equals("o")) {
                    groupName = tokens.length > 1 ? line.trim().substring(type.length()).trim() : DEFAULT_GROUP;
                } else if (type.equals("f")) {
                    Group group = groups.get(groupName);
                    if (group == null) {
                        group = new Group();
                        groups.put(groupName, group);
                    }
                    // Corners are v, v/vt, v//vn or v/vt/vn; negative indices count back from
                    // the last one read.
                    int corners = tokens.length - 1;
                    int[] v = new int[corners];
                    int[] vt = new int[corners];
                    for (int i = 0; i < corners; i++) {
                        String[] parts = tokens[i + 1].split("/");
                        v[i] = toIndex(parts[0], positionCount);
                        vt[i] = parts.length > 1 && parts[1].length() > 0 ? toIndex(parts[1], texCoordCount) : -1;
                    }
                    for (int i = 1; i + 1 < corners; i++) {
                        group.add(positions, texCoords, v[0], vt[0]);
                        group.add(positions, texCoords, v[i], vt[i]);
                        group.add(positions, texCoords, v[i + 1], vt[i + 1]);
                    }
                }
            }
        } finally {
            reader.close();
        }

        HashMap<String, ModelData3D> models = new HashMap<String, ModelData3D>();
        for (String name : groups.keySet()) {
            Group group = groups.get(name);
            ModelData3D data = new ModelData3D();
            data.name = name;
            data.vertices = Arrays.copyOf(group.vertices, group.count * 3);
            data.tex = Arrays.copyOf(group.tex, group.count * 2);
            // Drawing reads the vertices in order, so the indices only count them.
            data.indices = new short[group.count];
            for (int i = 0; i < group.count; i++)
                data.indices[i] = (short) i;
            data.vertexCount = group.count;
            data.faceCount = group.count / 3;
            models.put(name, data);
        }
        return models;
    }

    private static int toIndex(String token, int count) {
        int index = Integer.parseInt(token);
        return index < 0 ? count + index : index - 1;
    }

    /**
     * The triangle corners of one group as they are read.
     */
    private static class Group {
        int[] vertices = new int[3 * 64];
        int[] tex = new int[2 * 64];
        int count;

        void add(float[] positions, float[] texCoords, int v, int vt) {
            if (count * 3 == vertices.length) {
                vertices = Arrays.copyOf(vertices, vertices.length * 2);
                tex = Arrays.copyOf(tex, tex.length * 2);
            }
            vertices[count * 3] = FPMath.toFP(positions[v * 3]);
            vertices[count * 3 + 1] = FPMath.toFP(positions[v * 3 + 1]);
            vertices[count * 3 + 2] = FPMath.toFP(positions[v * 3 + 2]);
            if (vt >= 0) {
                tex[count * 2] = FPMath.toFP(texCoords[vt * 2]);
                tex[count * 2 + 1] = FPMath.toFP(texCoords[vt * 2 + 1]);
            }
            count++;
        }
    }
}
