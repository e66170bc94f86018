package mobi.zallefen.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import java.util.ArrayList;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedules the configuration sync and keeps the articles of the content feeds in a local table.
 */
public class PASyncManager {

	/**
	 * startSyncScheduler and clearAlarms must use this code and the same intent to refer to the
	 * same PendingIntent.
	 */
	public static final int DEFAULT_SYNC_PENDING_INTENT_ID = 2301;

	private final Context context;

	public PASyncManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * A repeating daily alarm to PASyncReceiver, first fired at once; nothing changes while one is
	 * set.
	 */
	public void startSyncScheduler() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = getSyncIntent();
		// FLAG_NO_CREATE only looks up an existing PendingIntent, so repeated calls never restart
		// the schedule.
		if (PendingIntent.getBroadcast(context, DEFAULT_SYNC_PENDING_INTENT_ID, intent, PendingIntent.FLAG_NO_CREATE) != null)
			return;

		PendingIntent pIntent = PendingIntent.getBroadcast(context, DEFAULT_SYNC_PENDING_INTENT_ID, intent, 0);
		// ELAPSED_REALTIME does not wake the device; the first sync is due at once, and later ones
		// come about a day apart.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_DAY, pIntent);
	}

	public void clearAlarms() {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup return null
		// afterwards, so a later startSyncScheduler sets a new alarm.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, DEFAULT_SYNC_PENDING_INTENT_ID, getSyncIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
		pIntent.cancel();
		alarmManager.cancel(pIntent);
	}

	private Intent getSyncIntent() {
		Intent intent = new Intent(context, PASyncReceiver.class);
		intent.setAction("mobi.zallefen.sync.SYNC_CONFIGURATION");
		return intent;
	}

	/**
	 * Stores the articles as the newest ones; an article stored before under the same id is
	 * replaced.
	 */
	public void updateInternalContentData(JSONArray articles) {
		// The class lock keeps stores and fetches from every instance from running at the same
		// time.
		synchronized (PASyncManager.class) {
			SQLiteDatabase db = new ContentDatabase(context).getWritableDatabase();
			for (int i = 0; i < articles.length(); i++) {
				JSONObject article = articles.optJSONObject(i);
				// Entries that are not JSON objects are skipped.
				if (article == null)
					continue;
				ContentValues values = new ContentValues();
				values.put("article_id", article.optString("id", null));
				values.put("article", article.toString());
				// REPLACE deletes the old row and inserts a new one with a larger _id, so a
				// replaced article counts as newest. SQLite allows many NULLs in a UNIQUE column,
				// so articles without an id are never replaced.
				db.insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.close();
		}
	}

	/**
	 * Returns up to count stored articles of this campaign and template, newest first, leaving out
	 * the push's own article: the same url or image, or a title too similar to the push text. When
	 * markAsShown is true the returned articles are removed, so they are not offered again.
	 */
	public ArrayList<PAArticle> fetchLocalRecommendations(String campaignId, String templateId, int count, String pushText,
			String pushUrl, String pushImageUrl, boolean markAsShown) {
		ArrayList<PAArticle> articles = new ArrayList<PAArticle>();
		// The threshold comes from the saved configuration; it is 0.8 when none is saved.
		double threshold = new PASyncConfigurationModel(context).getS_sim_th();

		synchronized (PASyncManager.class) {
			SQLiteDatabase db = new ContentDatabase(context).getWritableDatabase();
			// AUTOINCREMENT ids only grow, so _id DESC lists the newest first.
			Cursor cursor = db.query("content", new String[] { "_id", "article" }, null, null, null, null, "_id DESC");
			try {
				// Stops once count articles are found; a count of 0 or less returns an empty list.
				while (articles.size() < count && cursor.moveToNext()) {
					PAArticle article = new PAArticle(new JSONObject(cursor.getString(1)));
					if (!article.isAvailabeForCampaignAndTemplate(campaignId, templateId))
						continue;
					if (article.getUrl() != null && article.getUrl().equals(pushUrl))
						continue;
					if (article.getThumbUrl() != null && article.getThumbUrl().equals(pushImageUrl))
						continue;
					if (article.getOriginalThumbUrl() != null && article.getOriginalThumbUrl().equals(pushImageUrl))
						continue;
					// An empty push text skips the title check.
					if (!PAStringUtils.isEmptyString(pushText) && PAStringUtils.similarity(pushText, article.getTitle()) > threshold)
						continue;

					articles.add(article);
					// Only the returned articles are removed; skipped ones stay for later fetches.
					if (markAsShown)
						db.delete("content", "_id = ?", new String[] { cursor.getString(0) });
				}
			} catch (Exception e) {
				// An error ends the loop, but the articles found so far are still returned.
				PALogger.logError("Could not read the local articles: " + e.getLocalizedMessage());
			} finally {
				cursor.close();
				db.close();
			}
		}
		return articles;
	}

	private static class ContentDatabase extends SQLiteOpenHelper {

		ContentDatabase(Context context) {
			// Version 1: onUpgrade has no steps.
			super(context, "zallefen_content.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, article_id TEXT UNIQUE, article TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
