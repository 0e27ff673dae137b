// Stand-in for the host platform's transactions: one open transaction a thread.
package kd.bos.db.tx;

public class TX {

    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle requiresNew() {
        CURRENT.set(new TXHandle());
        return CURRENT.get();
    }

    public static TXHandle current() {
        return CURRENT.get();
    }
}
