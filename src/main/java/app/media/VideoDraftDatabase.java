/*
 * Keeps one shared SQLite helper for the app's saved media records: finished videos, saved photos,
 * and drafts whose effects, music tracks and stickers link to a draft through a draft_id column.
 * Callers get the helper from getInstance, which first makes the database directory on external
 * storage, and then call the insert, update, get and delete methods, each of which runs in its own
 * transaction. onCreate builds all six tables from the CREATE strings, and onUpgrade moves older
 * versions step by step to that same schema. The read methods turn rows into model objects through
 * the private cursor converters at the end, and several of them also check that the files the rows
 * point to still exist. Video and photo writes are passed on to MediaUtils after the row change
 * has been marked successful.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoDraftDatabase extends SQLiteOpenHelper {
    /**
     * Log tag for the Logger.error calls in the data methods' catch blocks.
     */
    private static final String TAG = "DatabaseHelper";

    /**
     * Directory under external storage that holds the database. getInstance creates it, and the
     * constructor appends SLIDESHOW_DIR_NAME as the file name, so the database file is <external
     * storage>/DB_PATH/slideshow.
     */
    private static final String DB_PATH = "LoveVideoMaker" + File.separator + ".db";

    /**
     * Schema version given to SQLiteOpenHelper. When a stored database has a lower number,
     * onUpgrade runs with that number as oldVersion. Raising this value needs a matching step in
     * onUpgrade, and the CREATE strings must be changed to the final schema.
     */
    private static final int DATABASE_VERSION = 7;

    private static final boolean DEBUG = false;

    /**
     * Shared helper that getInstance builds on first use. releaseInstance and the outer catch
     * blocks of the readers set it back to null, so the next getInstance call builds a new helper.
     */
    private static VideoDraftDatabase instance = null;
    private static final String SLIDESHOW_DIR_NAME = "slideshow";
    // Table column names
    private static final String ID = "id";
    /**
     * Links effects, musics and stickers rows to a drafts row id. The per-draft readers and
     * deletes filter on it, and deleteDraft removes all three child sets along with the draft.
     */
    private static final String DRAFT_ID = "draft_id";
    private static final String TRANSITION_ID = "transition_id";
    private static final String FRAME_POSITION = "frame_position";
    private static final String VIDEO_RATIO = "video_ratio";
    private static final String TITLE = "title";
    private static final String PATH = "path";
    private static final String DURATION = "duration";
    private static final String RESOLUTION = "resolution";
    /**
     * Stored in videos, photos and drafts. Only the draft queries sort by it, newest first.
     */
    private static final String CREATED_AT = "createdAt";
    private static final String TEXT_COLOR = "text_color";
    private static final String TEXT_FONT = "text_font";

    private static final String FILE_NAME = "file_name";
    private static final String IMAGE_PATH = "image_path";
    private static final String IMAGE_PREVIEW = "image_preview";
    private static final String START_TIME = "start_time";
    private static final String END_TIME = "end_time";
    private static final String BACKGROUND = "background";
    private static final String RADIUS_BLUR = "radius_blur";
    private static final String FILTER = "filter";
    /**
     * Holds 0 or 1. markDraftExported writes 1, getDrafts filters on it, and draftFromCursor turns
     * only 1 into true.
     */
    private static final String EXPORTED = "exported";
    private static final String VIDEO_BLEND_PATH = "video_blend_path";
    /**
     * Sticker kind. stickerFromCursor reads the text color and font columns only when this is 1.
     */
    private static final String TYPE = "type";

    // Table names
    private static final String DRAFTS = "drafts";
    private static final String EFFECTS = "effects";
    private static final String MUSICS = "musics";
    private static final String STICKERS = "stickers";
    private static final String VIDEOS = "videos";
    private static final String PHOTOS = "photos";
    /**
     * This is a stickers column, not a table. It holds the text that StickerItem.getMatrix
     * returns.
     */
    private static final String MATRIX = "matrix";


    /**
     * The CREATE strings are instance fields, built with each helper. onCreate uses them for a new
     * file, and onUpgrade uses them for tables that an older file lacks.
     */
    private String CREATE_VIDEOS_SQL = "CREATE TABLE " + VIDEOS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + TITLE + " TEXT,"
            + PATH + " TEXT,"
            + DURATION + " LONG,"
            + RESOLUTION + " TEXT,"
            + CREATED_AT + " LONG)";

    private String CREATE_PHOTOS_SQL = "CREATE TABLE " + PHOTOS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + TITLE + " TEXT,"
            + PATH + " PATH,"
            + CREATED_AT + " LONG)";

    /**
     * New drafts start with exported set to 0 from the column default, because insertDraft never
     * writes that column.
     */
    private String CREATE_DRAFTS_SQL = "CREATE TABLE " + DRAFTS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + VIDEO_RATIO + " INTEGER,"
            + DURATION + " LONG,"
            + FRAME_POSITION + " INTEGER,"
            + BACKGROUND + " TEXT,"
            + RADIUS_BLUR + " INTEGER,"
            + IMAGE_PREVIEW + " TEXT,"
            + CREATED_AT + " LONG,"
            + EXPORTED + " INTEGER DEFAULT 0,"
            + VIDEO_BLEND_PATH + " TEXT" + ")";

    private String CREATE_EFFECTS_SQL = "CREATE TABLE " + EFFECTS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + DRAFT_ID + " INTEGER,"
            + TRANSITION_ID + " INTEGER,"
            + IMAGE_PATH + " TEXT,"
            + DURATION + " LONG,"
            + FILTER + " INTEGER" + ")";

    private String CREATE_MUSICS_SQL = "CREATE TABLE " + MUSICS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + DRAFT_ID + " INTEGER,"
            + TITLE + " TEXT,"
            + PATH + " TEXT,"
            + START_TIME + " LONG,"
            + END_TIME + " LONG" + ")";

    /**
     * The three INTEGER DEFAULT 0 columns at the end match the ALTER statements in the version 4
     * to 5 upgrade step, so stickers tables created new and stickers tables upgraded end with the
     * same columns.
     */
    private String CREATE_STICKERS_SQL = "CREATE TABLE " + STICKERS + "("
            + ID + " INTEGER PRIMARY KEY,"
            + DRAFT_ID + " INTEGER,"
            + FILE_NAME + " TEXT,"
            + MATRIX + " TEXT,"
            + START_TIME + " LONG,"
            + END_TIME + " LONG,"
            + TYPE + " INTEGER DEFAULT 0,"
            + TEXT_COLOR + " INTEGER DEFAULT 0,"
            + TEXT_FONT + " INTEGER DEFAULT 0" + ")";

    /**
     * Passes an absolute path as the database name, so SQLiteOpenHelper opens the file at that
     * location on external storage rather than in the app's private database folder. The parent
     * directory must already exist, and getInstance makes it before calling this constructor.
     */
    public VideoDraftDatabase(Context context) {
        super(context, Environment.getExternalStorageDirectory() + File.separator + DB_PATH
                + File.separator + SLIDESHOW_DIR_NAME, null, DATABASE_VERSION);

    }

    /**
     * Synchronized so that two threads asking at the same time get a single helper. The directory
     * check runs on every call, so a missing directory is made again even when a helper already
     * exists. The helper is given the application context, so it holds no Activity.
     */
    public static synchronized VideoDraftDatabase getInstance(Context context) {
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + DB_PATH);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        if (instance == null) {
            instance = new VideoDraftDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        // Only drops the shared reference; the next getInstance call constructs a new helper.
        if (instance != null) {
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file is first made. It creates all six tables at the current
        // schema, and SQLiteOpenHelper then records DATABASE_VERSION, so onUpgrade never runs for
        // this file.
        try {
            db.execSQL(CREATE_VIDEOS_SQL);
            db.execSQL(CREATE_DRAFTS_SQL);
            db.execSQL(CREATE_EFFECTS_SQL);
            db.execSQL(CREATE_MUSICS_SQL);
            db.execSQL(CREATE_STICKERS_SQL);
            db.execSQL(CREATE_PHOTOS_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    //Upgrading

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate if blocks, not else-if, so an old database passes through every
        // step above its version in order. For example, from version 3: the filter step is skipped
        // because 3 is not below 3, stickers is created with all its columns, exported is added to
        // drafts, the sticker ALTERs are skipped, and then video_blend_path is added and photos is
        // created.
        try {
            if (oldVersion < 2) {
                // The CREATE strings always describe the current schema. A table created here
                // already has the columns that later steps add, so those ALTER steps run only for
                // databases that had the table before, version 2 and up.
                db.execSQL(CREATE_DRAFTS_SQL);
                db.execSQL(CREATE_EFFECTS_SQL);
                db.execSQL(CREATE_MUSICS_SQL);
            }

            // Only version 2 databases need this step. Below 2, effects was just created with the
            // filter column, and from version 3 on the table already has it.
            if (oldVersion >= 2 && oldVersion < 3) {
                String ADD_FILTER = "ALTER TABLE " + EFFECTS + " ADD " + FILTER + " INTEGER";
                db.execSQL(ADD_FILTER);
            }

            // Every database below version 4 lacks stickers, including those whose other tables
            // were just created in the first step.
            if (oldVersion < 4) {
                db.execSQL(CREATE_STICKERS_SQL);
            }

            // Versions 2 to 4 have a drafts table without exported. Version 1 got drafts from
            // CREATE_DRAFTS_SQL above, which already has the column. The default makes existing
            // drafts read as not exported.
            if (oldVersion >= 2 && oldVersion < 5) {
                String ADD_EXPORT = "ALTER TABLE " + DRAFTS + " ADD " + EXPORTED + " INTEGER DEFAULT 0";
                db.execSQL(ADD_EXPORT);
            }

            // This step runs for versions 4 and 5, whose stickers table predates these columns.
            // Databases older than version 4 get them from CREATE_STICKERS_SQL in the version 4
            // step instead.
            if (oldVersion >= 4 && oldVersion < 6) {
                String ADD_TYPE = "ALTER TABLE " + STICKERS + " ADD " + TYPE + " INTEGER DEFAULT 0";
                db.execSQL(ADD_TYPE);

                String ADD_TEXT_COLOR = "ALTER TABLE " + STICKERS + " ADD " + TEXT_COLOR + " INTEGER DEFAULT 0";
                db.execSQL(ADD_TEXT_COLOR);

                String ADD_TEXT_FONT = "ALTER TABLE " + STICKERS + " ADD " + TEXT_FONT + " INTEGER DEFAULT 0";
                db.execSQL(ADD_TEXT_FONT);
            }

            // Adds the blend path column to a drafts table made before, and creates the photos
            // table for every database below version 7.
            if (oldVersion < 7) {
                String ADD_VIDEO_BLEND_PATH = "ALTER TABLE " + DRAFTS + " ADD " + VIDEO_BLEND_PATH + " TEXT";
                // Skipped below version 2 because that drafts table came from CREATE_DRAFTS_SQL,
                // which already has the column, and SQLite rejects adding the same column twice.
                if (oldVersion >= 2) db.execSQL(ADD_VIDEO_BLEND_PATH);

                db.execSQL(CREATE_PHOTOS_SQL);
            }
        } catch (Exception e) {
            // An error in any step is thrown on, so the upgrade's transaction is rolled back, the
            // version stays and the steps run again on the next open.
            e.printStackTrace();
            throw e;
        }

    }

    //Inserting

    public long insertVideo(Context context, Video video) {
        // Returns the new row id. It returns -1 when an exception is caught, and db.insert itself
        // also returns -1 when the insert fails.
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TITLE, video.title);
            values.put(PATH, video.path);
            values.put(DURATION, video.duration);
            values.put(RESOLUTION, video.resolution);
            values.put(CREATED_AT, video.createdAt);

            id = db.insert(VIDEOS, null, values);
            // The transaction is marked successful before the MediaUtils call, so endTransaction
            // in finally commits the row whether or not that call throws.
            db.setTransactionSuccessful();
            MediaUtils.insertVideoToMediaStore(context, video);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add video to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Leaves exported out, so the column default of 0 applies. The returned id is the value that
     * effects, music and stickers must carry as draftId.
     */
    public long insertDraft(Draft draft) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(VIDEO_RATIO, draft.videoRatio);
            values.put(DURATION, draft.duration);
            values.put(FRAME_POSITION, draft.framePosition);
            values.put(BACKGROUND, draft.background);
            values.put(RADIUS_BLUR, draft.radiusBlur);
            // The draft's path field is stored in image_preview, and draftFromCursor reads it back
            // from there as the preview argument.
            values.put(IMAGE_PREVIEW, draft.path);
            values.put(CREATED_AT, draft.createdAt);
            values.put(VIDEO_BLEND_PATH, draft.videoBlendPath);

            id = db.insert(DRAFTS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add draft to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Returns the row id, or -1 on failure. No foreign key is declared, so draftId is stored as
     * given, and getEffects and deleteDraft find the row only if it matches a draft id.
     */
    public long insertEffect(Effect effect) {
        long id = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DRAFT_ID, effect.draftId);
            values.put(TRANSITION_ID, effect.transitionId);
            values.put(IMAGE_PATH, effect.imagePath);
            values.put(DURATION, effect.duration);
            values.put(FILTER, effect.filter);

            id = db.insert(EFFECTS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add effect to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    public long insertMusic(MusicTrack music) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DRAFT_ID, music.draftId);
            values.put(TITLE, music.title);
            values.put(PATH, music.path);
            // startPosition and endPosition are stored as start_time and end_time. musicFromCursor
            // passes them back to the MusicTrack constructor in that order.
            values.put(START_TIME, music.startPosition);
            values.put(END_TIME, music.endPosition);

            id = db.insert(MUSICS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add music to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    public long insertSticker(StickerItem sticker) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DRAFT_ID, sticker.draftId);
            values.put(FILE_NAME, sticker.fileName);
            // The matrix is stored as text, and stickerFromCursor hands the same string back to
            // the StickerItem constructor.
            values.put(MATRIX, sticker.getMatrix());
            values.put(START_TIME, sticker.startTime);
            values.put(END_TIME, sticker.endTime);
            // Text color and font are written for every sticker type, but they are read back only
            // for type 1.
            values.put(TYPE, sticker.type);
            values.put(TEXT_COLOR, sticker.textColor);
            values.put(TEXT_FONT, sticker.textFont);

            id = db.insert(STICKERS, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add sticker to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Follows the same flow as insertVideo: the row is inserted, the MediaUtils call runs after
     * the transaction is marked successful, and -1 is returned if anything throws.
     */
    public long insertPhoto(Context context, ImageInfo photo) {
        long id = -1;
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TITLE, photo.title);
            values.put(PATH, photo.path);
            values.put(CREATED_AT, photo.createdAt);

            id = db.insert(PHOTOS, null, values);
            db.setTransactionSuccessful();
            MediaUtils.insertImageToMediaStore(context, photo);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to add photo to database");
            return -1;
        } finally {
            db.endTransaction();
        }
        return id;
    }

    //Updating

    public int updateVideo(Context context, Video video, String newPath) {
        // Returns the number of rows changed: 0 when no row has video.id, or -1 if an exception is
        // caught before update returns. Only title and path are written, so duration, resolution
        // and createdAt keep their stored values. newPath goes only to the MediaUtils call; the
        // row gets video.path.
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TITLE, video.title);
            values.put(PATH, video.path);

            ret = db.update(VIDEOS, values, ID + "=?", new String[]{String.valueOf(video.id)});
            db.setTransactionSuccessful();
            MediaUtils.updateVideoInMediaStore(context, video, newPath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to update video from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Works like updateVideo for photo rows: title and path are written, matched by photo.id, and
     * newPath reaches only the MediaUtils call.
     */
    public int updatePhoto(Context context, ImageInfo photo, String newPath) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TITLE, photo.title);
            values.put(PATH, photo.path);

            ret = db.update(PHOTOS, values, ID + "=?", new String[]{String.valueOf(photo.id)});
            db.setTransactionSuccessful();
            MediaUtils.updateImageInMediaStore(context, photo, newPath);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to update photo from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Rewrites every stored draft field except exported, which only markDraftExported changes. The
     * row is matched by draft.id, and the method returns rows changed, or -1 on an exception.
     */
    public int updateDraft(Draft draft) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(VIDEO_RATIO, draft.videoRatio);
            values.put(DURATION, draft.duration);
            values.put(FRAME_POSITION, draft.framePosition);
            values.put(BACKGROUND, draft.background);
            values.put(RADIUS_BLUR, draft.radiusBlur);
            values.put(IMAGE_PREVIEW, draft.path);
            values.put(CREATED_AT, draft.createdAt);
            values.put(VIDEO_BLEND_PATH, draft.videoBlendPath);

            ret = db.update(DRAFTS, values, ID + "=?", new String[]{String.valueOf(draft.id)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to update draft from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Returns 1 for an existing draft, 0 for an unknown id, or -1 on an exception. After this call
     * the draft appears in getDrafts(true) instead of getDrafts(false).
     */
    public int markDraftExported(int draftId) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(EXPORTED, 1);

            ret = db.update(DRAFTS, values, ID + "=?", new String[]{String.valueOf(draftId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to update draft from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    //Getting

    public Video getVideo(int videoId) {
        // An unknown id also ends in null: moveToFirst finds no row, the first read in
        // videoFromCursor throws, and the catch leaves video null.
        Video video = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(VIDEOS, null, ID + "=?", new String[]{String.valueOf(videoId)}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                video = videoFromCursor(cursor);
                cursor.close();
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Error while trying to get video from database");
        } finally {
            db.endTransaction();
        }

        return video;
    }

    /**
     * The inner catch handles query and conversion errors. The outer catch handles a failure to
     * open the database: it closes this helper and clears the shared instance, so the next
     * getInstance opens a new one. Returns null when no row has this id or when an error is
     * caught.
     */
    public Draft getDraft(int draftId) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(DRAFTS, null, ID + "=?", new String[]{String.valueOf(draftId)}, null, null, CREATED_AT + " DESC");
                if (cursor.moveToFirst()) {
                    Draft draft = draftFromCursor(cursor);
                    cursor.close();
                    db.setTransactionSuccessful();

                    return draft;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get draft from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return null;
    }

    /**
     * Returns the drafts whose exported flag matches, newest first by createdAt. The list is empty
     * when nothing matches, and after a caught error it holds only the rows converted before the
     * error.
     */
    public List<Draft> getDrafts(boolean exported) {
        List<Draft> drafts = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(DRAFTS, null, EXPORTED + "=?", new String[]{String.valueOf(exported ? 1 : 0)}, null, null, CREATED_AT + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        drafts.add(draftFromCursor(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to all drafts from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return drafts;
    }

    public List<Draft> getLimitedDrafts(boolean exported) {
        List<Draft> drafts = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(DRAFTS, null, EXPORTED + "=?", new String[]{String.valueOf(exported ? 1 : 0)}, null, null, CREATED_AT + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        Draft draft = draftFromCursor(cursor);
                        // The size check runs before each add, so the loop stops once six drafts
                        // have been collected. Because rows come newest first, these are the six
                        // most recent rows that pass the exported check below.
                        if (drafts.size() >= 6) {
                            break;
                        }
                        if (!draft.exported) {
                            drafts.add(draft);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to all drafts from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return drafts;
    }

    public List<Video> getVideos() {
        List<Video> videos = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                // Ordered by id descending, so the most recently inserted video comes first.
                Cursor cursor = db.query(VIDEOS, null, null, null, null, null, ID + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        Video video = videoFromCursor(cursor);
                        File file = new File(video.path);
                        if (file.exists()) {
                            videos.add(video);
                        } else {
                            // Rows whose file no longer exists are deleted while the list is read,
                            // so this reader also prunes the table. The deletes commit only if the
                            // loop finishes and the transaction is marked successful.
                            db.delete(VIDEOS, ID + " = ?",
                                    new String[]{String.valueOf(video.id)});
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get all videos from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return videos;
    }

    /**
     * Does the same pruning as getVideos, for photo rows whose file is gone, with the newest id
     * first.
     */
    public List<ImageInfo> getPhotos() {
        List<ImageInfo> photos = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(PHOTOS, null, null, null, null, null, ID + " DESC");
                if (cursor.moveToFirst()) {
                    do {
                        ImageInfo photo = photoFromCursor(cursor);
                        File file = new File(photo.path);
                        if (file.exists()) {
                            photos.add(photo);
                        } else {
                            db.delete(PHOTOS, ID + " = ?",
                                    new String[]{String.valueOf(photo.id)});
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get all photos from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return photos;
    }

    /**
     * Returns one draft's effects in query order. Rows whose image file is missing are left out of
     * the list but, unlike in getVideos, they stay in the table. deleteDraft uses this method to
     * find the image files it removes.
     */
    public List<Effect> getEffects(int id) {
        List<Effect> effects = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(EFFECTS, null, DRAFT_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        Effect effect = effectFromCursor(cursor);
                        File file = new File(effect.imagePath);
                        if (file.exists()) {
                            effects.add(effect);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get all effects from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return effects;
    }

    /**
     * Returns one draft's music tracks, leaving out any track whose file is missing without
     * deleting its row.
     */
    public List<MusicTrack> getMusics(int id) {
        List<MusicTrack> musics = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(MUSICS, null, DRAFT_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        MusicTrack music = musicFromCursor(cursor);
                        File file = new File(music.path);
                        if (file.exists()) {
                            musics.add(music);
                        }
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get all music from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return musics;
    }

    /**
     * Has no file check, so every sticker row for the draft is returned.
     */
    public List<StickerItem> getStickers(int id) {
        List<StickerItem> stickers = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            try {
                Cursor cursor = db.query(STICKERS, null, DRAFT_ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
                if (cursor.moveToFirst()) {
                    do {
                        stickers.add(stickerFromCursor(cursor));
                    } while (cursor.moveToNext());
                    cursor.close();
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "Error while trying to get all stickers from database");
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.close();
            instance = null;
        }
        return stickers;
    }

    //Deleting

    public int deleteVideo(Context context, Video video) {
        // Returns rows deleted: 0 for an unknown id, or -1 if the delete throws. The MediaUtils
        // call runs after the row delete has been marked successful.
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ret = db.delete(VIDEOS, ID + "=?", new String[]{String.valueOf(video.id)});
            db.setTransactionSuccessful();
            MediaUtils.deleteFileFromMediaStore(context, video.path);
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to delete video from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    public int deleteDraft(int draftId) {
        int ret = -1;
        // Effect paths are read before the rows are removed below. getEffects returns only effects
        // whose file exists, so this list already holds just files that are present.
        List<Effect> effects = getEffects(draftId);
        String folder = MediaUtils.getAppDataDirPath();
        // Only remove images the app created itself
        for (Effect effect : effects) {
            if (effect.imagePath.startsWith(folder)) {
                File file = new File(effect.imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        // The draft row and all its effect, music and sticker rows are deleted in one transaction,
        // so all four deletes commit or none do. The return value counts only drafts rows.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ret = db.delete(DRAFTS, ID + "=?", new String[]{String.valueOf(draftId)});
            db.delete(EFFECTS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.delete(MUSICS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.delete(STICKERS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to update call from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Clears one draft's effect rows and keeps the draft row. Unlike deleteDraft, it leaves the
     * image files on disk.
     */
    public int deleteEffects(int draftId) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(EFFECTS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to delete effect from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Clears one draft's music rows and keeps the draft and its other rows.
     */
    public int deleteMusics(int draftId) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(MUSICS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to delete music from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Clears one draft's sticker rows and keeps the draft and its other rows.
     */
    public int deleteStickers(int draftId) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(STICKERS, DRAFT_ID + "=?", new String[]{String.valueOf(draftId)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to delete sticker from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Works like deleteVideo for photo rows: it returns rows deleted, and the MediaUtils call runs
     * after the row delete has been marked successful.
     */
    public int deletePhoto(Context context, ImageInfo photo) {
        int ret = -1;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ret = db.delete(PHOTOS, ID + "=?", new String[]{String.valueOf(photo.id)});
            db.setTransactionSuccessful();
            MediaUtils.deleteFromMediaStore(context, photo.path);
        } catch (Exception e) {
            Logger.error(TAG, "Error while trying to delete photo from database");
        } finally {
            db.endTransaction();
        }
        return ret;
    }


    //Transformers

    private Video videoFromCursor(Cursor cursor) {
        // Reads each column by name through getColumnIndex, so the column order in the table does
        // not matter. A null cursor gives null. The cursor must already sit on a row.
        Video video = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String path = cursor.getString(cursor.getColumnIndex(PATH));
            long duration = cursor.getLong(cursor.getColumnIndex(DURATION));
            String resolution = cursor.getString(cursor.getColumnIndex(RESOLUTION));
            long createdAt = cursor.getLong(cursor.getColumnIndex(CREATED_AT));

            video = new Video(id, title, path, duration, resolution, createdAt);
        }
        return video;
    }

    private MusicTrack musicFromCursor(Cursor cursor) {
        MusicTrack music = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            int draftId = cursor.getInt(cursor.getColumnIndex(DRAFT_ID));
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String path = cursor.getString(cursor.getColumnIndex(PATH));
            long startTime = cursor.getLong(cursor.getColumnIndex(START_TIME));
            long endTime = cursor.getLong(cursor.getColumnIndex(END_TIME));

            // The constructor takes draftId last, after the two times, even though it was read
            // second.
            music = new MusicTrack(id, title, path, startTime, endTime, draftId);
        }
        return music;
    }

    private ImageInfo photoFromCursor(Cursor cursor) {
        ImageInfo photo = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String path = cursor.getString(cursor.getColumnIndex(PATH));
            long createdAt = cursor.getLong(cursor.getColumnIndex(CREATED_AT));

            // Builds an ImageInfo from the four photo columns in table order.
            photo = new ImageInfo(id, title, path, createdAt);
        }
        return photo;
    }

    private Effect effectFromCursor(Cursor cursor) {
        Effect effect = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            int draftId = cursor.getInt(cursor.getColumnIndex(DRAFT_ID));
            String imagePath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH));
            int transitionId = cursor.getInt(cursor.getColumnIndex(TRANSITION_ID));
            long duration = cursor.getLong(cursor.getColumnIndex(DURATION));
            int filter = cursor.getInt(cursor.getColumnIndex(FILTER));

            // The Effect constructor takes transitionId before imagePath, which is not the order
            // the columns were read in.
            effect = new Effect(id, draftId, transitionId, imagePath, duration, filter);
        }
        return effect;
    }

    private Draft draftFromCursor(Cursor cursor) {
        Draft draft = null;
        if (cursor != null) {
            int id = cursor.getInt(cursor.getColumnIndex(ID));
            int videoRatio = cursor.getInt(cursor.getColumnIndex(VIDEO_RATIO));
            long duration = cursor.getLong(cursor.getColumnIndex(DURATION));
            int framePosition = cursor.getInt(cursor.getColumnIndex(FRAME_POSITION));
            String background = cursor.getString(cursor.getColumnIndex(BACKGROUND));
            int radiusBlur = cursor.getInt(cursor.getColumnIndex(RADIUS_BLUR));
            String imagePreview = cursor.getString(cursor.getColumnIndex(IMAGE_PREVIEW));
            long createdAt = cursor.getLong(cursor.getColumnIndex(CREATED_AT));
            // Only a stored 1 becomes true; the default of 0 becomes false.
            boolean exported = cursor.getInt(cursor.getColumnIndex(EXPORTED)) == 1;
            String videoPath = cursor.getString(cursor.getColumnIndex(VIDEO_BLEND_PATH));

            // video_blend_path is passed as the last constructor argument, after exported.
            draft = new Draft(id, videoRatio, duration, framePosition, background, radiusBlur, imagePreview, createdAt, exported, videoPath);
        }
        return draft;
    }

    /**
     * The row's own id is not read, so stickers built here carry only their draft id and content
     * fields.
     */
    private StickerItem stickerFromCursor(Cursor cursor) {
        StickerItem sticker = null;
        if (cursor != null) {
            int draftId = cursor.getInt(cursor.getColumnIndex(DRAFT_ID));
            String fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
            String matrix = cursor.getString(cursor.getColumnIndex(MATRIX));
            long startTime = cursor.getLong(cursor.getColumnIndex(START_TIME));
            long endTime = cursor.getLong(cursor.getColumnIndex(END_TIME));
            int type = cursor.getInt(cursor.getColumnIndex(TYPE));

            sticker = new StickerItem(draftId, fileName, matrix, startTime, endTime, type);
            // Type 1 stickers also store text color and font
            if (type == 1) {
                sticker.textColor = cursor.getInt(cursor.getColumnIndex(TEXT_COLOR));
                sticker.textFont = cursor.getInt(cursor.getColumnIndex(TEXT_FONT));
            }
        }
        return sticker;
    }
}
