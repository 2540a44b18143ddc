package com.zalretra.xyzutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * An S3D file is one Java-serialized HashMap of group name to ModelData3D, as written by
 * ObjectOutputStream.writeObject(map).
 */
public class S3DImporter {

    /**
     * Reads the map back and closes the stream.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, ModelData3D> importS3D(InputStream in) throws IOException {
        ObjectInputStream objectIn = new ObjectInputStream(in);
        try {
            return (HashMap<String, ModelData3D>) objectIn.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        } finally {
            objectIn.close();
        }
    }
}
