/*
 * Is a GLSL filter over the soul fragment shader that sends the 0–100 level as a lowercase "time"
 * uniform. applyProgress only computes timeValue. setProgress and onOutputSizeChanged push it to
 * the location that onInit obtains from the linked program.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class SoulFilter extends AdjustableFilter {
    private int timeLocation;
    private final String filterName = "Soul";
    private float timeValue;
    private final float strength = 1.0f;

    public SoulFilter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.soulShader));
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
        setFloat(timeLocation, timeValue);
    }

    public void applyProgress(int progress) {
        this.progress = progress;
        // With strength 1 this is simply level/100. The default 30 gives 0.3 and level 100 gives
        // 1.0.
        timeValue = (progress / 100f) * strength;

    }

    @Override
    public String getName() {
        return filterName;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.timeLocation = GLES20.glGetUniformLocation(programId, "time");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // This re-sends the stored time value after a resize, so the chosen level is kept.
        setFloat(timeLocation, timeValue);
    }
}
