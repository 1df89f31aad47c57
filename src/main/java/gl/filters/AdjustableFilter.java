/*
 * Is the base for shader filters whose effect strength is an integer level. Each subclass stores
 * the level and turns it into its own shader uniform values.
 */
package gl.filters;

import glfilter.BaseFilter;

/**
 * 可调整效果等级EffectFilter
 */
public abstract class AdjustableFilter extends BaseFilter {
   protected int progress;
    /**
     * This is fixed at 100 here, and the subclasses shown also divide by a literal 100f.
     */
    protected final int maxProgress;

    public AdjustableFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        maxProgress = 100;
    }

   public abstract int getProgress();

   public abstract void setProgress(int progress);

    public abstract int getDefaultProgress();
}
