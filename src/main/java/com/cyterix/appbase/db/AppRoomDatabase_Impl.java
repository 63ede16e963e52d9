/*
 * Defines a fourteen-table SQLite schema and connects it to Room. createOpenHelper builds a
 * RoomOpenHelper whose delegate creates, drops and validates those tables, and forwards lifecycle
 * events to any registered callbacks. Room calls createAllTables on a new file. When it falls back
 * to a destructive migration, it runs dropAllTables and then createAllTables. After a migration it
 * runs onValidateSchema to check the result. createInvalidationTracker registers the same table
 * names so observers hear of writes, and clearAllTables empties every table in one transaction.
 * Each DAO getter builds its implementation lazily, once, and caches it in a volatile field that
 * all later callers share.
 */
package com.cyterix.appbase.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyterix.appbase.comments.db.CommentsDAO;
import com.cyterix.appbase.comments.db.CommentsDAO_Impl;
import com.cyterix.appbase.comments.db.FollowersDAO;
import com.cyterix.appbase.comments.db.FollowersDAO_Impl;
import com.cyterix.appbase.comments.db.LikesDAO;
import com.cyterix.appbase.comments.db.LikesDAO_Impl;
import com.cyterix.appbase.comments.db.UsersActivitiesDAO;
import com.cyterix.appbase.comments.db.UsersActivitiesDAO_Impl;
import com.cyterix.appbase.comments.db.UsersDAO;
import com.cyterix.appbase.comments.db.UsersDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The schema version, the table set and the five table lists must change together:
 * createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables.
 * A table added to only some of them is left unvalidated, unobserved, undropped or uncleared.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  // This field and the thirteen below it each cache one DAO for the matching getter. They are
  // volatile so that a thread reading a non-null value on the unsynchronized fast path also sees
  // the fully built object that was published inside the synchronized block.
  private volatile QuotesDAO _quotesDAO;

  private volatile QuotesTextDAO _quotesTextDAO;

  private volatile TagsDAO _tagsDAO;

  private volatile TagDetailsDAO _tagDetailsDAO;

  // The comment and user DAOs come from the comments.db package imported above, but they are
  // cached and built in exactly the same way as the rest.
  private volatile CommentsDAO _commentsDAO;

  private volatile UsersDAO _usersDAO;

  private volatile UsersActivitiesDAO _usersActivitiesDAO;

  private volatile LikesDAO _likesDAO;

  private volatile FollowersDAO _followersDAO;

  private volatile ChaptersDAO _chaptersDAO;

  private volatile ChapterTextDAO _chapterTextDAO;

  private volatile CommonTextDAO _commonTextDAO;

  private volatile GalleryImagesDAO _galleryImagesDAO;

  private volatile QuotesTemplateDAO _quotesTemplateDAO;

  // Room calls this while building the database. The returned helper does not touch the file yet;
  // it routes create, upgrade and open events into the callback built here.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares version 8 with the file's stored version to choose between create, migrate or
    // plain open. The first hash string passed after the delegate is the identity hash checked
    // against room_master_table, so it must stay equal to the value inserted at the end of
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The table has a single text key, q_id. The flag columns is_ready, is_fav, hidden and the
        // views counter default to 0, and owner_id defaults to the text '-1'. Each default must be
        // written identically in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_quotes` (`q_id` TEXT NOT NULL, `content` TEXT, `theme_color` TEXT, `is_ready` INTEGER DEFAULT 0, `views` INTEGER DEFAULT 0, `owner_id` TEXT DEFAULT '-1', `is_fav` INTEGER DEFAULT 0, `hidden` INTEGER DEFAULT 0, `notification_type` TEXT, `tags` TEXT, PRIMARY KEY(`q_id`))");
        // The composite key (q_id, language) allows one row per quote per language. For example,
        // ('q1','english') and ('q1','french') can coexist, but a second ('q1','english')
        // conflicts. language is NOT NULL and defaults to 'english' when an insert omits it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_quotes_text` (`q_id` TEXT NOT NULL, `title` TEXT, `text` TEXT, `author` TEXT, `language` TEXT NOT NULL DEFAULT 'english', `font_resize_ratio` TEXT DEFAULT '1', `meaning` TEXT, PRIMARY KEY(`q_id`, `language`))");
        // tag_id is the only INTEGER primary key in the schema, so SQLite treats it as the rowid
        // alias. color takes the quoted default text when an insert leaves it out.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_tags` (`tag_id` INTEGER NOT NULL, `tag` TEXT, `img` TEXT, `color` TEXT DEFAULT '#0dbfb9', PRIMARY KEY(`tag_id`))");
        // Per-language tag text is keyed by (tag, language), the same shape as tb_quotes_text,
        // with the same 'english' default for language.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_tag_details` (`tag` TEXT NOT NULL, `description` TEXT, `tag_label` TEXT, `language` TEXT NOT NULL DEFAULT 'english', PRIMARY KEY(`tag`, `language`))");
        // parent_comment_id defaults to '-1', so a comment inserted without a parent stores that
        // text rather than NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_comments` (`comment_id` TEXT NOT NULL, `comment_user_id` TEXT, `content_id` TEXT, `parent_comment_id` TEXT DEFAULT '-1', `comment` TEXT, `comment_time` TEXT, PRIMARY KEY(`comment_id`))");
        // There is one row per user_id. Every other column is nullable and has no default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_users` (`user_id` TEXT NOT NULL, `user_name` TEXT, `profile_image` TEXT, `push_token` TEXT, `last_fetched_time` TEXT, PRIMARY KEY(`user_id`))");
        // The four-column key lets the same user, content and action_type appear once per
        // comment_id. Because comment_id is NOT NULL and part of the key, every activity row must
        // carry some non-null comment_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_user_activities` (`user_id` TEXT NOT NULL, `content_id` TEXT NOT NULL, `action_type` TEXT NOT NULL, `action_time` TEXT, `comment_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `content_id`, `action_type`, `comment_id`))");
        // Every column is NOT NULL. The key (user_id, content_id, comment_id) allows one row per
        // user for a given content and comment pair. time is required but is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_likes` (`comment_id` TEXT NOT NULL, `content_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `time` TEXT NOT NULL, PRIMARY KEY(`user_id`, `content_id`, `comment_id`))");
        // Because the key is (user_id, follower_user_id, type), the same pair of users can hold
        // one row for each distinct type value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_followers` (`user_id` TEXT NOT NULL, `follower_user_id` TEXT NOT NULL, `type` TEXT NOT NULL, `time` TEXT, PRIMARY KEY(`user_id`, `follower_user_id`, `type`))");
        // Chapters are keyed by (chapter_id, language), and here language has no default, unlike
        // the text tables. is_visible defaults to 1 while the other INTEGER flags default to 0,
        // and quote_id defaults to '-1'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_chapters` (`chapter_id` TEXT NOT NULL, `chapter_text` TEXT, `parent_chapter_id` TEXT, `language` TEXT NOT NULL, `img` TEXT, `read_completed` INTEGER DEFAULT 0, `display_order` INTEGER DEFAULT 0, `quote_id` TEXT DEFAULT '-1', `is_visible` INTEGER DEFAULT 1, PRIMARY KEY(`chapter_id`, `language`))");
        // Chapter body and intro text use the same (chapter_id, language) key shape as
        // tb_chapters, with no default language.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_chapter_text` (`chapter_id` TEXT NOT NULL, `chapter_text` TEXT, `language` TEXT NOT NULL, `intro` TEXT, PRIMARY KEY(`chapter_id`, `language`))");
        // Key/value text is stored per language. (text_key, language) is the key, so one text_key
        // can hold one value for each language.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_common_text` (`text_key` TEXT NOT NULL, `value` TEXT, `language` TEXT NOT NULL DEFAULT 'english', PRIMARY KEY(`text_key`, `language`))");
        // creator_id is both NOT NULL and defaulted to '-2', so an insert that omits it still
        // succeeds. The validation entry below marks it notNull at key position 0 to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_photos` (`photo_id` TEXT NOT NULL, `name` TEXT, `img_path` TEXT, `creator_id` TEXT NOT NULL DEFAULT '-2', `price` INTEGER DEFAULT 0, `is_hidden` INTEGER DEFAULT 0, `age` INTEGER DEFAULT 0, PRIMARY KEY(`photo_id`))");
        // price is NOT NULL with no default, so every insert here must supply it. quote_id and
        // label may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tb_quote_templates` (`item_id` TEXT NOT NULL, `quote_id` TEXT, `price` INTEGER NOT NULL, `label` TEXT, PRIMARY KEY(`item_id`))");
        // This is Room's bookkeeping table. dropAllTables does not drop it and clearAllTables does
        // not empty it, and on open Room reads its row to compare identity hashes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 combined with INSERT OR REPLACE keeps a single row even when
        // createAllTables runs again after a destructive reset. If this hash differed from the one
        // given to RoomOpenHelper, Room would fail its integrity check when opening the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd3bf01efdc571da0ee1a7faeabe1af4')");
      }

      // This runs on a destructive migration. It drops each entity table and then tells every
      // callback through onDestructiveMigration. Room follows it with createAllTables, which
      // rebuilds an empty schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tb_quotes`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_quotes_text`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_tags`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_tag_details`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_comments`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_users`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_user_activities`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_likes`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_followers`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_chapters`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_chapter_text`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_common_text`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_photos`");
        _db.execSQL("DROP TABLE IF EXISTS `tb_quote_templates`");
        // mCallbacks is null when no callbacks were added, hence the guard. The callbacks run in
        // list order, after all the tables are already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Room calls this only after createAllTables on a brand-new file, so callbacks see the full
      // schema and can seed rows. It is not called after a destructive rebuild.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // This uses the same null guard as dropAllTables, since the callback list may be absent.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // This runs on every open, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the open connection in the base class, so later queries and transactions have a
        // database to run against.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before the user callbacks below
        // run, so it is ready if those callbacks issue queries.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration steps run, this removes any Room FTS content-sync triggers in the
      // file so they cannot interfere with the table changes the migrations make.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // This is left empty because the schema declares no triggers or views that would need
      // restoring after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, this builds the expected TableInfo, reads the actual one from the file
      // with TableInfo.read, and returns a failing result at the first mismatch. The failure
      // message names the table and entity class and includes both descriptions. Only when all
      // fourteen tables match does it return success. Room treats a failure as fatal, so an entity
      // change without a matching migration shows up when the database is opened.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The initial capacity equals the column count, 10 here. Each Column records the name,
        // type affinity, notNull, primary-key position (0 when not in the key) and default as SQL
        // text. That is why '-1' keeps its quotes while the numeric 0 does not.
        final HashMap<String, TableInfo.Column> _columnsTbQuotes = new HashMap<String, TableInfo.Column>(10);
        _columnsTbQuotes.put("q_id", new TableInfo.Column("q_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("theme_color", new TableInfo.Column("theme_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("is_ready", new TableInfo.Column("is_ready", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("views", new TableInfo.Column("views", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("owner_id", new TableInfo.Column("owner_id", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("is_fav", new TableInfo.Column("is_fav", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("notification_type", new TableInfo.Column("notification_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotes.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These sets are empty because the CREATE statement declares no foreign keys or indices.
        // Equality compares them too, so adding an index to the SQL alone would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbQuotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbQuotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbQuotes = new TableInfo("tb_quotes", _columnsTbQuotes, _foreignKeysTbQuotes, _indicesTbQuotes);
        // This reads the live columns, primary-key positions, foreign keys and indices of
        // tb_quotes from the opened file.
        final TableInfo _existingTbQuotes = TableInfo.read(_db, "tb_quotes");
        // A mismatch returns immediately, so later tables are not checked until this one matches.
        if (! _infoTbQuotes.equals(_existingTbQuotes)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_quotes(com.cyterix.appbase.db.QuoteDBObject).\n"
                  + " Expected:\n" + _infoTbQuotes + "\n"
                  + " Found:\n" + _existingTbQuotes);
        }
        final HashMap<String, TableInfo.Column> _columnsTbQuotesText = new HashMap<String, TableInfo.Column>(7);
        _columnsTbQuotesText.put("q_id", new TableInfo.Column("q_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // language is key position 2 after q_id, matching PRIMARY KEY(q_id, language). Its default
        // keeps the quotes, as 'english', exactly as in the DDL.
        _columnsTbQuotesText.put("language", new TableInfo.Column("language", "TEXT", true, 2, "'english'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("font_resize_ratio", new TableInfo.Column("font_resize_ratio", "TEXT", false, 0, "'1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuotesText.put("meaning", new TableInfo.Column("meaning", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbQuotesText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbQuotesText = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbQuotesText = new TableInfo("tb_quotes_text", _columnsTbQuotesText, _foreignKeysTbQuotesText, _indicesTbQuotesText);
        final TableInfo _existingTbQuotesText = TableInfo.read(_db, "tb_quotes_text");
        if (! _infoTbQuotesText.equals(_existingTbQuotesText)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_quotes_text(com.cyterix.appbase.db.QuoteTextDBObject).\n"
                  + " Expected:\n" + _infoTbQuotesText + "\n"
                  + " Found:\n" + _existingTbQuotesText);
        }
        final HashMap<String, TableInfo.Column> _columnsTbTags = new HashMap<String, TableInfo.Column>(4);
        // tag_id is declared with INTEGER affinity here, unlike the TEXT ids used by every other
        // table.
        _columnsTbTags.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTags.put("color", new TableInfo.Column("color", "TEXT", false, 0, "'#0dbfb9'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbTags = new TableInfo("tb_tags", _columnsTbTags, _foreignKeysTbTags, _indicesTbTags);
        final TableInfo _existingTbTags = TableInfo.read(_db, "tb_tags");
        if (! _infoTbTags.equals(_existingTbTags)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_tags(com.cyterix.appbase.db.QuoteTagsDBObject).\n"
                  + " Expected:\n" + _infoTbTags + "\n"
                  + " Found:\n" + _existingTbTags);
        }
        final HashMap<String, TableInfo.Column> _columnsTbTagDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsTbTagDetails.put("tag", new TableInfo.Column("tag", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("tag_label", new TableInfo.Column("tag_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbTagDetails.put("language", new TableInfo.Column("language", "TEXT", true, 2, "'english'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbTagDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbTagDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbTagDetails = new TableInfo("tb_tag_details", _columnsTbTagDetails, _foreignKeysTbTagDetails, _indicesTbTagDetails);
        final TableInfo _existingTbTagDetails = TableInfo.read(_db, "tb_tag_details");
        if (! _infoTbTagDetails.equals(_existingTbTagDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_tag_details(com.cyterix.appbase.db.QuoteTagDetailsDBObject).\n"
                  + " Expected:\n" + _infoTbTagDetails + "\n"
                  + " Found:\n" + _existingTbTagDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsTbComments = new HashMap<String, TableInfo.Column>(6);
        _columnsTbComments.put("comment_id", new TableInfo.Column("comment_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbComments.put("comment_user_id", new TableInfo.Column("comment_user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbComments.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default '-1' must match the DEFAULT clause in the tb_comments CREATE statement, or
        // validation fails even though the column exists.
        _columnsTbComments.put("parent_comment_id", new TableInfo.Column("parent_comment_id", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbComments.put("comment", new TableInfo.Column("comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbComments.put("comment_time", new TableInfo.Column("comment_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbComments = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbComments = new TableInfo("tb_comments", _columnsTbComments, _foreignKeysTbComments, _indicesTbComments);
        final TableInfo _existingTbComments = TableInfo.read(_db, "tb_comments");
        if (! _infoTbComments.equals(_existingTbComments)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_comments(com.cyterix.appbase.comments.db.CommentsDBObject).\n"
                  + " Expected:\n" + _infoTbComments + "\n"
                  + " Found:\n" + _existingTbComments);
        }
        final HashMap<String, TableInfo.Column> _columnsTbUsers = new HashMap<String, TableInfo.Column>(5);
        _columnsTbUsers.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsers.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsers.put("profile_image", new TableInfo.Column("profile_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsers.put("push_token", new TableInfo.Column("push_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUsers.put("last_fetched_time", new TableInfo.Column("last_fetched_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbUsers = new TableInfo("tb_users", _columnsTbUsers, _foreignKeysTbUsers, _indicesTbUsers);
        final TableInfo _existingTbUsers = TableInfo.read(_db, "tb_users");
        if (! _infoTbUsers.equals(_existingTbUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_users(com.cyterix.appbase.comments.db.UsersDBObject).\n"
                  + " Expected:\n" + _infoTbUsers + "\n"
                  + " Found:\n" + _existingTbUsers);
        }
        final HashMap<String, TableInfo.Column> _columnsTbUserActivities = new HashMap<String, TableInfo.Column>(5);
        // Key positions 1 to 4 follow the order in PRIMARY KEY(user_id, content_id, action_type,
        // comment_id), not the column order. comment_id is declared last yet is position 4, and
        // action_time, declared before it, is 0.
        _columnsTbUserActivities.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUserActivities.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUserActivities.put("action_type", new TableInfo.Column("action_type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUserActivities.put("action_time", new TableInfo.Column("action_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbUserActivities.put("comment_id", new TableInfo.Column("comment_id", "TEXT", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbUserActivities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbUserActivities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbUserActivities = new TableInfo("tb_user_activities", _columnsTbUserActivities, _foreignKeysTbUserActivities, _indicesTbUserActivities);
        final TableInfo _existingTbUserActivities = TableInfo.read(_db, "tb_user_activities");
        if (! _infoTbUserActivities.equals(_existingTbUserActivities)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_user_activities(com.cyterix.appbase.comments.db.UserActivitiesDBObject).\n"
                  + " Expected:\n" + _infoTbUserActivities + "\n"
                  + " Found:\n" + _existingTbUserActivities);
        }
        final HashMap<String, TableInfo.Column> _columnsTbLikes = new HashMap<String, TableInfo.Column>(4);
        // Map order does not matter, but positions do. comment_id is put first here yet sits at
        // position 3, because the CREATE statement keys user_id, content_id, comment_id in that
        // order.
        _columnsTbLikes.put("comment_id", new TableInfo.Column("comment_id", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbLikes.put("content_id", new TableInfo.Column("content_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbLikes.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // time is notNull yet at position 0: it is required, but it is outside the key.
        _columnsTbLikes.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbLikes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbLikes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbLikes = new TableInfo("tb_likes", _columnsTbLikes, _foreignKeysTbLikes, _indicesTbLikes);
        final TableInfo _existingTbLikes = TableInfo.read(_db, "tb_likes");
        if (! _infoTbLikes.equals(_existingTbLikes)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_likes(com.cyterix.appbase.comments.db.LikesDBObject).\n"
                  + " Expected:\n" + _infoTbLikes + "\n"
                  + " Found:\n" + _existingTbLikes);
        }
        final HashMap<String, TableInfo.Column> _columnsTbFollowers = new HashMap<String, TableInfo.Column>(4);
        _columnsTbFollowers.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbFollowers.put("follower_user_id", new TableInfo.Column("follower_user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbFollowers.put("type", new TableInfo.Column("type", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbFollowers.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbFollowers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbFollowers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbFollowers = new TableInfo("tb_followers", _columnsTbFollowers, _foreignKeysTbFollowers, _indicesTbFollowers);
        final TableInfo _existingTbFollowers = TableInfo.read(_db, "tb_followers");
        if (! _infoTbFollowers.equals(_existingTbFollowers)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_followers(com.cyterix.appbase.comments.db.FollowersDBObject).\n"
                  + " Expected:\n" + _infoTbFollowers + "\n"
                  + " Found:\n" + _existingTbFollowers);
        }
        final HashMap<String, TableInfo.Column> _columnsTbChapters = new HashMap<String, TableInfo.Column>(9);
        _columnsTbChapters.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("chapter_text", new TableInfo.Column("chapter_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("parent_chapter_id", new TableInfo.Column("parent_chapter_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // language has no default on this table, so the expected default is null, unlike
        // tb_quotes_text and tb_common_text.
        _columnsTbChapters.put("language", new TableInfo.Column("language", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("img", new TableInfo.Column("img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("read_completed", new TableInfo.Column("read_completed", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("display_order", new TableInfo.Column("display_order", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapters.put("quote_id", new TableInfo.Column("quote_id", "TEXT", false, 0, "'-1'", TableInfo.CREATED_FROM_ENTITY));
        // The expected default is the numeric 1, matching DEFAULT 1 in the CREATE statement. Every
        // other INTEGER default in the schema is 0.
        _columnsTbChapters.put("is_visible", new TableInfo.Column("is_visible", "INTEGER", false, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbChapters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbChapters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbChapters = new TableInfo("tb_chapters", _columnsTbChapters, _foreignKeysTbChapters, _indicesTbChapters);
        final TableInfo _existingTbChapters = TableInfo.read(_db, "tb_chapters");
        if (! _infoTbChapters.equals(_existingTbChapters)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_chapters(com.cyterix.appbase.db.ChapterDBObject).\n"
                  + " Expected:\n" + _infoTbChapters + "\n"
                  + " Found:\n" + _existingTbChapters);
        }
        final HashMap<String, TableInfo.Column> _columnsTbChapterText = new HashMap<String, TableInfo.Column>(4);
        _columnsTbChapterText.put("chapter_id", new TableInfo.Column("chapter_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapterText.put("chapter_text", new TableInfo.Column("chapter_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapterText.put("language", new TableInfo.Column("language", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbChapterText.put("intro", new TableInfo.Column("intro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbChapterText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbChapterText = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbChapterText = new TableInfo("tb_chapter_text", _columnsTbChapterText, _foreignKeysTbChapterText, _indicesTbChapterText);
        final TableInfo _existingTbChapterText = TableInfo.read(_db, "tb_chapter_text");
        if (! _infoTbChapterText.equals(_existingTbChapterText)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_chapter_text(com.cyterix.appbase.db.ChapterTextDBObject).\n"
                  + " Expected:\n" + _infoTbChapterText + "\n"
                  + " Found:\n" + _existingTbChapterText);
        }
        final HashMap<String, TableInfo.Column> _columnsTbCommonText = new HashMap<String, TableInfo.Column>(3);
        _columnsTbCommonText.put("text_key", new TableInfo.Column("text_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCommonText.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbCommonText.put("language", new TableInfo.Column("language", "TEXT", true, 2, "'english'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbCommonText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbCommonText = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbCommonText = new TableInfo("tb_common_text", _columnsTbCommonText, _foreignKeysTbCommonText, _indicesTbCommonText);
        final TableInfo _existingTbCommonText = TableInfo.read(_db, "tb_common_text");
        if (! _infoTbCommonText.equals(_existingTbCommonText)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_common_text(com.cyterix.appbase.db.CommonTextDBObject).\n"
                  + " Expected:\n" + _infoTbCommonText + "\n"
                  + " Found:\n" + _existingTbCommonText);
        }
        final HashMap<String, TableInfo.Column> _columnsTbPhotos = new HashMap<String, TableInfo.Column>(7);
        _columnsTbPhotos.put("photo_id", new TableInfo.Column("photo_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbPhotos.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbPhotos.put("img_path", new TableInfo.Column("img_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // creator_id is notNull with the quoted default '-2' and is not a key column (position 0),
        // matching the CREATE statement.
        _columnsTbPhotos.put("creator_id", new TableInfo.Column("creator_id", "TEXT", true, 0, "'-2'", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbPhotos.put("price", new TableInfo.Column("price", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbPhotos.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTbPhotos.put("age", new TableInfo.Column("age", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbPhotos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbPhotos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbPhotos = new TableInfo("tb_photos", _columnsTbPhotos, _foreignKeysTbPhotos, _indicesTbPhotos);
        final TableInfo _existingTbPhotos = TableInfo.read(_db, "tb_photos");
        if (! _infoTbPhotos.equals(_existingTbPhotos)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_photos(com.cyterix.appbase.ui.quote.imageviewer.GalleryImageData).\n"
                  + " Expected:\n" + _infoTbPhotos + "\n"
                  + " Found:\n" + _existingTbPhotos);
        }
        final HashMap<String, TableInfo.Column> _columnsTbQuoteTemplates = new HashMap<String, TableInfo.Column>(4);
        _columnsTbQuoteTemplates.put("item_id", new TableInfo.Column("item_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuoteTemplates.put("quote_id", new TableInfo.Column("quote_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // price is notNull with a null default, matching the NOT NULL column that has no DEFAULT
        // clause.
        _columnsTbQuoteTemplates.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTbQuoteTemplates.put("label", new TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbQuoteTemplates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbQuoteTemplates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTbQuoteTemplates = new TableInfo("tb_quote_templates", _columnsTbQuoteTemplates, _foreignKeysTbQuoteTemplates, _indicesTbQuoteTemplates);
        final TableInfo _existingTbQuoteTemplates = TableInfo.read(_db, "tb_quote_templates");
        if (! _infoTbQuoteTemplates.equals(_existingTbQuoteTemplates)) {
          return new RoomOpenHelper.ValidationResult(false, "tb_quote_templates(com.cyterix.appbase.db.QuoteTemplateDBObject).\n"
                  + " Expected:\n" + _infoTbQuoteTemplates + "\n"
                  + " Found:\n" + _existingTbQuoteTemplates);
        }
        // This is reached only when every one of the fourteen tables matched its expected
        // description.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dd3bf01efdc571da0ee1a7faeabe1af4", "ca62acba0b770ea238a2276749afce06");
    // The callback is wrapped in a helper configuration that uses the database name from the
    // builder. In Room, a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the actual helper. The file is opened, and the
    // create, migrate or open callbacks fire, only when a readable or writable database is first
    // requested.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // All fourteen tables are listed so the tracker can notify observers when any of them changes.
  // The empty maps mean there are no FTS shadow tables and no views to map onto base tables. A
  // table missing from this list would never trigger observer updates.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tb_quotes","tb_quotes_text","tb_tags","tb_tag_details","tb_comments","tb_users","tb_user_activities","tb_likes","tb_followers","tb_chapters","tb_chapter_text","tb_common_text","tb_photos","tb_quote_templates");
  }

  // Deletes every row from each entity table in one transaction, then checkpoints the write-ahead
  // log and runs VACUUM to shrink the file. Table definitions and room_master_table are left in
  // place.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder, since the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the base-class transaction methods rather than the raw connection, so Room's
      // invalidation tracker is synced before the transaction and notified when it ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tb_quotes`");
      _db.execSQL("DELETE FROM `tb_quotes_text`");
      _db.execSQL("DELETE FROM `tb_tags`");
      _db.execSQL("DELETE FROM `tb_tag_details`");
      _db.execSQL("DELETE FROM `tb_comments`");
      _db.execSQL("DELETE FROM `tb_users`");
      _db.execSQL("DELETE FROM `tb_user_activities`");
      _db.execSQL("DELETE FROM `tb_likes`");
      _db.execSQL("DELETE FROM `tb_followers`");
      _db.execSQL("DELETE FROM `tb_chapters`");
      _db.execSQL("DELETE FROM `tb_chapter_text`");
      _db.execSQL("DELETE FROM `tb_common_text`");
      _db.execSQL("DELETE FROM `tb_photos`");
      _db.execSQL("DELETE FROM `tb_quote_templates`");
      // Success is marked only after all fourteen deletes. If any delete throws, endTransaction
      // rolls back every delete made so far.
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended in finally, whether or not the deletes succeeded, so the
      // connection is never left inside it.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file before VACUUM rewrites it.
      // The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction, so the step is skipped when this method was
      // called within an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // This is a double-checked lazy getter. The unsynchronized read serves the common case, and the
  // recheck under the lock stops two threads from each building an instance. Every caller
  // therefore shares one QuotesDAO_Impl bound to this database.
  @Override
  public QuotesDAO quotesDAO() {
    if (_quotesDAO != null) {
      return _quotesDAO;
    } else {
      // This locks the database object itself, which every DAO getter shares. A first-time build
      // of one DAO can briefly block another's first build, but never a cached fast-path return.
      synchronized(this) {
        if(_quotesDAO == null) {
          _quotesDAO = new QuotesDAO_Impl(this);
        }
        // Returning inside the lock yields either the instance just built or the one built by the
        // thread that won the race.
        return _quotesDAO;
      }
    }
  }

  // This follows the same lazy, single-instance pattern as quotesDAO and caches one
  // QuotesTextDAO_Impl.
  @Override
  public QuotesTextDAO quotesTextDAO() {
    if (_quotesTextDAO != null) {
      return _quotesTextDAO;
    } else {
      synchronized(this) {
        if(_quotesTextDAO == null) {
          _quotesTextDAO = new QuotesTextDAO_Impl(this);
        }
        return _quotesTextDAO;
      }
    }
  }

  @Override
  public TagsDAO tagsDAO() {
    if (_tagsDAO != null) {
      return _tagsDAO;
    } else {
      synchronized(this) {
        if(_tagsDAO == null) {
          _tagsDAO = new TagsDAO_Impl(this);
        }
        return _tagsDAO;
      }
    }
  }

  @Override
  public TagDetailsDAO tagDetailsDAO() {
    if (_tagDetailsDAO != null) {
      return _tagDetailsDAO;
    } else {
      synchronized(this) {
        if(_tagDetailsDAO == null) {
          _tagDetailsDAO = new TagDetailsDAO_Impl(this);
        }
        return _tagDetailsDAO;
      }
    }
  }

  // This is built and cached the same way, using the CommentsDAO_Impl imported from the
  // comments.db package.
  @Override
  public CommentsDAO commentsDAO() {
    if (_commentsDAO != null) {
      return _commentsDAO;
    } else {
      synchronized(this) {
        if(_commentsDAO == null) {
          _commentsDAO = new CommentsDAO_Impl(this);
        }
        return _commentsDAO;
      }
    }
  }

  @Override
  public UsersDAO usersDAO() {
    if (_usersDAO != null) {
      return _usersDAO;
    } else {
      synchronized(this) {
        if(_usersDAO == null) {
          _usersDAO = new UsersDAO_Impl(this);
        }
        return _usersDAO;
      }
    }
  }

  // The accessor's name differs from its type's, but it reads and writes the _usersActivitiesDAO
  // field with the same double-checked pattern.
  @Override
  public UsersActivitiesDAO userActivitiesDAO() {
    if (_usersActivitiesDAO != null) {
      return _usersActivitiesDAO;
    } else {
      synchronized(this) {
        if(_usersActivitiesDAO == null) {
          _usersActivitiesDAO = new UsersActivitiesDAO_Impl(this);
        }
        return _usersActivitiesDAO;
      }
    }
  }

  @Override
  public LikesDAO likesDAO() {
    if (_likesDAO != null) {
      return _likesDAO;
    } else {
      synchronized(this) {
        if(_likesDAO == null) {
          _likesDAO = new LikesDAO_Impl(this);
        }
        return _likesDAO;
      }
    }
  }

  @Override
  public FollowersDAO followersDAO() {
    if (_followersDAO != null) {
      return _followersDAO;
    } else {
      synchronized(this) {
        if(_followersDAO == null) {
          _followersDAO = new FollowersDAO_Impl(this);
        }
        return _followersDAO;
      }
    }
  }

  @Override
  public ChaptersDAO chaptersDAO() {
    if (_chaptersDAO != null) {
      return _chaptersDAO;
    } else {
      synchronized(this) {
        if(_chaptersDAO == null) {
          _chaptersDAO = new ChaptersDAO_Impl(this);
        }
        return _chaptersDAO;
      }
    }
  }

  @Override
  public ChapterTextDAO chapterTextDAO() {
    if (_chapterTextDAO != null) {
      return _chapterTextDAO;
    } else {
      synchronized(this) {
        if(_chapterTextDAO == null) {
          _chapterTextDAO = new ChapterTextDAO_Impl(this);
        }
        return _chapterTextDAO;
      }
    }
  }

  @Override
  public CommonTextDAO commonTextDAO() {
    if (_commonTextDAO != null) {
      return _commonTextDAO;
    } else {
      synchronized(this) {
        if(_commonTextDAO == null) {
          _commonTextDAO = new CommonTextDAO_Impl(this);
        }
        return _commonTextDAO;
      }
    }
  }

  // The accessor is named galleryDAO, and it caches one GalleryImagesDAO_Impl in
  // _galleryImagesDAO.
  @Override
  public GalleryImagesDAO galleryDAO() {
    if (_galleryImagesDAO != null) {
      return _galleryImagesDAO;
    } else {
      synchronized(this) {
        if(_galleryImagesDAO == null) {
          _galleryImagesDAO = new GalleryImagesDAO_Impl(this);
        }
        return _galleryImagesDAO;
      }
    }
  }

  // The last getter, quoteTemplateDAO, caches one QuotesTemplateDAO_Impl in _quotesTemplateDAO,
  // with the same fast path and the same lock on this database object.
  @Override
  public QuotesTemplateDAO quoteTemplateDAO() {
    if (_quotesTemplateDAO != null) {
      return _quotesTemplateDAO;
    } else {
      synchronized(this) {
        if(_quotesTemplateDAO == null) {
          _quotesTemplateDAO = new QuotesTemplateDAO_Impl(this);
        }
        return _quotesTemplateDAO;
      }
    }
  }
}
