/*
 * Static helpers that forward to a GifTextView's layout direction and its relative compound
 * drawables.
 */
package kotlin.streams.jdk8

import android.graphics.drawable.Drawable
import pl.droidsonroids.gif.GifTextView

object ExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun layoutDirection(view: GifTextView): Int {
        return view.layoutDirection
    }

    @JvmStatic
    fun setRelativeDrawables(view: GifTextView, drawable: Drawable?, drawable1: Drawable?, drawable2: Drawable?, drawable3: Drawable?) {
        // Arguments fill start, top, end and bottom in that order, each sized to its intrinsic
        // bounds.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawable1, drawable2, drawable3)
    }

    @JvmStatic
    fun compoundDrawablesRelative(view: GifTextView): Array<Drawable?> {
        // The array lists start, top, end and bottom in the same order.
        return view.compoundDrawablesRelative
    }
}
