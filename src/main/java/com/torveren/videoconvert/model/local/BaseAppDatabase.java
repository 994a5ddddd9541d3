/*
 * Room database over the video table, opened as one shared instance per process. getInstance
 * builds it lazily under a class lock and registers the two schema migrations, which add columns
 * to existing databases.
 */
package com.torveren.videoconvert.model.local;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class BaseAppDatabase extends RoomDatabase {

    public abstract VideoDao videoDao();

    /**
     * Marked volatile so a thread outside the lock sees a fully built instance.
     */
    private static volatile BaseAppDatabase INSTANCE;

    public static BaseAppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BaseAppDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the singleton holds no Activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), BaseAppDatabase.class, "video.db")
                            .addMigrations(MIGRATION_2_3, MIGRATION_3_4)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    // migration from v2 -> v3
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE video  ADD COLUMN first_ts_path TEXT");
            // NOT NULL columns need a DEFAULT so that rows already present get 0.
            database.execSQL("ALTER TABLE video  ADD COLUMN ts_num INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE video  ADD COLUMN is_encrypt INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE video  ADD COLUMN declared_ts_num INTEGER NOT NULL DEFAULT 0");
        }
    };

    // migration from v3 -> v4
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A version 2 database runs both migrations in order.
            database.execSQL("ALTER TABLE video  ADD COLUMN video_type INTEGER NOT NULL DEFAULT 0");
        }
    };
}
