/*
 * Declares the app's Room database over fourteen entity tables, exposes a DAO accessor for each
 * data area, and builds a single shared instance on demand. The first time the file is created it
 * is copied from a bundled asset database. Older files are brought forward by the hand-written
 * migrations for versions 1 to 8 and by the generated migration from 14 to 15. Callers such as
 * CommentTextDBUtils reach their DAOs through getDatabase.
 */
package com.cyterix.appbase.db

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cyterix.appbase.comments.db.CommentsDAO
import com.cyterix.appbase.comments.db.CommentsDBObject
import com.cyterix.appbase.comments.db.FollowersDAO
import com.cyterix.appbase.comments.db.FollowersDBObject
import com.cyterix.appbase.comments.db.LikesDAO
import com.cyterix.appbase.comments.db.LikesDBObject
import com.cyterix.appbase.comments.db.UserActivitiesDBObject
import com.cyterix.appbase.comments.db.UsersActivitiesDAO
import com.cyterix.appbase.comments.db.UsersDAO
import com.cyterix.appbase.comments.db.UsersDBObject
import com.cyterix.appbase.ui.quote.imageviewer.GalleryImageData

/**
 * Room validates each entity against the tables on disk, so entity fields and the migration SQL
 * below must agree. exportSchema writes the schema JSON at build time, which the 14 to 15
 * AutoMigration needs.
 */
@Database(
    entities = [ChapterDBObject::class,
        ChapterTextDBObject::class,
        QuoteDBObject::class,
        QuoteTextDBObject::class,
        QuoteTagDetailsDBObject::class,
        QuoteTagsDBObject::class,
        CommonTextDBObject::class,
        GalleryImageData::class,
        QuoteTemplateDBObject::class,
        CommentsDBObject::class,
        LikesDBObject::class,
        UsersDBObject::class,
        UserActivitiesDBObject::class,
        FollowersDBObject::class
    ],
    version = 15,
    autoMigrations = [AutoMigration(from = 14, to = 15)],
    exportSchema = true
)
abstract class AppRoomDatabase : RoomDatabase() {

    abstract fun quotesDAO(): QuotesDAO
    abstract fun chaptersDAO(): ChaptersDAO
    abstract fun quotesTextDAO(): QuotesTextDAO
    abstract fun tagsDAO(): TagsDAO
    abstract fun tagDetailsDAO(): TagDetailsDAO
    abstract fun chapterTextDAO(): ChapterTextDAO
    abstract fun commonTextDAO(): CommonTextDAO
    abstract fun galleryDAO(): GalleryImagesDAO
    abstract fun quoteTemplateDAO(): QuotesTemplateDAO
    abstract fun commentsDAO(): CommentsDAO
    abstract fun likesDAO(): LikesDAO
    abstract fun usersDAO(): UsersDAO
    abstract fun userActivitiesDAO(): UsersActivitiesDAO
    abstract fun followersDAO(): FollowersDAO



    companion object {
        /**
         * Volatile, so a value written by the thread that builds the database is seen by threads
         * that read the field outside the lock.
         */
        @Volatile
        private var INSTANCE: AppRoomDatabase? = null

        /**
         * Creates tb_chapters with six columns keyed by chapter id plus language. Three columns
         * added in later steps bring it to the nine that ChapterDBObject maps.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val chapterTableCreateQuery =
                    "CREATE TABLE IF NOT EXISTS 'tb_chapters' ('chapter_id' TEXT NOT NULL,'chapter_text' TEXT,'parent_chapter_id' TEXT,'language' TEXT NOT NULL,'img' TEXT,'read_completed' INTEGER DEFAULT 0,PRIMARY KEY('chapter_id','language'))"
                db.execSQL(chapterTableCreateQuery)
            }
        }

        /**
         * Besides creating two tables, this alters tb_quotes_text, which must already exist in a
         * version 2 file. Existing chapter rows receive display_order 0 and quote_id '-1' from the
         * column defaults.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val newChapterTableCreateQuery =
                    "CREATE TABLE IF NOT EXISTS 'tb_chapter_text' ('chapter_id' TEXT NOT NULL,'chapter_text' TEXT,'language' TEXT NOT NULL,'intro' TEXT, PRIMARY KEY('chapter_id','language'))"
                db.execSQL(newChapterTableCreateQuery)
                val commonTextTableCreateQuery =
                    "CREATE TABLE IF NOT EXISTS 'tb_common_text' ('text_key' TEXT NOT NULL,'value' TEXT,'language' TEXT NOT NULL DEFAULT 'english',PRIMARY KEY('text_key','language'))"
                db.execSQL(commonTextTableCreateQuery)

                val chapterTextAddColumnDisplayOrder =
                    "ALTER TABLE tb_chapters ADD COLUMN display_order INTEGER DEFAULT 0"
                db.execSQL(chapterTextAddColumnDisplayOrder)
                val chapterTextAddColumnQuoteID =
                    "ALTER TABLE tb_chapters ADD COLUMN quote_id TEXT DEFAULT '-1'"
                db.execSQL(chapterTextAddColumnQuoteID)

                val quotesTextAddColumnMeaing =
                    "ALTER TABLE tb_quotes_text ADD COLUMN meaning TEXT"
                db.execSQL(quotesTextAddColumnMeaing)
            }
        }

        /**
         * IF NOT EXISTS makes this a no-op for files that already got tb_common_text in the
         * previous step, and creates the table for a version 3 file that lacks it.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val commonTextTableCreateQuery =
                    "CREATE TABLE IF NOT EXISTS 'tb_common_text' ('text_key' TEXT NOT NULL,'value' TEXT,'language' TEXT NOT NULL DEFAULT 'english',PRIMARY KEY('text_key','language'))"
                db.execSQL(commonTextTableCreateQuery)
            }
        }

        /**
         * Existing chapters get 1, which Room reads back as true in ChapterDBObject.isVisible.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val chapterTextAddColumnVisibility =
                    "ALTER TABLE tb_chapters ADD COLUMN is_visible INTEGER DEFAULT 1"
                db.execSQL(chapterTextAddColumnVisibility)
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val photoCreateQuery =
                    "CREATE TABLE IF NOT EXISTS `tb_photos` (`photo_id` TEXT NOT NULL, `name` TEXT, `img_path` TEXT, `creator_id` TEXT NOT NULL DEFAULT '-2', `price` INTEGER DEFAULT 0, `is_hidden` INTEGER DEFAULT 0, `age` INTEGER DEFAULT 0, PRIMARY KEY(`photo_id`))"
                db.execSQL(photoCreateQuery)
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val templateCreateQuery =
                    "CREATE TABLE IF NOT EXISTS 'tb_quote_templates' ('item_id' TEXT NOT NULL,'quote_id' TEXT,'price' INTEGER NOT NULL DEFAULT 0,PRIMARY KEY('item_id'));"
                db.execSQL(templateCreateQuery)
            }
        }

        /**
         * Rows created before this step get a null label.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                val templateAddColumn =
                    "ALTER TABLE tb_quote_templates ADD COLUMN label TEXT"
                db.execSQL(templateAddColumn)
            }
        }

        /**
         * Double-checked locking: the outer test skips the lock once the instance exists, and the
         * inner test stops two threads that both saw null from building two databases. The
         * application context keeps the singleton from holding on to an activity.
         */
        fun getDatabase(context: Context): AppRoomDatabase?{
            if (INSTANCE == null) {
                synchronized(AppRoomDatabase::class.java) {
                    if (INSTANCE == null) {
                        // createFromAsset copies quotes.db into quotes_v2.db only when that file
                        // does not exist yet. Room then applies the registered migrations in order
                        // from the file's stored version; for example, a version 3 file runs 3 to
                        // 4, then 4 to 5, and so on.
                        INSTANCE = Room.databaseBuilder(
                                context.applicationContext,
                                AppRoomDatabase::class.java, "quotes_v2.db"
                            )
                            .createFromAsset("quotes.db")
                            .addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3)
                                .addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5)
                                .addMigrations(MIGRATION_5_6).addMigrations(MIGRATION_6_7)
                                .addMigrations(MIGRATION_7_8)
                            .build()
                    }
                }
            }
            return INSTANCE
        }
    }
}
