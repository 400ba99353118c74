package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jm.android.kadapter.KAdapterLayoutId

/**
 * A one-layout list adapter: every row inflates the same layout and goes through the bind block.
 */
class DslAdapter<T> : RecyclerView.Adapter<DslAdapter.ViewHolder>() {

    private val items = ArrayList<T>()
    private lateinit var layoutId: () -> Int
    private var binder: ((Int, ViewHolder, T) -> Unit)? = null

    /** The provider is read once, so the row layout stays fixed. */
    fun layout(provider: () -> Int) {
        layoutId = KAdapterLayoutId(provider())
    }

    fun bind(block: (position: Int, holder: ViewHolder, item: T) -> Unit) {
        binder = block
    }

    /** Replaces the rows; null leaves the list empty. */
    fun setData(data: List<T>?) {
        items.clear()
        data?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun clear() = setData(null)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId(), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        binder?.invoke(position, holder, items[position])
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun getView(id: Int): View = itemView.findViewById(id)
    }
}
