package app.adapter

object AdapterFactory {
    /** A list adapter set up by init: its row layout and how a row binds. */
    fun <T> create(init: DslAdapter<T>.() -> Unit): DslAdapter<T> = DslAdapter<T>().apply(init)
}
