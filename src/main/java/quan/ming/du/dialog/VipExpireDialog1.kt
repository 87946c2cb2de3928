/*
 * A singleton function object that only prints the Int it receives to standard output.
 */
package quan.ming.du.dialog

internal object VipExpireDialog1 : (Int) -> Unit {
    override fun invoke(value: Int) {
        println(value)
    }

}
