/*
 * Immutable value holding one int flag fixed at construction.
 */
package quan.ming.du.entity;

public class RefreshEvent {

    private final int flag;

    public RefreshEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

}
