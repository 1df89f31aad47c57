/*
 * Is a GLSL filter over the rb fragment shader with one "ratio" uniform scaled from a 0–100 level.
 * applyProgress stores the level and computes ratioValue without touching GL. setProgress and
 * onOutputSizeChanged upload the value to the location that onInit queries from the program.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class RbFilter extends AdjustableFilter {
    private int ratioLocation;
    private final String filterName = "RB";
    private float ratioValue;
    private final float strength = 0.3f;

    public RbFilter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.rbShader));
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
        // The result is level/100 × 0.3. The default 30 gives 0.09, level 100 gives 0.3, and level
        // 0 gives 0.
        ratioValue = (progress / 100f) * strength;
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
        // This re-sends the stored ratio after the base class handles the new size, so the current
        // level is kept.
        setFloat(ratioLocation, ratioValue);
    }
}
