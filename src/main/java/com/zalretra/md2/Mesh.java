/*
 * Holds one frame of a model: its name, vertex positions, normals, and the texture, normal-map and
 * specular image file names behind get/set pairs.
 */
package com.zalretra.md2;

import java.nio.IntBuffer;

public class Mesh {
	
	public String name;
	/**
	 * Three ints per vertex, as AnimationManager passes vertexCount * 3 as the length.
	 */
	public IntBuffer verts;
	public int [] normals;
	String texture_file;
	String normal_file;
	String specular_file;
	
	public String getTextureFile(){
		return texture_file;
	}
	
	public void setTextureFile(String texture){
		texture_file = texture;
	}
	
	public String getNormalFile(){
		return normal_file;
	}
	
	public void setNormalFile(String texture){
		normal_file = texture;
	}
	
	public String getSpecularFile(){
		return specular_file;
	}
	
	public void setSpecularFile(String texture){
		specular_file = texture;
	}
}
