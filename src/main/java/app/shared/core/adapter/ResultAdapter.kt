/*
 * Binds the home screen's ResultItem games to inflated row_result rows, one row per item, in list
 * order. The adapter keeps the list it is given, not a copy, so the row count and the rows follow
 * that list whenever the adapter is told to refresh. bettingStatus is fixed when the adapter is
 * built and applies to every row alike, so a new status needs a new adapter.
 */
package app.shared.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.core.model.ResultItem
import com.cytetia.rtunique_first.R

/**
 * One row a game: name, open and close times and results, and the game's msg, which is left out
 * while bettingStatus is "servernotrespond" (the home screen hides its betting views then).
 */
class ResultAdapter(
    private val context: Context,
    private val results: ArrayList<ResultItem>,
    private val bettingStatus: String
) : RecyclerView.Adapter<ResultAdapter.Holder>() {

    /**
     * Looks up the four TextViews once for each inflated row, so that binding only assigns text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val gameName: TextView = view.findViewById(R.id.tvgamename)
        val times: TextView = view.findViewById(R.id.tvtimes)
        val result: TextView = view.findViewById(R.id.tvresult)
        val msg: TextView = view.findViewById(R.id.tvmsg)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.row_result, parent, false))

    override fun getItemCount() = results.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = results[position]
        holder.gameName.text = item.gameName
        // For example, an open time of 16:00 and a close time of 18:00 show as "16:00 - 18:00".
        // The result below joins its two parts without spaces, so 123 and 5 give "123-5".
        holder.times.text = "${item.openTime} - ${item.closeTime}"
        holder.result.text = "${item.openResult}-${item.closeResult}"
        holder.msg.text = item.msg
        // Only the exact string "servernotrespond" hides the msg. Any other status, including an
        // empty one, shows it.
        holder.msg.visibility = if (bettingStatus == "servernotrespond") View.GONE else View.VISIBLE
    }
}
