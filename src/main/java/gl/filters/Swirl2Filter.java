/*
 * Is a GLSL filter over the swirl2 fragment shader whose "ratio" uniform carries a signed angle
 * built from the 0–100 level. applyProgress only stores the values. setProgress and
 * onOutputSizeChanged send the angle to the location that onInit looks up from the program.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class Swirl2Filter extends AdjustableFilter {
    private int ratioLocation;
    private final String filterName = "Swirl2";
    private float angleValue;
    private final float maxAngle = 360f; // 最大旋转角度

    public Swirl2Filter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.swirl2Shader));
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
        setFloat(ratioLocation, angleValue);
    }

    public void applyProgress(int progress) {
        this.progress = progress;
        // Level 50 gives 0, level 0 gives -360, and level 100 gives 360. The default 30 gives
        // (30-50)/50 × 360 = -144.
        this.angleValue = ((float) (progress - 50) / 50f) * maxAngle;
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
        // This re-sends the current angle after a resize, so the swirl keeps its level.
        setFloat(ratioLocation, angleValue);
    }
}
