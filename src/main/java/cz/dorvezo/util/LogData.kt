package cz.dorvezo.util

/**
 * Log entry with a title and its data split into lines.
 */
data class LogData(val title: String, val data: String) {
    /**
     * Computed once at construction; an empty data string yields one empty line.
     */
    val dataList = data.split("\n")
}
