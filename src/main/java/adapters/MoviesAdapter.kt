/*
 * Binds each VodStream in items to one item_movie row. The row's text gets the stream's name, and
 * its poster is loaded from streamIcon through HomeBannerController.loadImage. A click calls
 * onClick with that row's stream. items starts empty, so the grid has no rows until a list is
 * assigned. getItemCount and onBindViewHolder both read items.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.banner.HomeBannerController

import com.example.unitv.R
import com.example.unitv.models.VodStream

/**
 * The films grid: poster and name of each movie; a click hands the movie to onClick.
 */
class MoviesAdapter(private val onClick: (VodStream) -> Unit) : RecyclerView.Adapter<MoviesAdapter.Holder>() {

    var items: List<VodStream> = emptyList()

    /**
     * Finds the two views once for each inflated row, so binding a recycled row only sets their
     * contents.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.moviePoster)
        val name: TextView = view.findViewById(R.id.movieName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val stream = items[position]
        holder.name.text = stream.name
        HomeBannerController.loadImage(holder.poster, stream.streamIcon)
        // The listener captures this position's stream, so a recycled row that binds to another
        // position replaces the old listener with a new one.
        holder.itemView.setOnClickListener { onClick(stream) }
    }
}
