package app.ui.ext

import android.view.View

/*
 * Plain-call forms of the ViewExt extensions; they live in their own file because they share the
 * extensions' JVM names.
 */

fun makeGone(view: View?) = view?.makeGone()

fun makeVisible(view: View?) = view?.makeVisible()

fun showShortToast(text: String) = text.showShortToast()

fun showDebugToast(text: String) = text.showDebugToast()
