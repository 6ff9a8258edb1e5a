/*
 * Serves the local SQLite tables for accounts, profiles and temperatures through content URIs. A
 * static UriMatcher turns each path into a code (1xx for accounts, 2xx for profiles, 3xx for
 * temperatures). query dispatches on that code to a helper that reads ids, times or an email from
 * the URI and builds a parameterized selection against a table-bound query builder. insert, update
 * and delete accept only a smaller set of codes and notify observers of the URI when rows change.
 * onCreate must run before any call, because every operation opens the database through the helper
 * it creates.
 */
package com.brirotro.zalnolia.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.brirotro.zalnolia.data.TemperatureContract.AccountEntry;
import com.brirotro.zalnolia.data.TemperatureContract.ProfileEntry;
import com.brirotro.zalnolia.data.TemperatureContract.TemperatureEntry;

/**
 * The content provider for the App local database (SQLite).
 *
 */
public class ZalnoLiaProvider extends ContentProvider {

    private static final String TAG = ZalnoLiaProvider.class.getSimpleName();

    /**
     * Created in onCreate and closed in shutdown; every read and write opens its database through
     * it.
     */
    private ProviderDatabase dbHelper;

    // The UriMatcher used by this content provider.
    private static final UriMatcher uriMatcher = buildUriMatcher();

    // The SQLiteQueryBuilders of Account, Profile & Temperature.
    private static final SQLiteQueryBuilder profileQueryBuilder = new SQLiteQueryBuilder();
    /**
     * Static builders shared by all calls, each bound to one table in the static block below;
     * query helpers pass only the selection, order and limit.
     */
    private static final SQLiteQueryBuilder accountQueryBuilder = new SQLiteQueryBuilder();
    private static final SQLiteQueryBuilder temperatureQueryBuilder = new SQLiteQueryBuilder();
    static {
        accountQueryBuilder.setTables("TBAccount");
        temperatureQueryBuilder.setTables("TBTemperature");
        profileQueryBuilder.setTables("TBProfile");
    }

    /**
     * With NO_MATCH as the root, an unknown path makes match return -1, which every switch sends
     * to its default branch and an UnsupportedOperationException. "#" accepts only digits and "*"
     * accepts any single segment.
     */
    private static UriMatcher buildUriMatcher(){
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = "com.brirotro.zalnolia";
        //DIR--base, ITEM--id, AccountId--sub

        // temperature--300
        matcher.addURI(authority, "TBTemperature", 300);
        // Patterns are tried in the order added, so a numeric segment like TBTemperature/42
        // matches here with code 303.
        matcher.addURI(authority, "TBTemperature/#", 303);
        // Both this pattern and the next map to 301, so the current-temperature URI works with or
        // without a trailing number.
        matcher.addURI(authority, "TBTemperature/Current/*/*", 301);
        matcher.addURI(authority, "TBTemperature/Current/*/*/#", 301);
        matcher.addURI(authority, "TBTemperature/History/*/*", 302);
        matcher.addURI(authority, "TBTemperature/pending/*/*", 305);
        // Five wildcard segments, which the timestamp query reads back as account, profile, start,
        // end and the remote-data flag.
        matcher.addURI(authority, "TBTemperature/timestamp/*/*/*/*/*", 306);
        //add note
        matcher.addURI(authority, "TBTemperature/Notes/*/*", 304);


        // account--100
        matcher.addURI(authority, "TBAccount", 100);
        matcher.addURI(authority, "TBAccount/#", 101);
        // Because the "#" pattern above was added first, TBAccount/42 gives 101 while a
        // non-numeric segment such as an email gives 102.
        matcher.addURI(authority, "TBAccount/*", 102);

        // profile--200
        matcher.addURI(authority, "TBProfile", 200);
        matcher.addURI(authority, "TBProfile/#", 202);
        // The literal AccountId segment is needed to tell this path apart from TBProfile/# by
        // account.
        matcher.addURI(authority, "TBProfile/AccountId/*", 201);

        return matcher;
    }

    /**
     * Returns at most one row with all columns, because the projection is null and the limit is
     * "1".
     */
    private Cursor queryCurrentTemperature(Uri uri) {
        // Get the latest temperature recorded at or after the time in the uri for the input profile.
        Cursor curTemp;

        String str_accountID = TemperatureEntry.getAccountIdFromUri(uri);
        String str_profileID = TemperatureEntry.getProfileIdFromUri(uri);
        String str_time = Long.toString(TemperatureEntry.getTimeFromUri(uri));

        String selection = "TBTemperature.accountID = ? AND "
                + "TBTemperature.profileID = ? AND "
                + "TBTemperature.recordTime >= ? ";

        String[] selectionArgs = new String[]{str_accountID, str_profileID, str_time};

        // The row with the highest _id among those at or after the time wins, so "latest" means
        // the most recently inserted row, not the largest recordTime.
        curTemp = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                null,
                selection,
                selectionArgs,
                null,
                null,
                "_id DESC",
                "1");

        return curTemp;
    }

    /**
     * The caller's projection is not used; this fixed list of note columns is always returned.
     */
    private Cursor queryTemperatureNotes(Uri uri, String sortOrder) {
        Cursor mNoteCursor;

        String str_accountID = TemperatureEntry.getAccountIdFromUri(uri);
        String str_profileID = TemperatureEntry.getProfileIdFromUri(uri);
        String[] myProjection = new String[]{
                "_id",
                "updatedTime",
                "recordTime",
                "noteText",
                "noteEmoji",
                "noteMedication",
                "postNow",
                "isRemoteMonitorData",
        };
        // A note counts only when noteText is neither SQL NULL nor the literal text 'null'.
        String selection = "TBTemperature.accountID = ? AND "
                + "TBTemperature.profileID = ? AND "
                + "TBTemperature.noteText IS NOT NULL AND "
                + "TBTemperature.noteText!= 'null'";

        String[] selectionArgs = new String[]{str_accountID, str_profileID};
        mNoteCursor = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                myProjection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder

        );
        return mNoteCursor;
    }

    //TBAccount
    private Cursor queryAccountById(Uri uri, String[] projection, String sortOrder) {
        Cursor mAccountCursor;

        // The id is read as a long, which fits because code 101 only matches a numeric segment.
        String accountId = Long.toString(AccountEntry.getAccountIdFromUri(uri));

        String selection = "TBAccount.accountID = ? ";

        String[] selectionArgs = new String[]{accountId};

        mAccountCursor = accountQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder

        );

        return mAccountCursor;
    }
    /**
     * Used for the bare TBAccount URI; the caller's selection and arguments go to SQLite
     * unchanged.
     */
    private Cursor queryAccounts(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor mAccountCursor;

        mAccountCursor = accountQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        return mAccountCursor;
    }
    /**
     * The email comes from the last path segment of a 102 URI and is bound as an argument, not
     * joined into the SQL text.
     */
    private Cursor queryAccountByEmail(Uri uri, String[] projection, String sortOrder) {

        Cursor mAccountCursor;

        String accountEmail = AccountEntry.getEmailFromUri(uri);

        String selection = "TBAccount.email = ? ";

        String[] selectionArgs = new String[]{accountEmail};

        mAccountCursor = accountQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder

        );

        return mAccountCursor;
    }

    //TBProfile
    private Cursor queryProfiles(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor mProfileCursor;

        // Rebinds the builder to the same table already set in the static block.
        profileQueryBuilder.setTables("TBProfile");

        mProfileCursor = profileQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        return mProfileCursor;
    }

    private Cursor queryProfilesByAccount(Uri uri, String[] projection, String sortOrder) {

        Cursor mProfileCursor;

        String accountId = ProfileEntry.getAccountIdFromUri(uri);

        String selection = "TBProfile.accountID = ? ";

        String[] selectionArgs = new String[]{accountId};

        // Grouping by profileName returns one row per distinct name within the account.
        mProfileCursor = profileQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                "profileName",
                null,
                sortOrder
        );

        Log.d(TAG,mProfileCursor.toString());
        return mProfileCursor;
    }

    private Cursor queryProfileById(Uri uri, String[] projection, String sortOrder) {

        Cursor mProfileCursor;

        // Matches on the table's _id column, not on an account or profile id column.
        String profileId = Long.toString(ProfileEntry.getProfileIdFromUri(uri));

        String selection = "TBProfile._id=? ";

        String[] selectionArgs = {profileId};

        mProfileCursor = profileQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        Log.d(TAG,mProfileCursor.toString());
        return mProfileCursor;
    }

    //TBTemperature
    private Cursor queryTemperatures(String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor mTempCursor;

        mTempCursor = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        return mTempCursor;
    }

    /**
     * Returns all columns in default order; query passes neither projection nor sortOrder here.
     */
    private Cursor queryTemperatureById(Uri uri) {
        Cursor mTemperatureCursor;

        String temperatureId = Long.toString(Long.valueOf(TemperatureEntry.getIdFromUri(uri)));

        String selection = "TBTemperature._id = ? ";

        String[] selectionArgs = new String[]{temperatureId};

        mTemperatureCursor = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                null, // all columns
                selection,
                selectionArgs,
                null,
                null,
                null

        );

        return mTemperatureCursor;
    }

    /**
     * The caller's selection is not used; only the row whose _id is the URI's last number is
     * updated.
     */
    private int updateTemperatureById(Uri uri, SQLiteDatabase db, ContentValues values) {
        return db.update(
                "TBTemperature",
                values,
                "TBTemperature._id = ? ",
                new String[]{Long.toString(Long.valueOf(TemperatureEntry.getIdFromUri(uri)))});
    }

    private Cursor queryTemperatureHistory(Uri uri, String[] projection, String sortOrder) {

        Cursor mTemperatureCursor;

        String accountId, profileId;
        long ts;

        ts = TemperatureEntry.getTimeFromUri(uri);
        accountId = TemperatureEntry.getAccountIdFromUri(uri);
        profileId = TemperatureEntry.getProfileIdFromUri(uri);

        String selection;
        String[] selectionArgs;

        // A time of 0 means no lower bound. Any other value keeps rows with recordTime at or after
        // it; for example, ts 5000 keeps 5000 and 6000 but drops 4999.
        if (ts == 0) { // all temperatures stored locally for the account & profile.
            selection = "TBTemperature.accountID = ? AND "
                    + "TBTemperature.profileID = ? ";
            selectionArgs = new String[]{accountId, profileId};
        } else { // temperature for the account & profile after the provided timestamp.
            selection = "TBTemperature.accountID = ? AND "
                    + "TBTemperature.profileID = ? AND "
                    + "TBTemperature.recordTime >= ? ";
            selectionArgs = new String[]{accountId, profileId, Long.toString(ts)};
        }

        mTemperatureCursor = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder

        );

        return mTemperatureCursor;
    }

    private Cursor queryTemperatureTimestamps(Uri uri, String[] projection, String sortOrder) {

        long startInMillis;
        Long endInMillis;
        String accountId, profileId;

        startInMillis = TemperatureEntry.getStartTimeFromUri(uri);
        endInMillis = TemperatureEntry.getEndTimeFromUri(uri);
        accountId = TemperatureEntry.getAccountIdFromUri(uri);
        profileId = TemperatureEntry.getProfileIdFromUri(uri);


        String selection;
        String[] selectionArgs;

        // The window is open at the start and closed at the end. With start 1000 and end 2000, a
        // reading at 2000 is included but one at 1000 is not.
        if (TemperatureEntry.isRemoteDataIncluded(uri)) {
            selection = "accountID = ? AND " +
                    "profileID = ? AND " +
                    "recordTime > ? AND " +
                    "recordTime <= ? ";
            selectionArgs = new String[]{accountId, profileId,
                    Long.toString(startInMillis), Long.toString(endInMillis)};
        } else {
            // only readings that are not remote monitor data
            selection = "accountID = ? AND " +
                    "profileID = ? AND " +
                    "recordTime > ? AND " +
                    "recordTime <= ? AND " +
                    "isRemoteMonitorData = ? ";
            // The remote flag is bound as the text "0", so only rows stored with that flag value
            // are returned.
            selectionArgs = new String[]{accountId, profileId,
                    Long.toString(startInMillis), Long.toString(endInMillis),
                    "0"};
        }

        // Results always come back newest recordTime first; the sortOrder argument plays no part
        // here.
        return temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                "recordTime DESC"
        );
    }

    private Cursor queryPendingTemperatures(Uri uri, String[] projection, String sortOrder) {
        Cursor mTemperatureCursor;

        String accountId, profileId;

        accountId = TemperatureEntry.getAccountIdFromUri(uri);
        profileId = TemperatureEntry.getProfileIdFromUri(uri);

        String selection = "TBTemperature.accountID = ? AND "
                + "TBTemperature.profileID = ?"
                + " AND " + "TBTemperature.synced = ?";

        // Pending rows are those whose synced column holds the text "pending".
        String[] selectionArgs = new String[]{accountId, profileId, "pending"};

        mTemperatureCursor = temperatureQueryBuilder.query(
                dbHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        return mTemperatureCursor;
    }


    //---------------Content Provider methods---------------
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Opens a writable database for each delete.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsDeleted = 0;

        // this makes delete all rows return the number of rows deleted
        if (null == selection) selection = "1";

        // Only the three whole-table codes can delete; id or filtered paths such as
        // TBTemperature/42 throw.
        switch (match) {
            case 300:
                rowsDeleted = db.delete(
                        "TBTemperature", selection, selectionArgs);
                break;
            case 100:
                rowsDeleted = db.delete(
                        "TBAccount", selection, selectionArgs);
                break;
            case 200:
                rowsDeleted = db.delete(
                        "TBProfile", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are told only when at least one row was removed.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {

        // Use the Uri Matcher to determine what kind of URI this is.
        final int match = uriMatcher.match(uri);

        // Paths that resolve to one row (by id, by email, or the single current reading limited to
        // one) get an item type; the rest get a dir type.
        switch (match) {
            case 300:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBTemperature";
            case 303:
                return "vnd.android.cursor.item/com.brirotro.zalnolia/TBTemperature";
            case 301:
                return "vnd.android.cursor.item/com.brirotro.zalnolia/TBTemperature";
            case 302:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBTemperature";
            case 305:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBTemperature";
            case 306:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBTemperature";
            case 304:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBTemperature";
            case 100:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBAccount";
            case 101:
                return "vnd.android.cursor.item/com.brirotro.zalnolia/TBAccount";
            case 102:
                return "vnd.android.cursor.item/com.brirotro.zalnolia/TBAccount";
            case 200:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBProfile";
            case 201:
                return "vnd.android.cursor.dir/com.brirotro.zalnolia/TBProfile";
            case 202:
                return "vnd.android.cursor.item/com.brirotro.zalnolia/TBProfile";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        Uri returnedUri;

        // Only the three whole-table URIs accept inserts.
        switch (match) {
            case 100: {
                long _id = db.insert("TBAccount", null, values);
                // SQLite returns -1 on failure, so any id that is not positive is raised as an
                // SQLException.
                if (_id > 0) {
                    returnedUri = AccountEntry.buildAccountUri(_id);
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }
            case 200: {
                long _id = db.insert("TBProfile", null, values);

                if (_id > 0) {
                    returnedUri = ProfileEntry.buildProfileUri(_id);
                }
                else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
                break;
            }

            // With CONFLICT_IGNORE, a row that breaks a constraint is skipped without an
            // exception, and the id is then -1. The returned URI is built from whatever id came
            // back.
            case 300:
                long _id = db.insertWithOnConflict("TBTemperature", null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                returnedUri = TemperatureEntry.buildTemperatureUri(_id);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Runs on every insert that did not throw, including a skipped temperature conflict.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnedUri;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database itself is opened on first use.
        dbHelper = new ProviderDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Here's the switch statement that, given a URI, will determine what kind of request is
        // being made and query the database accordingly.
        final int uriCode = uriMatcher.match(uri);
        Cursor queryReturn;
        switch (uriCode) {

            case 300:
                queryReturn = queryTemperatures(projection, selection, selectionArgs, sortOrder);
                break;
            case 303:
                queryReturn = queryTemperatureById(uri);
                break;
            case 301:
                queryReturn = queryCurrentTemperature(uri);
                break;
            case 302:
                queryReturn = queryTemperatureHistory(uri, projection, sortOrder);
                break;
            case 305:
                queryReturn = queryPendingTemperatures(uri, projection, sortOrder);
                break;
            case 306:
                queryReturn = queryTemperatureTimestamps(uri, projection, sortOrder);
                break;
            case 304:
                queryReturn = queryTemperatureNotes(uri,sortOrder);
                break;
            case 100:
                queryReturn = queryAccounts(projection, selection, selectionArgs, sortOrder);
                break;
            case 101:
                queryReturn = queryAccountById(uri, projection, sortOrder);
                break;
            case 102:
                queryReturn = queryAccountByEmail(uri, projection, sortOrder);
                break;
            case 200:
                queryReturn = queryProfiles(projection, selection, selectionArgs, sortOrder);
                break;
            case 201:
                queryReturn = queryProfilesByAccount(uri, projection, sortOrder);
                break;
            case 202:
                queryReturn =  queryProfileById(uri, projection, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Set the notification URI for the Cursor received from the query.
        queryReturn.setNotificationUri(getContext().getContentResolver(), uri);
        return queryReturn;
    }

    @Override
    public void shutdown() {
        // Closes the helper's database before the framework's own shutdown runs.
        dbHelper.close();
        super.shutdown();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsUpdated;

        // Whole-table codes use the caller's selection, and code 303 updates one temperature row
        // by id. Any other path throws.
        switch (match) {
            case 300:
                rowsUpdated = db.update("TBTemperature", values,
                        selection, selectionArgs);
                break;
            case 303:
                rowsUpdated = updateTemperatureById(uri, db, values);
                break;
            case 100:
                rowsUpdated = db.update("TBAccount", values,
                        selection, selectionArgs);
                break;
            case 200:
                rowsUpdated = db.update("TBProfile", values,
                        selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As with delete, observers are notified only when a row actually changed.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

}
