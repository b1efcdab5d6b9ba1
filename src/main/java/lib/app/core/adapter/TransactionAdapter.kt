/*
 * Binds the wallet's TransactionModel list to inflated row_transaction rows, copying five string
 * fields unchanged into each row's text views. The list is kept by reference, so the row count and
 * the bound rows follow its contents whenever the adapter is told to refresh.
 */
package lib.app.core.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetia.rtunique_first.R
import lib.app.core.model.TransactionModel

/** One row a transaction: amount, note, date, status and request number. */
class TransactionAdapter(
    private val context: Context,
    private val transactions: ArrayList<TransactionModel>
) : RecyclerView.Adapter<TransactionAdapter.Holder>() {

    /**
     * Finds the five views once for each inflated row, so binding then only sets text.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val amount: TextView = view.findViewById(R.id.tvamount)
        val note: TextView = view.findViewById(R.id.tvnote)
        val date: TextView = view.findViewById(R.id.tvdate)
        val status: TextView = view.findViewById(R.id.tvstatus)
        val request: TextView = view.findViewById(R.id.tvrequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.row_transaction, parent, false))

    override fun getItemCount() = transactions.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = transactions[position]
        holder.amount.text = item.amount
        holder.note.text = item.transactionNote
        holder.date.text = item.insertDate
        // amountStatus is shown raw, so a status of "2" appears as the text "2", not as a label.
        // transactionId, transactionType and transferNote are never shown.
        holder.status.text = item.amountStatus
        holder.request.text = item.txRequestNumber
    }
}
