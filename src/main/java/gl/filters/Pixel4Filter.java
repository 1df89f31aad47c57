/*
 * Is a GLSL filter over the pixel4 fragment shader. It uses the same scheme as Pixel1Filter:
 * "iResolution" gets (width, height, 1) and "ratio" gets a value from the 0–100 level. Both are
 * pushed when the output size changes, while setProgress pushes only ratio. The locations come
 * from onInit, so uploads reach the uniforms only once it has run.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class Pixel4Filter extends AdjustableFilter {
    private int resolutionLocation, ratioLocation;
    private final String filterName = "Pixel4";
    private float ratioValue;
    private final float strength = 100f;

    public Pixel4Filter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.pixel4Shader));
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
        // The formula reduces to level + 1. The default 30 gives 31, and levels 0–100 map to
        // 1–101.
        this.ratioValue = (((float) progress / 100f) * strength) + 1f;
    }

    @Override
    public String getName() {
        return filterName;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
        this.ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Resolution is sent only on size change, so a level change alone does not update it.
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});
        setFloat(ratioLocation, ratioValue);
    }
}
