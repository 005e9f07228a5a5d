package eventstore;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for datatransport's SchemaManager: the upgrade steps of the event store's database, in
 * version order.
 */
public final class SchemaManager {
    public static final List<Migration> MIGRATIONS = new ArrayList<>();

    private SchemaManager() {
    }

    /** Upgrades the database by one schema version. */
    public interface Migration {
        void upgrade(SQLiteDatabase db);
    }
}
