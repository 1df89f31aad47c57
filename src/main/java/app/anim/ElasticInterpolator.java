package app.anim;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

    private final float period;

    /**
     * 构造函数
     *
     * @param period 控制弹跳效果的周期参数，影响弹跳的频率和幅度
     */
    public ElasticInterpolator(float period) {
        this.period = period;
    }

    /**
     * 弹性插值计算方法
     * <p>
     * 根据输入的时间进度值计算对应的插值结果，产生弹性效果
     * 计算公式：(2^(-10f*input)) * sin((input - s/4) * (2π) / s) + 1f
     *
     * @param input 输入的时间进度值(0-1)
     * @return 计算后的插值结果
     */
    @Override
    public float getInterpolation(float input) {
        // 计算基础指数衰减因子
        double decay = Math.pow(2.0f, -10.0f * input);

        // 计算正弦波动参数和振荡函数
        double waveParameter = (input - period / 4.0f) * (2.0 * Math.PI) / period;
        double oscillation = Math.sin(waveParameter);

        // 组合指数衰减和正弦波动，加上基础值1.0f
        double result = decay * oscillation + 1.0f;

        return (float) result;
    }
}
