/*
 * Each row is the platform's one-line layout, whose root is a TextView, so the holder keeps that
 * view directly. updateItems swaps in a whole new list and redraws every row, which covers
 * reorders where every position changes.
 */
package widgets

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.models.VodCategory

/**
 * The films screen's category list, one name a row; a click hands the category to onClick.
 */
class CategoryAdapter(private var items: List<VodCategory>, private val onClick: (VodCategory) -> Unit) :
    RecyclerView.Adapter<CategoryAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val category = items[position]
        holder.text.text = category.categoryName
        // The listener sits on the TextView, which is the row's whole item view, so any tap on the
        // row selects the category.
        holder.text.setOnClickListener { onClick(category) }
    }

    fun updateItems(newItems: List<VodCategory>) {
        items = newItems
        notifyDataSetChanged()
    }
}
