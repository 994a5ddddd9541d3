/*
 * Robolectric tests that run the app's Room database against real SQLite files. The first walks
 * the DAO through insert, update, delete and clear, and checks rows by equality. The second writes
 * a version-2 file by hand and opens it through the builder, so the two migrations run in turn.
 * Each test opens its own named database through open, which registers both migrations and allows
 * main-thread queries so the checks can run inline.
 */
package com.torveren.videoconvert.model.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.torveren.videoconvert.bean.Video;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-kept Room code over real Room: the DAO's statements and the 2→3→4 migrations. */
@RunWith(RobolectricTestRunner.class)
public class VideoDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an unsaved video with only its path and file name set; every other field keeps its
     * Java default.
     */
    private static Video video(String path) {
        Video video = new Video();
        video.absPath = path;
        video.name = new File(path).getName();
        return video;
    }

    private BaseAppDatabase open(String name) {
        return Room.databaseBuilder(context, BaseAppDatabase.class, name)
                .addMigrations(BaseAppDatabase.MIGRATION_2_3, BaseAppDatabase.MIGRATION_3_4)
                .allowMainThreadQueries().build();
    }

    @Test
    public void insertUpdateDeleteAndClear() {
        BaseAppDatabase db = open("dao.db");
        VideoDao dao = db.videoDao();
        Video a = video("/s/a.mp4");
        Video b = video("/s/b.mp4");
        Video c = video("/s/c.m3u8");
        dao.insert(a);
        dao.insertAll(Arrays.asList(b, c));
        assertEquals(3, dao.getAll().size());
        try {
            // abs_path is the primary key, so inserting a again throws SQLiteConstraintException.
            // Reaching fail means the duplicate was replaced or ignored instead.
            dao.insert(a);
            fail("a second insert of one path must abort");
        } catch (SQLiteConstraintException expected) {
        }

        a.playTime = 7;
        a.isNew = true;
        dao.update(a);
        b.name = "b2";
        c.videoType = 2;
        dao.updateAll(Arrays.asList(b, c));
        List<Video> rows = dao.getAll();
        assertEquals(3, rows.size());
        // indexOf depends on Video's equals matching a read-back row to the saved object, so these
        // lookups do not depend on row order.
        assertEquals(7, rows.get(rows.indexOf(a)).playTime);
        assertTrue(rows.get(rows.indexOf(a)).isNew);
        assertEquals("b2", rows.get(rows.indexOf(b)).name);
        assertEquals(2, rows.get(rows.indexOf(c)).videoType);
        // Rows read back are equal to the videos saved, in hashed collections too.
        assertTrue(new HashSet<>(rows).contains(a));

        dao.delete(a);
        assertFalse(dao.getAll().contains(a));
        assertEquals(2, dao.getAll().size());
        dao.deleteAll(Arrays.asList(c));
        // With a and c removed, only b is left, compared as a one-element list.
        assertEquals(Arrays.asList(b), dao.getAll());
        // clearAllTables empties the tables but leaves the database open, so getAll still works
        // afterwards.
        db.clearAllTables();
        assertEquals(0, dao.getAll().size());
        db.close();
    }

    @Test
    public void version2DatabaseMigratesTo4() {
        File file = context.getDatabasePath("old.db");
        file.getParentFile().mkdirs();
        // Version 2: the table of version 4 without the columns MIGRATION_2_3 and MIGRATION_3_4 add.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Twelve columns in this order. The INSERT below fills them by position, so play_time gets
        // 30 and creation gets 1.
        old.execSQL("CREATE TABLE `video` (`abs_path` TEXT NOT NULL, `name` TEXT, `size` INTEGER NOT NULL, "
                + "`dir_path` TEXT, `dir_name` TEXT, `total_time` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, "
                + "`last_modified` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_converted` INTEGER NOT NULL, "
                + "`creation` INTEGER NOT NULL, `file_type` TEXT, PRIMARY KEY(`abs_path`))");
        old.execSQL("INSERT INTO video VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{"/s/a.mp4", "a.mp4", 5, "/s", "s", 60, 30, 9, 1, 0, 1, "mp4"});
        // The version is set to 2, so on open Room runs MIGRATION_2_3 and then MIGRATION_3_4 to
        // reach 4.
        old.setVersion(2);
        old.close();

        BaseAppDatabase db = open("old.db");
        // Room opens the file on first access, so this query is what runs the migrations.
        List<Video> rows = db.videoDao().getAll();
        assertEquals(4, db.getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(1, rows.size());
        Video row = rows.get(0);
        assertEquals("a.mp4", row.name);
        assertEquals(30, row.playTime);
        assertEquals(1, row.creation);
        assertNull(row.firstTsPath);
        // The four numeric columns the migrations add read back as 0 for the old row.
        assertEquals(0, row.realTsNum + row.isEncrypt + row.declaredTsNum + row.videoType);
        Video next = video("/s/b.m3u8");
        next.videoType = 1;
        // A new row that sets the added videoType column shows that the migrated table accepts
        // full inserts.
        db.videoDao().insert(next);
        assertEquals(2, db.videoDao().getAll().size());
        db.close();
    }
}
