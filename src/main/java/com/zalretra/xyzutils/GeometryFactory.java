package com.zalretra.xyzutils;

import android.util.FloatMath;

import com.zalretra.deadlychambers.GameUtil;

public class GeometryFactory {
    /**
     * Builds the side wall as one triangle strip of sides + 1 top/bottom vertex pairs. The last
     * pair repeats the first position with u = 1.0, so the texture wraps around. 8 sides give 18
     * vertices, 54 vertex ints and 18 indices.
     */
    public static ModelData3D createUncappedCylinder(int height, int radius, int sides) {
        if (sides < 3) {
            sides = 3;
        }
        final int halfHeight = height / 2;
        final ModelData3D data = new ModelData3D();
        final int[] verts = new int[sides * 2 * 3 + 6]; //x,y,z of a top and a bottom vert per side, plus the closing pair
        final int[] tex = new int[sides * 2 * 2 + 4];   //u,v of a top and a bottom vert per side, plus the closing pair
        final short[] indices = new short[sides * 2 + 2];

        // The step is 45 degrees for 8 sides; sides * step makes the full turn for any count.
        final float radsPerSide = GameUtil.toRadians(360.0f / sides);
        // The u step is in 16.16 fixed point: 8192 for 8 sides, reaching 65536 at the closing
        // pair.
        final int uPerSide = FPMath.ONE / sides;   //pre-generate these values so they don't have to be computed constantly in the loops

        final int zBottom = -halfHeight;  //make the origin of the mesh in the center
        final int zTop = halfHeight;

        int xOffset;
        for (int i = 0; i <= sides; i++) {
            final int vertPairIndex = i * 6; //2 sets of x/y/z (top and bottom sets)
            final int indicesIndex = i * 2;  //2 indices (top and bottom verts)
            final int texIndex = i * 4;      //2 sets of u/v (coord for top and bottom verts)

            xOffset = (int)(radius * FloatMath.cos(i * radsPerSide));
            int y = (int)(radius * FloatMath.sin(i * radsPerSide));

            //top vert
            verts[vertPairIndex] = xOffset;
            verts[vertPairIndex + 1] = y;
            verts[vertPairIndex + 2] = zTop;

            //bottom vert
            verts[vertPairIndex + 3] = xOffset;
            verts[vertPairIndex + 4] = y;
            verts[vertPairIndex + 5] = zBottom;

            // Indices follow the top, bottom interleave, which is already strip order.
            indices[indicesIndex] = (short) (i*2);       //top
            indices[indicesIndex + 1] = (short) (i*2+1); //bottom

            tex[texIndex] = uPerSide * i;                    //x-coord for top vert
            tex[texIndex + 1] = 0;                           //y-coord for top vert
            tex[texIndex + 2] = uPerSide * i;                //x-coord for bottom vert
            tex[texIndex + 3] = FPMath.ONE;                  //y-coord for bottom vert
        }

        data.indices = indices;
        data.vertices = verts;
        // A strip of 2 * sides + 2 vertices forms 2 * sides triangles. vertexCount equals the
        // index count, which drawIndexedStrip uses as its count.
        data.faceCount = sides * 2;
        data.vertexCount = (sides * 2) + 2;
        data.tex = tex;

        return data;
    }
}
