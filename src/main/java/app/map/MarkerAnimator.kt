package app.map

import android.animation.TypeEvaluator
import android.animation.ValueAnimator

/**
 * Animators that move a marker or circle on either map: each update hands the interpolated value
 * to onUpdate. The caller starts them (or plays them in a set). Map fragments implement it; the
 * companion serves callers that are not one.
 */
interface MarkerAnimator {

    fun animateLatLng(start: LatLngWrapper, end: LatLngWrapper, onUpdate: (LatLngWrapper) -> Unit): ValueAnimator =
        ValueAnimator.ofObject(LatLngEvaluator, start, end).apply {
            addUpdateListener { onUpdate(it.animatedValue as LatLngWrapper) }
        }

    fun animateDouble(start: Double, end: Double, onUpdate: (Double) -> Unit): ValueAnimator =
        ValueAnimator.ofObject(DoubleEvaluator(), start, end).apply {
            addUpdateListener { onUpdate(it.animatedValue as Double) }
        }

    companion object : MarkerAnimator

    /** Straight line in degrees between the two points. */
    private object LatLngEvaluator : TypeEvaluator<LatLngWrapper> {
        override fun evaluate(fraction: Float, startValue: LatLngWrapper, endValue: LatLngWrapper) = LatLngWrapper(
            startValue.latitude + (endValue.latitude - startValue.latitude) * fraction,
            startValue.longitude + (endValue.longitude - startValue.longitude) * fraction,
        )
    }
}
