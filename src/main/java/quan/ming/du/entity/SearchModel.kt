/*
 * Stores one string of text content as a LitePal row.
 */
package quan.ming.du.entity

import org.litepal.crud.LitePalSupport

class SearchModel : LitePalSupport() {
    var content: String = ""
}
