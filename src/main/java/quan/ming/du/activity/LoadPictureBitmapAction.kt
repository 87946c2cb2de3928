/*
 * A no-argument function object whose invoke does nothing.
 */
package quan.ming.du.activity

internal object LoadPictureBitmapAction : () -> Unit {
    override fun invoke(){

    }
}
