package quan.ming.du.entity

import android.graphics.Typeface

/**
 * A typeface offered for text stickers.
 */
class TypefaceModel(val typeface: Typeface)
