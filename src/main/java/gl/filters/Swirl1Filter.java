/*
 * Is a GLSL filter over the swirl1 fragment shader with three uniforms. "iResolution" is (width,
 * height, 1), "iMouse" is (width/2, height/2, 1, 1), and "ratio" is a signed angle derived from
 * the 0–100 level. All three are sent on output size change, while setProgress resends only the
 * angle. The locations are found in onInit.
 */
package gl.filters;

import android.content.Context;
import android.opengl.GLES20;

import app.resources.ResourceIdsMedium;
import shader.ShaderUtils;

public class Swirl1Filter extends AdjustableFilter {
    private int resolutionLocation, mouseLocation, ratioLocation;
    private final String filterName = "Swirl1";
    private float angle;
    private final float strength = 4f;

    public Swirl1Filter(Context context, int texId) {
        super("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                ShaderUtils.loadShader(context, ResourceIdsMedium.swirl1Shader));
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
        setFloat(ratioLocation, angle);
    }

    public void applyProgress(int progress) {
        this.progress = progress;
        // Level 50 maps to 0, and the range 0–100 maps to -4…4. The default 30 gives (30-50)/50 ×
        // 4 = -1.6, so the default is a negative angle.
        this.angle = ((float) (progress - 50) / 50f) * strength;
    }

    @Override
    public String getName() {
        return filterName;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.resolutionLocation = GLES20.glGetUniformLocation(programId, "iResolution");
        this.mouseLocation = GLES20.glGetUniformLocation(programId, "iMouse");
        this.ratioLocation = GLES20.glGetUniformLocation(programId, "ratio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec3(resolutionLocation, new float[]{width, height, 1});
        // The mouse uniform is pinned to the centre of the output, for example (540, 960, 1, 1)
        // for a 1080×1920 output.
        setFloatVec4(mouseLocation, new float[]{width / 2f, height / 2f, 1, 1});
        setFloat(ratioLocation, angle);
    }
}
