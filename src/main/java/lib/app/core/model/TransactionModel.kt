package lib.app.core.model

/** One entry of the wallet's transaction history, as getTransactionHistory sends it. */
class TransactionModel(
    val transactionId: String,
    val amount: String,
    val transactionType: String,
    val transactionNote: String,
    val transferNote: String,
    val amountStatus: String,
    val insertDate: String,
    val txRequestNumber: String
)
