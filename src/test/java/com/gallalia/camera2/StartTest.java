package com.gallalia.camera2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;


import com.gallalia.camera2.resources.Shader;
import com.gallalia.camera2.resources.ShaderList;
import com.gallalia.camera2.resources.StringTexture;
import com.gallalia.camera2.resources.Texture;
import com.gallalia.camera2.resources.TextureList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The flash mode is stored before the activity starts, so the engine must receive the stored
     * value instead of the default.
     */
    @Test
    public void startLoadsResourcesAndSettingsAndRendersPreviewFrames() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is on disk before start() reads the
        // preferences.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt(SettingsManager.FLASH_MODE_KEY, Constants.FLASH_MODE_AUTO).commit();

        MainActivity activity = Camera2Host.start(false);
        ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
        assertNotNull(engine);

        GL2Renderer renderer = Camera2Host.renderer(activity);
        Camera2Host.createSurface(renderer);
        // Resources are checked only after six frames have been drawn on a new surface.
        Camera2Host.drawFrames(renderer, 6);

        Resources resources = activity.getResources();
        for (Texture texture : TextureList.buildTextureList()) {
            assertTrue(engine.textures.containsKey(resources.getResourceEntryName(texture.getId())));
        }
        for (StringTexture texture : TextureList.buildStringTextureList(activity)) {
            assertTrue(engine.textures.containsKey(resources.getResourceEntryName(texture.getId())));
        }
        for (Shader shader : ShaderList.buildShaderList()) {
            assertTrue(engine.shaders.containsKey(resources.getResourceEntryName(shader.getId())));
        }
        assertEquals(Integer.valueOf(Constants.FLASH_MODE_AUTO), engine.settings.get(SettingsManager.FLASH_MODE_KEY));
        // The focus mode was never stored, so the engine gets the auto default.
        assertEquals(Integer.valueOf(Constants.FOCUS_MODE_AUTO), engine.settings.get(SettingsManager.FOCUS_MODE_KEY));

        ShadowCamera camera = Shadow.extract(Camera2Host.camera());
        assertTrue(camera.isPreviewing());

        // One fed frame followed by one draw must reach the engine once, with its bytes unchanged.
        byte[] frame = Camera2Host.feedPreviewFrame(200);
        Camera2Host.drawFrames(renderer, 1);
        assertEquals(1, engine.previewFrames);
        assertArrayEquals(frame, engine.previewData);

        // A surface made again after the load (paused and resumed) goes back to rendering.
        Camera2Host.createSurface(renderer);
        // The frame count carries over across surfaces, so after six more frames the next preview
        // frame makes it 2.
        Camera2Host.drawFrames(renderer, 6);
        Camera2Host.feedPreviewFrame(100);
        Camera2Host.drawFrames(renderer, 1);
        assertEquals(2, engine.previewFrames);
    }
}
