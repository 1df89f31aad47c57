/*
 * Is a GLSL filter over the pixel2 fragment shader with a single "ratio" uniform derived from the
 * 0–100 level. Unlike the other level filters shown, applyProgress also uploads the value itself.
 * setProgress and onOutputSizeChanged send it as well, using the location that onInit looks up.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class Pixel2Filter extends AdjustableFilter {
    private int ratioLocation;
    private final String filterName = "Pixel2";
    private float ratioValue;
    private final float strength = 0.05f;

    public Pixel2Filter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.pixel2Shader));
        this.textureId = texId;
        applyProgress(getDefaultProgress());
    }

    @Override
    public int getDefaultProgress() {
        return 30;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public void setProgress(int progress) {
        applyProgress(progress);
        setFloat(ratioLocation, ratioValue);
    }

    public void applyProgress(int progress) {
        this.progress = progress;
        // The result is level/100 × 0.05 + 0.001. The default 30 gives 0.016, level 100 gives
        // 0.051, and level 0 gives 0.001, so it stays above zero.
        this.ratioValue = ((progress / 100f) * strength) + 0.001f;
        // This upload also runs from the constructor, where ratioLocation is still its default int
        // value because onInit has not looked it up yet.
        setFloat(ratioLocation, ratioValue);
    }

    @Override
    public String getName() {
        return filterName;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(ratioLocation, ratioValue);
    }
}
