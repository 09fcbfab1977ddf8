/*
 * Builds the program's full shader table as a fresh array on each call. Every entry pairs a
 * generated raw resource id with a type written out explicitly, not taken from
 * Shader.inferTypeFromFilename. The array holds 63 shaders: 8 vertex shaders at positions 0 to 7
 * and 55 fragment shaders at positions 8 to 62. The fragment group ends with the plain_* and frame
 * entries.
 */
package com.gallalia.camera2.resources;

import com.gallalia.camera2.R;

/**
 * Stateless holder for the static builder. Nothing here caches the result, so each caller gets its
 * own Shader objects.
 */
public class ShaderList {
	
    /**
     * Builds the list of shaders: vertex shaders first,
     * fragment shaders after them.
     */
    public static Shader[] buildShaderList() {

        // Array position is the only ordering. effect_original sits at index 8 and frame at 62,
        // and inserting an entry anywhere shifts every later index by one. Each R.raw name must
        // match a file in the raw resources or the build fails, because R is generated from them.
        // Some names appear in both groups as different resources: vertex_shader_frame versus
        // frame, and vertex_shader_blur_* versus effect_blur_*.
        Shader shaderList[] = { 
                
                // Vertex shaders
                new Shader(R.raw.vertex_shader_default, Shader.VERTEX_SHADER), 
                new Shader(R.raw.vertex_shader_default2, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_blur_horizontal, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_blur_vertical, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_edge_detection, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_transform, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_2texcoords_flux, Shader.VERTEX_SHADER),
                new Shader(R.raw.vertex_shader_frame, Shader.VERTEX_SHADER),
                
                // Fragment shaders
                new Shader(R.raw.effect_original, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_experimental, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_comic, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_dark_novel, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_ruscha, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_art1, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_marker, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_hope, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_green_rain, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_green_rain_lines, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_blur_vertical, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_blur_horizontal, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_blur_combine, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_glow, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_distress, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_cga, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_ega, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vga, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_monochrome, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_game_guy, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_ascii, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_20s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_20s_thumb, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_40s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_50s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_60s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_70s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_old_movie_80s, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_lomo1, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_lomo2, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_lomo3, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_lomo4, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_mono1, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_mono2, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_mono3, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_mono4, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_redscale, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage1, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage2, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage3, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage4, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage5, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_vintage6, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_sketch1, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_sketch2, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_sketch3, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_color3dlut, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_waterchroma, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_halftone, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.effect_halftone_comic, Shader.FRAGMENT_SHADER),
                new Shader(R.raw.plain_rgb, Shader.FRAGMENT_SHADER), 
                new Shader(R.raw.plain_rgba, Shader.FRAGMENT_SHADER), 
                new Shader(R.raw.plain_yuv, Shader.FRAGMENT_SHADER), 
                new Shader(R.raw.plain_ui, Shader.FRAGMENT_SHADER), 
                new Shader(R.raw.frame, Shader.FRAGMENT_SHADER),  
        };

        // Returned directly, not copied. A new array is built on every call, so changes a caller
        // makes to it affect no other caller.
        return shaderList; 
    }
}
