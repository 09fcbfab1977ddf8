/*
 * Pairs a raw resource id with a vertex or fragment type, and loads that resource's bytes on
 * request through a shared helper.
 */
package com.gallalia.camera2.resources;

import android.content.res.Resources;

import com.torsato.shared.util.Util;

public class Shader {
    
    public static int VERTEX_SHADER = 0;
    public static int FRAGMENT_SHADER = 1;
    
    private int mId; // resource id
    private int mType;
    
    public Shader(int id, int type) {
        mId = id;
        mType = type;
    }
    
    public byte[] loadData(Resources resources) {
        return Util.loadRawResourceCString(resources, mId);
    }
    
    public int getId() {
        return mId;
    }
    
    /**
     * Only a suffix test: "x.vsh" is vertex, while "x.fsh", "x.glsl" or a bare name all fall to
     * fragment.
     */
    public static int inferTypeFromFilename(String path) {
        return path.endsWith("vsh") ? VERTEX_SHADER : FRAGMENT_SHADER;
    }
    
    public String getName(Resources resources) {
        return resources.getResourceName(mId);
    }
    
    public int getType() {
        return mType;
    }
}
