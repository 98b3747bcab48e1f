/*
 * Interpolates Double animation values by delegating to FloatEvaluator, so each interpolated
 * result carries only float precision.
 */
package app.map

import android.animation.FloatEvaluator
import android.animation.TypeEvaluator

internal class DoubleEvaluator : TypeEvaluator<Double> {
    private val floatEvaluator = FloatEvaluator()

    override fun evaluate(
        fraction: Float,
        startValue: Double?,
        endValue: Double?,
    ): Double = floatEvaluator.evaluate(fraction, startValue, endValue).toDouble()
}
