/*
 * Wraps a fixed layout id as a function returning it.
 */
package com.jm.android.kadapter

internal class KAdapterLayoutId(private val layoutId: Int) : () -> Int {
    override fun invoke(): Int = layoutId
}
