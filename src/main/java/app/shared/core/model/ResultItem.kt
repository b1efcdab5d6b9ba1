package app.shared.core.model

/** One game of the home screen's result list, as fetchData sends it. */
class ResultItem(
    val closeResult: String,
    val closeTime: String,
    val gameId: String,
    val gameName: String,
    val gameNameHindi: String,
    val gameNameLetter: String,
    val msg: String,
    val msgStatus: Int,
    val openResult: String,
    val openTime: String,
    val openTimeSort: String,
    val webChartUrl: String
)
