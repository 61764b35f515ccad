/*
 * SQLite store of recording download records in table down_file, one row per fs_id. A single
 * instance is shared through getInstance. The downloader and its thread write rows with save, and
 * the media screen reads them with getDownFile. getDownFile rebuilds a VideoBean and derives its
 * state from the stored lengths.
 */
package cc.mivito.wangyizb.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cc.mivito.wangyizb.model.VideoBean;

/**
 * 下载记录
 */
public class DownFileDao extends SQLiteOpenHelper {

	private static DownFileDao instance;
	private Context context;

	private DownFileDao(Context context) {
		super(context, "download.db", null, 1);
		this.context = context;
	}

	public static synchronized DownFileDao getInstance(Context context) {
		// Rebuilds the instance when the held context is not this application context, and keeps
		// only the application context, never an activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DownFileDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getDownFile reads by index, with 0 as fs_id through 5 as
		// down_length.
		db.execSQL("CREATE TABLE down_file (fs_id TEXT PRIMARY KEY, path TEXT, view_url TEXT, local_path TEXT,"
				+ " total_length INTEGER, down_length INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 记录的录像，状态为已下载（1）或暂停（3）；没有记录时为 null
	 */
	public VideoBean getDownFile(String fs_id) {
		// A null column list selects all columns in table order, which the index reads below rely
		// on.
		Cursor cursor = getReadableDatabase().query("down_file", null, "fs_id=?", new String[] { fs_id }, null, null,
				null);
		VideoBean downFile = null;
		if (cursor.moveToFirst()) {
			downFile = new VideoBean(fs_id, cursor.getString(1), cursor.getString(2), cursor.getLong(4));
			downFile.setFileLocalPath(cursor.getString(3));
			downFile.setDownLength(cursor.getLong(5));
			// State is not stored. Equal lengths mean downloaded (1), anything else means paused
			// (3); e.g. 1000 of 1000 gives 1, and 400 of 1000 gives 3.
			downFile.setState(downFile.getDownLength() == downFile.getTotalLength() ? 1 : 3);
		}
		cursor.close();
		return downFile;
	}

	/**
	 * Synchronized because the download thread saves after every chunk while other code may save
	 * too. replace inserts a row, or overwrites the one with the same fs_id primary key.
	 */
	public synchronized void save(VideoBean downFile) {
		ContentValues values = new ContentValues();
		values.put("fs_id", downFile.getFs_id());
		values.put("path", downFile.getPath());
		values.put("view_url", downFile.getView_url());
		values.put("local_path", downFile.getFileLocalPath());
		values.put("total_length", downFile.getTotalLength());
		values.put("down_length", downFile.getDownLength());
		getWritableDatabase().replace("down_file", null, values);
	}

	public void delete(String fs_id) {
		// Removes only the record; MediaFragment deletes the local file itself.
		getWritableDatabase().delete("down_file", "fs_id=?", new String[] { fs_id });
	}
}
