/*
 * Records zap visits and favourite toggles as dated entry rows joined to per-URL metadata rows,
 * keeps each zap's chain of parent groups present and dated, and fetches metadata and icons on
 * background thread pools. touchEntry and toggleEntry write entries and mark metadata dirty.
 * refreshMetadata later downloads info.json, clears that flag and, through checkParentForMetadata,
 * adds placeholder parent metadata and parent entries. getMetadata(type, parent) lists one level
 * of this tree by joining both tables, newest first. Icons come from the memory cache, then from
 * hashed files on disk, then from a single download; each successful icon download and each
 * metadata refresh, successful or not, calls postChange so registered listeners can reload.
 */
package com.talnelix.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps zap history and favourites in a SQLite database of two tables, entry and metadata, and
 * loads and caches zap icons. Obtain it through get(); the constructor is private.
 * Each database call opens and closes the one shared database, so the calls are synchronized:
 * the loader and the downloader threads use it at the same time.
 */
public class HistoryManager extends SQLiteOpenHelper 
{
	/**
	 * The ints from toInt are what the historyType column stores, so the mapping of 0 to HISTORY
	 * and 1 to FAVORITES must stay fixed once data exists.
	 */
	public static enum HistoryType
	{
		HISTORY,
		FAVORITES;
		
		/**
		 * Any value other than 0 or 1 falls back to HISTORY rather than failing.
		 */
		public static HistoryType fromInt(int i)
		{
			switch(i)
			{
			case 0:
				return HISTORY;
			case 1:
				return FAVORITES;
			default:
				return HISTORY;
			}
		}
		
		/**
		 * The default label shares HISTORY's branch, so the result is always 0 or 1; a null
		 * argument throws from the switch.
		 */
		public static int toInt(HistoryType t)
		{
			switch(t)
			{
			default:
			case HISTORY:
				return 0;
			case FAVORITES:
				return 1;
			}
		}
	}

	// Change listening
	interface ChangeListener
	{
		/**
		 * Called with no details of what changed, on whichever thread called postChange, which may
		 * be a downloader pool thread.
		 */
		void onChange();
	}
	
	/**
	 * One row of the entry table, with date in milliseconds from Date.getTime. The table has no
	 * uniqueness constraint, so touchEntry, toggleEntry and ensureParentEntries check getEntry
	 * before calling insertEntry.
	 */
	public class Entry
	{
		public String metadataUrl = "";
		public String zapUrl = "";
		public HistoryType historyType = HistoryType.HISTORY;
		public long date = 0;
	}
	
	/**
	 * One row of the metadata table, keyed by url. parent is the url of the containing group and
	 * is empty at top level. Fields default to empty strings, so a placeholder written by
	 * insertMetadata has an empty parent and is listed at top level.
	 */
	public class Metadata
	{
		public String url = "";
		public String hierarchyTitle = "";
		public String standaloneTitle = "";
		public String entryType = "";
		public String keywords = "";
		public String parent = "";
		
		public boolean dirty = false;
	}
	
	/**
	 * One joined result of getMetadata(type, parent); its entry and metadata share the same URL.
	 */
	public class Row
	{
		public Entry entry;
		public Metadata metadata;
	}
	
	/**
	 * Guards creation of the single instance in get.
	 */
	private static Object mManagerLock = new Object();
	private static HistoryManager mHistoryManager = null;
	/**
	 * Drawable id shown while an icon is missing; getIdentifier gives 0 if the app has no drawable
	 * of that name.
	 */
	private int mImageLoadingResource = 0;
	/**
	 * Ends with a slash so that hashed file names can be appended directly.
	 */
	private String mImageDirectory = "";
	
	private ArrayList<ChangeListener> mListeners;
	/**
	 * Three threads that run refreshMetadata tasks. They are kept apart from the icon pool, so
	 * metadata fetches do not queue behind icon downloads.
	 */
	private ExecutorService mDownloaders;
	/**
	 * URLs whose icon download setIconOnImageView has queued. Each URL is queued there at most
	 * once for the life of the instance, even if its download failed and its file was deleted.
	 */
	public HashSet<String> mImageDownloadAttempted;
	
	private ExecutorService mImageDownloader;
	private ImageCache mImageCache;
	
	// Simple image cache that purges less frequently used items
	class ImageCache extends LinkedHashMap<String,Bitmap> {
		/**
		 * Once a put makes the size 31, removeEldestEntry drops the oldest entry, so at most 30
		 * bitmaps stay in memory.
		 */
		private static final int CACHE_SIZE = 30;
		
		/**
		 * The map keeps insertion order, so eldest is the least recently put entry.
		 * setIconOnImageView re-puts each hit to make this behave as least recently used.
		 */
		@Override
        protected  boolean removeEldestEntry(Map.Entry<String,Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
	};
	
	// Private construction
	private HistoryManager(Context context)
	{
		// The helper only records the name and version here; the database file and onCreate come
		// with the first getReadableDatabase or getWritableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		mListeners = new ArrayList<ChangeListener>();
		mDownloaders = Executors.newFixedThreadPool(3);
		mImageDownloadAttempted = new HashSet<String>();
		
		mImageDownloader = Executors.newFixedThreadPool(3);
		mImageCache = new ImageCache();
		
		// Load the loading icon
		String name = context.getPackageName();
		mImageLoadingResource = context.getResources().getIdentifier("ericonloading", "drawable", name);
		mImageDirectory = context.getFilesDir().getAbsolutePath() + "/.ermetadata/";
		
		File directory = new File(mImageDirectory);
		// Creates the icon folder before any download writes into it; if the folder already
		// exists, nothing changes.
		directory.mkdirs();
	}
	
	// Return the global history manager instance
	public static HistoryManager get(Context context)
	{
		// Creation runs under the lock, so two threads calling at once, such as warm's thread and
		// the UI thread, cannot build two instances. Only the first caller's context is kept.
		synchronized (mManagerLock)
		{
			if ( mHistoryManager == null)
				mHistoryManager = new HistoryManager(context); 
		}
			
		return mHistoryManager;
	}
	
	// Ensure the history manager is created and ready to go
	public static void warm(final Context context)
	{
		// Building the instance on a new thread moves the constructor's resource lookup and folder
		// creation off the caller's thread.
		Thread t = new Thread() {
			public void run() {
				get(context);
			}
		};
		t.start();
	}
	
	// Database constants
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "erhistory";
	
	private static final String DB_ENTRY_TABLE_NAME = "entry";
	private static final String DB_ENTRY_METADATA_URL = "metadataUrl";
	private static final String DB_ENTRY_ZAPURL = "zapUrl";
	/**
	 * Stores HistoryType.toInt, 0 or 1.
	 */
	private static final String DB_ENTRY_HISTORY_TYPE = "historyType";
	/**
	 * Milliseconds from Date.getTime; getMetadata(type, parent) orders rows by it, newest first.
	 */
	private static final String DB_ENTRY_DATE = "date";
	
	private static final String DB_METADATA_TABLE_NAME = "metadata";
	private static final String DB_METADATA_URL = "url";
	private static final String DB_METADATA_HIERARCHY_TITLE = "hierarchyTitle";
	private static final String DB_METADATA_STANDALONE_TITLE = "standaloneTitle";
	private static final String DB_METADATA_ENTRYTYPE = "entryType";
	private static final String DB_METADATA_KEYWORDS = "keywords";
	private static final String DB_METADATA_PARENT = "parent";
	/**
	 * Stored as integer 1 or 0 and read back as true only for 1.
	 */
	private static final String DB_METADATA_DIRTY = "dirty";

	
	public void registerChangeListener(ChangeListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.add(listener);
		}
	}
	
	public void unregisterChangeListener(ChangeListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}
	
	/**
	 * The list is copied under the lock and the listeners run outside it. A listener may therefore
	 * register or unregister during onChange without breaking the loop or blocking other threads.
	 */
	public void postChange()
	{
		ArrayList<ChangeListener> listeners;

		synchronized (mListeners)
		{
			listeners = (ArrayList<ChangeListener>) mListeners.clone();
		}
		
		for (ChangeListener listener : listeners)
		{
			listener.onChange();
		}
	}
	
	/**
	 * Records a visit: it inserts the entry or moves its date forward to date, then walks up the
	 * metadata parent chain.
	 */
	public void touchEntry(String mdUrl, String zapUrl, HistoryType historyType, Date date)
	{
		Entry entry;
		Metadata md;

		entry = getEntry(mdUrl, historyType);
		if (entry == null)
		{
			entry = new Entry();
			entry.metadataUrl = mdUrl;
			entry.zapUrl = zapUrl;
			entry.historyType = historyType;
			entry.date = date.getTime();
			
			insertEntry(entry);
		}
		else
		{			
			entry.date = date.getTime();
			updateEntryDate(entry);
		}
		
		// Missing metadata means the zap has never been seen. A placeholder is inserted so that
		// the join in getMetadata(type, parent) returns the new entry, listed at top level because
		// its parent is empty.
		md = getMetadata(mdUrl);
		if (md != null)
		{
			// Chain up parents and mark them dirty
			do 
			{
				// Example: zap C has parent P, and P has an empty parent. The first pass marks C
				// dirty and sets P's entry date, then md becomes P's metadata, whose empty parent
				// ends the loop, so P itself is not marked dirty.
				setMetadataDirty(md.url, true);
				
				// Bump the date of the parent's entry if it has one
				Entry parentEntry = getEntry(md.parent, historyType);
				if (parentEntry != null)
				{
					parentEntry.date = date.getTime();
					updateEntryDate(parentEntry);
				}
				
				md = getMetadata(md.parent);
			}
			while (md != null && md.parent != null && md.parent.length() > 0);
		}
		else
		{
			md = new Metadata();
			md.url = mdUrl;
			md.hierarchyTitle = "Unknown zap";
			md.dirty = true;
			
			insertMetadata(md);
		}
	}
	
	/**
	 * Adds the entry if it is absent and returns true, or deletes it and returns false. A removal
	 * deletes only this type's entry row; its metadata and any parent entries stay.
	 */
	public boolean toggleEntry(String mdUrl, String zapUrl, HistoryType historyType, Date date)
	{
		Entry entry;
		Metadata md;
		boolean result = true;

		entry = getEntry(mdUrl, historyType);
		if (entry == null)
		{
			entry = new Entry();
			entry.metadataUrl = mdUrl;
			entry.zapUrl = zapUrl;
			entry.historyType = historyType;
			entry.date = date.getTime();
			
			insertEntry(entry);
			
			md = getMetadata(mdUrl);
			if (md != null)
			{
				// Chain up parents and mark them dirty
				do 
				{
					setMetadataDirty(md.url, true);
					
					// But first for consistency make sure there is an entry for the parent in
					// the entry table
					Entry parentEntry = getEntry(md.parent, historyType);
					// A top-level zap has an empty parent, which needs no entry.
					if (parentEntry == null && md.parent.length() > 0)
					{
						// A parent entry created here has an empty zapUrl and the same date as the
						// child.
						parentEntry = new Entry();
						parentEntry.date = date.getTime();
						parentEntry.historyType = historyType;
						parentEntry.metadataUrl = md.parent;
						
						insertEntry(parentEntry);
					}
					else if (parentEntry != null)
					{
						parentEntry.date = date.getTime();
						updateEntryDate(parentEntry);
					}
					
					md = getMetadata(md.parent);
				}
				while (md != null && md.parent != null && md.parent.length() > 0);
			}
			else
			{
				md = new Metadata();
				md.url = mdUrl;
				md.hierarchyTitle = "Unknown zap";
				md.dirty = true;
				
				insertMetadata(md);
			}
		}
		else
		{
			deleteEntry(mdUrl, historyType);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Lists one level of the tree: rows whose entry has this type and whose metadata has this
	 * parent, newest entry date first. An entry without a matching metadata row is dropped by the
	 * join. Returns an empty list when nothing matches, and null on a null cursor or any
	 * exception. Example: an empty parent lists the top-level zaps and groups.
	 */
	public synchronized List<Row> getMetadata(HistoryType historyType, String parent)
	{
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery("SELECT entry.metadataUrl, entry.zapUrl, entry.date, " +
					"metadata.hierarchyTitle, metadata.standaloneTitle, metadata.parent, metadata.keywords, metadata.entryType, metadata.dirty " +
					"FROM entry, metadata " +
					"WHERE entry.historyType=? AND metadata.url=entry.metadataUrl AND metadata.parent=? " +
					"ORDER BY entry.date DESC", 
					new String[] { Integer.toString(HistoryType.toInt(historyType)), parent });
			
			if ( cursor == null )
			{
				db.close();
				return null;
			}
			
			ArrayList<Row> result = new ArrayList<HistoryManager.Row>();
			
			// If we got results get the first one
			if (cursor.moveToFirst()) 
			{
				// Loop through all Results
				do 
				{	
					Row r = new Row();
					r.entry = new Entry();
					r.entry.metadataUrl = cursor.getString(0);
					r.entry.zapUrl = cursor.getString(1);
					r.entry.date = cursor.getLong(2);
					r.entry.historyType = historyType;
					
					r.metadata = new Metadata();
					r.metadata.url = r.entry.metadataUrl;
					r.metadata.hierarchyTitle = cursor.getString(3);
					r.metadata.standaloneTitle = cursor.getString(4);
					r.metadata.parent = cursor.getString(5);
					r.metadata.keywords = cursor.getString(6);
					r.metadata.entryType = cursor.getString(7);
					r.metadata.dirty = (cursor.getInt(8) == 1);
					
					result.add(r);
				}
				while(cursor.moveToNext());
			}

			cursor.close();
			db.close();

			return result;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the first matching row or null. Null also comes back after any exception, and
	 * callers cannot tell that apart from absence.
	 */
	public synchronized Entry getEntry(String mdUrl, HistoryType historyType)
	{
		Entry entry = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(DB_ENTRY_TABLE_NAME, 
					new String[] { DB_ENTRY_ZAPURL, DB_ENTRY_HISTORY_TYPE, DB_ENTRY_DATE }, 
					DB_ENTRY_METADATA_URL + "=? AND " + DB_ENTRY_HISTORY_TYPE + "=?", 
					new String[] { mdUrl, Integer.toString(HistoryType.toInt(historyType)) }, 
					null, null, null, null);

			if ( cursor == null )
			{
				db.close();
				return null;
			}

			if (cursor.moveToFirst()) 
			{
				// build result
				entry = new Entry();
				entry.metadataUrl = mdUrl;
				entry.zapUrl = cursor.getString(0);
				entry.historyType = HistoryType.fromInt(cursor.getInt(1));
				entry.date = cursor.getLong(2);
			}

			cursor.close();
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return entry;
	}
	
	/**
	 * Removes every entry of one type but keeps the metadata rows, so a later touchEntry finds the
	 * existing titles and parents instead of inserting a placeholder.
	 */
	public synchronized void deleteAllEntries(HistoryType historyType)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(DB_ENTRY_TABLE_NAME, DB_ENTRY_HISTORY_TYPE + "=?", new String[] { Integer.toString(HistoryType.toInt(historyType)) });
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public synchronized void deleteEntry(String mdUrl, HistoryType historyType)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(DB_ENTRY_TABLE_NAME, DB_ENTRY_METADATA_URL + "=? AND " + DB_ENTRY_HISTORY_TYPE + "=?", new String[] { mdUrl, Integer.toString(HistoryType.toInt(historyType)) });
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * No uniqueness check is made here. A duplicate for the same URL and type would leave getEntry
	 * seeing only the first row, while getMetadata(type, parent) would list both.
	 */
	public synchronized void insertEntry(Entry entry)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
	
			// Grab values from the entry
			ContentValues v = new ContentValues();
			v.put(DB_ENTRY_METADATA_URL, entry.metadataUrl);
			v.put(DB_ENTRY_ZAPURL, entry.zapUrl);
			v.put(DB_ENTRY_HISTORY_TYPE, HistoryType.toInt(entry.historyType));
			v.put(DB_ENTRY_DATE, entry.date );
			
			db.insert(DB_ENTRY_TABLE_NAME, null, v);
			db.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Updates the row of this metadata URL and history type only.
	 */
	public synchronized void updateEntryDate(Entry entry)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
	
			// Grab values from the entry
			ContentValues v = new ContentValues();
			// Only the date column changes; zapUrl and the rest of the row keep their stored
			// values.
			v.put(DB_ENTRY_DATE, entry.date);
			
			db.update(DB_ENTRY_TABLE_NAME, v, DB_ENTRY_METADATA_URL + "=? AND " + DB_ENTRY_HISTORY_TYPE + "=?",
					new String[] { entry.metadataUrl, Integer.toString(HistoryType.toInt(entry.historyType)) });
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Updates zero rows, without error, when no metadata has this url.
	 */
	public synchronized void setMetadataDirty(String url, boolean dirty)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			
			ContentValues v = new ContentValues();
			v.put(DB_METADATA_DIRTY, (dirty ? 1 : 0));
			
			db.update(DB_METADATA_TABLE_NAME, v, DB_METADATA_URL +"=?", new String[] { url });
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Overwrites every column except url on the row matching md.url. It never inserts, so a URL
	 * with no row stays absent.
	 */
	public synchronized void updateMetadata(Metadata md)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
	
			// Grab values from the metadata
			ContentValues v = new ContentValues();		
			v.put(DB_METADATA_ENTRYTYPE, md.entryType);
			v.put(DB_METADATA_HIERARCHY_TITLE, md.hierarchyTitle );
			v.put(DB_METADATA_KEYWORDS, md.keywords );
			v.put(DB_METADATA_PARENT, md.parent );
			v.put(DB_METADATA_STANDALONE_TITLE, md.standaloneTitle );
			v.put(DB_METADATA_DIRTY, (md.dirty ? 1 : 0));
			
			db.update(DB_METADATA_TABLE_NAME, v, DB_METADATA_URL + "=?", new String[] { md.url });
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null when no row has this url, on a null cursor or after an exception. The unique
	 * url column means at most one row can match.
	 */
	public synchronized Metadata getMetadata(String url)
	{
		Metadata md = null;
		try
		{
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(DB_METADATA_TABLE_NAME, 
					new String[] { DB_METADATA_HIERARCHY_TITLE, DB_METADATA_STANDALONE_TITLE, DB_METADATA_ENTRYTYPE , DB_METADATA_KEYWORDS, DB_METADATA_PARENT, DB_METADATA_DIRTY }, 
					DB_METADATA_URL + "=?", 
					new String[] { url }, 
					null, null, null, null);

			if( cursor == null )
			{
				db.close();
				return null;
			}

			// If we got results get the first one
			if (cursor.moveToFirst()) 
			{
				// build result
				md = new Metadata();
				md.url = url;
				md.hierarchyTitle = cursor.getString(0);
				md.standaloneTitle = cursor.getString(1);
				md.entryType = cursor.getString(2);
				md.keywords = cursor.getString(3);
				md.parent = cursor.getString(4);
				md.dirty = (cursor.getInt(5) == 1);
			}
			
			cursor.close();
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return md;
	}

	/**
	 * The url column is unique, so inserting a url that already exists fails inside db.insert,
	 * which returns -1 rather than throwing; touchEntry, toggleEntry and checkParentForMetadata
	 * call getMetadata first.
	 */
	public synchronized void insertMetadata(Metadata md)
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
	
			// Grab values from the metadata
			ContentValues v = new ContentValues();
			v.put(DB_METADATA_URL, md.url);

			v.put(DB_METADATA_HIERARCHY_TITLE, md.hierarchyTitle);
			v.put(DB_METADATA_STANDALONE_TITLE, md.standaloneTitle);			
			v.put(DB_METADATA_ENTRYTYPE, md.entryType);
			v.put(DB_METADATA_KEYWORDS, md.keywords );
			v.put(DB_METADATA_PARENT, md.parent );
			v.put(DB_METADATA_DIRTY, (md.dirty ? 1 : 0));
			
			db.insert(DB_METADATA_TABLE_NAME, null, v);
			db.close();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Runs only when the database file does not exist yet, so existing installs keep the
		// tables they were created with. Only metadata.url is unique; the entry table depends on
		// callers checking first.
		String query = "CREATE TABLE " + DB_METADATA_TABLE_NAME + " (" + DB_METADATA_URL + " text unique, " + DB_METADATA_HIERARCHY_TITLE + " text, " + DB_METADATA_STANDALONE_TITLE + " text, " +
				 DB_METADATA_ENTRYTYPE + " text, " + DB_METADATA_KEYWORDS + " text, " + DB_METADATA_PARENT + " text, " + DB_METADATA_DIRTY + " integer)";
		db.execSQL(query);
		
		query = "CREATE TABLE " + DB_ENTRY_TABLE_NAME + " (" + DB_ENTRY_METADATA_URL + " text, " + DB_ENTRY_ZAPURL + " text, " + DB_ENTRY_HISTORY_TYPE + " integer, " + DB_ENTRY_DATE + " integer)";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		
	}
	
	/**
	 * Queues a fetch of entry.metadataUrl plus /info.json on the metadata pool and returns at
	 * once. The task copies only the keys present in the JSON over the stored metadata, leaving
	 * entryType as stored. It then clears dirty, writes the row and fills in the parent group.
	 * postChange runs at the end even when the fetch or the parsing failed.
	 */
	public void refreshMetadata(final Entry entry)
	{
		// Post the task to the threadpool
		mDownloaders.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					URL url = new URL(entry.metadataUrl + "/info.json");
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				  
					try 
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

						String line;
						// Lines are joined without their line breaks, which JSON parsing does not
						// need.
						StringBuilder total = new StringBuilder();
						while ((line = reader.readLine()) != null) {
						    total.append(line);
						}
						
						// If there is no metadata row, md stays null and there is no parent to check.
						Metadata md = getMetadata(entry.metadataUrl);
						if (md != null)
						{
							JSONObject json = new JSONObject(total.toString());
							if (json.has("HierarchyTitle"))
							{
								md.hierarchyTitle = json.getString("HierarchyTitle");
								
								if (md.hierarchyTitle == null)
									md.hierarchyTitle = "";
							}

							if (json.has("StandaloneTitle"))
							{
								md.standaloneTitle = json.getString("StandaloneTitle");
								
								if (md.standaloneTitle == null)
									md.standaloneTitle = "";
							}

							if (json.has("Keywords"))
							{
								md.keywords = json.getString("Keywords");
								
								if (md.keywords == null)
									md.keywords = "";
							}

							if (json.has("Parent"))
							{
								md.parent = json.getString("Parent");
								if (md.parent == null)
									md.parent = "";
							}
							
							// Cleared even when the JSON had none of the four keys, so a reply of
							// {} still counts as refreshed.
							md.dirty = false;
							updateMetadata(md);
						}
						
						if (md != null)
							checkParentForMetadata(entry, md);
						
						reader.close();
				    } 
					catch (JSONException ex)
					{
						ex.printStackTrace();
					}
					finally 
					{
						urlConnection.disconnect();
					}
				} 
				catch (MalformedURLException ex) 
				{
					ex.printStackTrace();
				} 
				catch (IOException ex) 
				{
					ex.printStackTrace();
				}

				
				// Signal data has changed, but we don't know what has changed
				// so just say it all has...
				postChange();
			}
		});
	}
	
	/**
	 * Gives parent an entry of the child's type, dated like the child, if it has none. Otherwise
	 * it raises an older parent date to the child's and never lowers it. Example: a child at 2000
	 * and a parent at 1500 gives the parent 2000, while a parent at 2500 stays. A null child entry
	 * does nothing.
	 */
	private void ensureParentEntries(Entry entry, String parent)
	{
		if (entry != null)
		{
			Entry parentEntry = getEntry(parent, entry.historyType);
			if (parentEntry == null)
			{
				parentEntry = new Entry();
				parentEntry.date = entry.date;
				parentEntry.historyType = entry.historyType;
				parentEntry.metadataUrl = parent;
				
				insertEntry(parentEntry);
			}
			else if (parentEntry.date < entry.date)
			{
				parentEntry.date = entry.date;
				updateEntryDate(parentEntry);
			}
		}
	}

	/**
	 * With a non-empty parent, makes sure the parent has metadata by inserting a dirty Unknown
	 * Group placeholder with an empty parent, so it lists at top level. It then gives the parent
	 * entries in whichever of history and favourites this zap has an entry in.
	 */
	public void checkParentForMetadata(Entry entry, Metadata md)
	{
		Entry thisEntry;

		// We now have the parent
		if (md.parent.length() != 0)
		{
			Metadata parentMd = getMetadata(md.parent);
			if ( parentMd == null )
			{
				// If there is no parent metadata there needs to be an entry (makes database queries simple)
				parentMd = new Metadata();
				parentMd.hierarchyTitle = "Unknown Group";
				parentMd.url = md.parent;
				parentMd.dirty = true;
				
				insertMetadata(parentMd);
			}
			
			thisEntry = getEntry(entry.metadataUrl, HistoryType.HISTORY);
			ensureParentEntries(thisEntry, md.parent);
			
			thisEntry = getEntry(entry.metadataUrl, HistoryType.FAVORITES);
			ensureParentEntries(thisEntry, md.parent);		
		}
		
	}
	
	/**
	 * Looks in memory, then in the icon folder, then queues a download, showing the loading
	 * drawable meanwhile; the disk decode runs on the calling thread. A downloaded icon is not
	 * pushed into views: postChange prompts listeners, and the next call finds the file on disk.
	 */
	public void setIconOnImageView(ImageView view, String mdUrl)
	{
		Bitmap bitmap;
		
		if (mImageCache.containsKey(mdUrl))		// Bitmap is in cache
		{
			// Remove and re-put to simulate LRU
			bitmap = mImageCache.get(mdUrl);
			mImageCache.remove(mdUrl);
			mImageCache.put(mdUrl, bitmap);
			
			if (bitmap != null)					// Bitmap loaded
			{
				view.setImageBitmap(bitmap);
			}
			else								// Bitmap is currently loading
			{
				view.setImageResource(mImageLoadingResource);
			}
		}
		else										// Bitmap is not loaded
		{
			// decodeFile returns null both for a missing file and for one it cannot decode, and
			// both cases lead to the download branch.
			bitmap = BitmapFactory.decodeFile(mImageDirectory + getFilenameFromUrl(mdUrl));
			if (bitmap != null)						// Found bitmap on disk
			{
				mImageCache.put(mdUrl, bitmap);
				view.setImageBitmap(bitmap);
			}
			else									// Icon not present on device
			{
				view.setImageResource(mImageLoadingResource);
				
				// Only the first miss for a URL queues a download; later misses show the loading
				// drawable without retrying.
				if (!mImageDownloadAttempted.contains(mdUrl))
				{
					mImageDownloadAttempted.add(mdUrl);
					downloadImage(mdUrl);
				}
			}
		}
	}
	
	/**
	 * Queues a fetch of mdUrl plus /icon.jpg into the icon folder under the SHA-1 file name. The
	 * file is opened before connecting and is deleted on every failed path after that, so
	 * setIconOnImageView is not left decoding a failed download.
	 */
	public void downloadImage(final String mdUrl)
	{
		mImageDownloader.execute(new Runnable()
		{
			public void run()
			{
				FileOutputStream fout = null;  
				String filename = mImageDirectory + getFilenameFromUrl(mdUrl);

				URL url = null;
				try
				{
					url = new URL(mdUrl + "/icon.jpg");
				}
				catch (MalformedURLException ex)
				{
					// Returns before the file is created, so nothing needs deleting.
					return;
				}

				try 
				{
					fout = new FileOutputStream(filename);  
				} 
				catch (FileNotFoundException ex) 
				{
					ex.printStackTrace();
					return;
				}  

				HttpURLConnection urlConnection = null;
				try 
				{
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.connect();
					
					// Any other status code skips the copy and falls through to close and delete
					// the file.
					if ( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK )
					{	
						int bytesRead = 0;  
						byte[] buf = new byte[4096];
						InputStream is = urlConnection.getInputStream();
					    while( (bytesRead = is.read(buf)) != -1 ) fout.write(buf,0,bytesRead);
					    is.close();
					    fout.close();
					    
					    // Runs before the finally block disconnects and tells listeners the icon
					    // is now on disk.
					    postChange();
					    return;
					}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				finally
				{
					// Disconnecting also closes a stream that a failed read left open.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
				
				try
				{
					fout.close();
				}
				catch ( IOException ex)
				{
					
				}
				
				// Something went wrong
				File f = new File( filename );
				// Reached after a non-200 status or an IOException during the request or the copy.
				f.delete();
				
			}	
		});
	}

	/**
	 * Names the icon file by the SHA-1 of the URL's bytes in the platform default charset, written
	 * as lower-case hex with two digits per byte, 40 characters in all. %02x on a negative byte
	 * adds 256, so byte -1 gives ff and byte 10 gives 0a. If SHA-1 is unavailable it returns the
	 * fixed name unknown.
	 */
	private String getFilenameFromUrl(String mdUrl)
	{
		try
		{
			MessageDigest digest;
			digest = MessageDigest.getInstance("SHA-1");
			byte[] hash = digest.digest(mdUrl.getBytes());
			Formatter formatter = new Formatter();
			for ( byte b : hash )
				formatter.format("%02x", b);

			String encoded = formatter.toString();
			formatter.close();
			
			return encoded;
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		}
		
		return "unknown";
	}

}
