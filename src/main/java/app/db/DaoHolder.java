/*
 * Opens the local greenDAO database "zalbera-db" and keeps one session over it; init(Context) must
 * run before daoSession is read.
 */
package app.db;

import android.content.Context;

import com.zalbera.model.entity.DaoMaster;
import com.zalbera.model.entity.DaoSession;

/**
 * The one greenDAO session, opened by init().
 */
public class DaoHolder {
    public static DaoSession daoSession;

    public static void init(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "zalbera-db");
        // On first use getWritableDb() creates the database file, which runs OpenHelper.onCreate
        // and makes both tables; newSession() uses the Session identity scope.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }
}
