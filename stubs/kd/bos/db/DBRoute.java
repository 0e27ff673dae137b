// Stand-in for the host platform's database route: only its key, which names the setting "db.url.<key>".
package kd.bos.db;

public class DBRoute {

    final String key;

    private DBRoute(String key) {
        this.key = key;
    }

    public static DBRoute of(String key) {
        return new DBRoute(key);
    }
}
