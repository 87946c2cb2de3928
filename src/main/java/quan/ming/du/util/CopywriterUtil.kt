/*
 * Loads the copywriting table lazily and answers three queries over it in memory: the sub-types of
 * a type, one page of texts for a sub-type, and one page of texts matching a keyword.
 */
package quan.ming.du.util

import quan.ming.du.App

/**
 * The texts of the 文案 tab, read once from assets/copywriters.tsv. Each line is
 * group (HomeItemModel.title), type (HomeItemModel.type), sub-type and text, separated by tabs;
 * lines starting with "#" are comments. Pages hold PAGE_SIZE texts and are numbered from 0.
 */
object CopywriterUtil {

    private const val PAGE_SIZE = 10

    private class Row(val title: String, val type: String, val subType: String, val text: String)

    /**
     * The asset is read once, on the first query, and the rows are kept for the life of the
     * process. Lines without exactly four tab-separated fields are dropped silently.
     */
    private val rows: List<Row> by lazy {
        App.getInstance().assets.open("copywriters.tsv").bufferedReader(Charsets.UTF_8).useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split("\t") }
                .filter { it.size == 4 }
                .map { Row(it[0], it[1], it[2], it[3]) }
                .toList()
        }
    }

    /**
     * The sub-types of one item (group title and type), in file order.
     */
    @JvmStatic
    fun queryCopyWriterTypeArrRemoveTitle(title: String, type: String): List<String> {
        // distinct keeps first occurrences, so sub-types come in the order of their first line.
        return rows.filter { it.title == title && it.type == type }.map { it.subType }.distinct()
    }

    @JvmStatic
    fun getCopywriters(title: String, type: String, content: String, page: Int): List<String> {
        return pageOf(rows.filter { it.title == title && it.type == type && it.subType == content }, page)
    }

    @JvmStatic
    fun searchCopywriters(keyword: String, page: Int): List<String> {
        return pageOf(rows.filter { it.text.contains(keyword, ignoreCase = true) }, page)
    }

    private fun pageOf(found: List<Row>, page: Int): List<String> {
        // Example: page 2 skips 20 matches and returns up to the next 10. A page past the end
        // gives an empty list, and a negative page makes drop throw.
        return found.drop(page * PAGE_SIZE).take(PAGE_SIZE).map { it.text }
    }
}
