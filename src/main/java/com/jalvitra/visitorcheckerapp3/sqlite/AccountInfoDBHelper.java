/*
 * Stores account records in one SQLite table on the device and wraps each query in logging and
 * error handling. The outer class opens the database once in its constructor through an inner
 * SQLiteOpenHelper subclass and keeps the writable handle in a field. Each public method forwards
 * to the matching inner method with that handle, catches any exception, logs it and returns a
 * fallback of 0, false or null. Each one then calls close(), so the same handle stays in use
 * across calls. Rows are looked up, updated and deleted by account address, not by the generated
 * id.
 */
package com.jalvitra.visitorcheckerapp3.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AccountInfoDBHelper {
    private final static String TAG_NAME = "AccountInfoDBHelper=>";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the table and discards every stored row.
     */
    private static final int    DATABASE_VERSION = 1;
    private static final String DATABASE_NAME    = "visitorchecker.db";

    /**
     * Kept only so open() can pass it to the helper.
     */
    private Context          context;
    private DatabaseHelper   databaseHelper;

    /**
     * The one writable handle every method below passes to the inner helper. It is set in open()
     * and stays open for the life of this object, and callers that read it directly share the same
     * connection.
     */
    public SQLiteDatabase sqLiteDatabase;

    public AccountInfoDBHelper(Context context) {
        super();
        this.context = context;
        // open() declares the checked java.sql.SQLException, so this catch is needed to compile.
        // Errors from getWritableDatabase are unchecked Android exceptions and reach the caller of
        // the constructor instead.
        try {
            this.open();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper=" + e.getMessage());
        }
    }

    /**
     * On first use getWritableDatabase creates the file and runs onCreate. If the stored version
     * is lower than DATABASE_VERSION, it runs onUpgrade. Returns this for chaining.
     */
    private AccountInfoDBHelper open() throws SQLException {
        this.databaseHelper = new DatabaseHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
        this.sqLiteDatabase = this.databaseHelper.getWritableDatabase();

        Log.d(TAG_NAME, "AccountInfoDBHelper open");

        return this;
    }

    /**
     * The framework already runs onCreate once, when getWritableDatabase first makes the file. On
     * a database that already has the table, execSQL here throws an unchecked SQLiteException,
     * which is not caught and reaches the caller.
     */
    public void create() {
        this.databaseHelper.onCreate(this.sqLiteDatabase);

        Log.d(TAG_NAME, "AccountInfoDBHelper create");
    }

    // Only logs; the database itself is kept open.
    public void close() {
        Log.d(TAG_NAME, "AccountInfoDBHelper close");
    }

    /**
     * Returns the new row id, -1 when insert rejects the row, or 0 when an exception was caught. A
     * null accountInfo throws from the log line, which sits outside the try.
     */
    public long addRow(AccountInfo accountInfo) {
        Log.d(TAG_NAME, "AccountInfoDBHelper addRow, accountInfo.getAccountAddress()=" + accountInfo.getAccountAddress());

        try {
            return this.databaseHelper.addRow(this.sqLiteDatabase, accountInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper addRow, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return 0;
    }


    /**
     * Returns the rows in ascending id order, or an empty list for an empty table. It returns null
     * when reading any row throws, so callers must handle three outcomes.
     */
    public List<AccountInfo> getAll() {
        Log.d(TAG_NAME, "AccountInfoDBHelper getAll");

        try {
            return this.databaseHelper.getAll(this.sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper getAll, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return null;
    }

    /**
     * When no row has this address the result is an empty AccountInfo, not null. Null comes back
     * only when an exception was caught.
     */
    public AccountInfo getRow(String accountAddress) {
        Log.d(TAG_NAME, "AccountInfoDBHelper getRow, address=" + accountAddress);

        try {
            return this.databaseHelper.getRow(this.sqLiteDatabase, accountAddress);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper getRow, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return null;
    }

    /**
     * False means either that no row matched or that reading the matched row threw. The two cases
     * are told apart only in the log.
     */
    public boolean isAccountExisting(String address) {
        Log.d(TAG_NAME, "AccountInfoDBHelper isAccountExisting, address=" + address);

        try {
            return this.databaseHelper.isAccountExisting(this.sqLiteDatabase, address);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper isAccountExisting, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return false;
    }

    /**
     * Returns how many rows were removed, or 0 on error.
     */
    public int deleteAll() {
        Log.d(TAG_NAME, "AccountInfoDBHelper deleteAll");

        try {
            return this.databaseHelper.deleteAll(this.sqLiteDatabase);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper deleteAll, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return 0;
    }

    /**
     * Removes every row with this address, so duplicates all go at once, and returns the count
     * removed.
     */
    public int deleteRow(String address) {
        Log.d(TAG_NAME, "AccountInfoDBHelper deleteRow, address=" + address);

        try {
            return this.databaseHelper.deleteRow(this.sqLiteDatabase, address);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper deleteRow, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return 0;
    }

    /**
     * Returns the number of rows whose address matched, as a long. It is 0 both when nothing
     * matched and when an exception was caught.
     */
    public long updateRow(AccountInfo accountInfo) {
        Log.d(TAG_NAME, "AccountInfoDBHelper updateRow, accountInfo.getAccountAddress()=" + accountInfo.getAccountAddress());

        try {
            return this.databaseHelper.updateRow(this.sqLiteDatabase, accountInfo);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_NAME, "AccountInfoDBHelper updateRow, e=" + e.getMessage());
        } finally {
            this.close();
        }

        return 0;
    }

    /**
     * Owns the schema and runs the actual SQL. Each method takes the handle as an argument instead
     * of opening its own, so all calls share the outer object's connection.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * SQLite assigns id itself. accountAddress has no UNIQUE constraint, so repeated addRow
         * calls can store the same address twice. The single-row lookups below then take the
         * lowest id.
         */
        private final String SQL_CREATE_TABLE = "CREATE TABLE " + TableEntry.TABLE_NAME + " ("
                + TableEntry.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
                + TableEntry.COLUMN_SERVER_ID + " INTEGER" + ","
                + TableEntry.COLUMN_ACCOUNT_ADDRESS + " TEXT" + ","
                + TableEntry.COLUMN_PRIVATE_KEY + " TEXT" + ","
                + TableEntry.COLUMN_PUBLIC_KEY + " TEXT" + ","
                + TableEntry.COLUMN_LONGITUDE + " TEXT" + ","
                + TableEntry.COLUMN_LATITUDE + " TEXT" + ","
                + TableEntry.COLUMN_PHONE_NUMBER + " TEXT" + ","
                + TableEntry.COLUMN_FIREBASE_USERID + " TEXT" + ","
                + TableEntry.COLUMN_QR_CODE + " TEXT" + ","
                + TableEntry.COLUMN_CREATED_DATE + " TEXT"
                + ")";

        private final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TableEntry.TABLE_NAME;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Log.d(TAG_NAME, "DatabaseHelper, onCreate, SQL_CREATE_TABLE=" + this.SQL_CREATE_TABLE);
            sqLiteDatabase.execSQL(this.SQL_CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG_NAME, "DatabaseHelper, onUpgrade, oldVersion=" + oldVersion + ",newVersion=" + newVersion);
            Log.d(TAG_NAME, "DatabaseHelper, onUpgrade, SQL_DROP_TABLE=" + this.SQL_DROP_TABLE);

            db.execSQL(this.SQL_DROP_TABLE);
            this.onCreate(db);
        }

        public long addRow(SQLiteDatabase sqLiteDatabase, AccountInfo accountInfo) {
            // id is left out so SQLite autoincrements it. For example, three inserts into an empty
            // table get ids 1, 2 and 3.
            ContentValues values = new ContentValues();

            values.put(TableEntry.COLUMN_SERVER_ID, accountInfo.getServerId());
            values.put(TableEntry.COLUMN_ACCOUNT_ADDRESS, accountInfo.getAccountAddress());
            values.put(TableEntry.COLUMN_PRIVATE_KEY, accountInfo.getPrivateKey());
            values.put(TableEntry.COLUMN_PUBLIC_KEY, accountInfo.getPublicKey());
            values.put(TableEntry.COLUMN_LONGITUDE, accountInfo.getLongitude());
            values.put(TableEntry.COLUMN_LATITUDE, accountInfo.getLatitude());
            values.put(TableEntry.COLUMN_PHONE_NUMBER, accountInfo.getPhoneNumber());
            values.put(TableEntry.COLUMN_FIREBASE_USERID, accountInfo.getFirebaseUserId());
            values.put(TableEntry.COLUMN_QR_CODE, accountInfo.getQrCode());
            values.put(TableEntry.COLUMN_CREATED_DATE, accountInfo.getCreatedDate());

            // insert reports a failure as -1 instead of throwing, so this path rarely reaches the
            // wrapper's catch.
            long result = sqLiteDatabase.insert(TableEntry.TABLE_NAME, null, values);
            Log.d(TAG_NAME, "DatabaseHelper, addRow, result=" + result);

            return result;
        }

        public long updateRow(SQLiteDatabase sqLiteDatabase, AccountInfo accountInfo) {
            ContentValues values = new ContentValues();

            values.put(TableEntry.COLUMN_SERVER_ID, accountInfo.getServerId());
            values.put(TableEntry.COLUMN_ACCOUNT_ADDRESS, accountInfo.getAccountAddress());
            values.put(TableEntry.COLUMN_PRIVATE_KEY, accountInfo.getPrivateKey());
            values.put(TableEntry.COLUMN_PUBLIC_KEY, accountInfo.getPublicKey());
            values.put(TableEntry.COLUMN_LONGITUDE, accountInfo.getLongitude());
            values.put(TableEntry.COLUMN_LATITUDE, accountInfo.getLatitude());
            values.put(TableEntry.COLUMN_PHONE_NUMBER, accountInfo.getPhoneNumber());
            values.put(TableEntry.COLUMN_FIREBASE_USERID, accountInfo.getFirebaseUserId());
            values.put(TableEntry.COLUMN_QR_CODE, accountInfo.getQrCode());
            values.put(TableEntry.COLUMN_CREATED_DATE, accountInfo.getCreatedDate());

            // The WHERE value is taken from the same object whose address is written back. An
            // address therefore cannot be changed through this method, only the other columns of
            // the rows that already carry it.
            long result = sqLiteDatabase.update(TableEntry.TABLE_NAME, values, TableEntry.COLUMN_ACCOUNT_ADDRESS + " = ?",
                    new String[] { accountInfo.getAccountAddress() });

            Log.d(TAG_NAME, "DatabaseHelper, updateRow, result=" + result);

            return result;
        }

        public int deleteAll(SQLiteDatabase sqLiteDatabase) {
            // A null where clause deletes all rows, and delete then returns how many were removed.
            int result = sqLiteDatabase.delete(TableEntry.TABLE_NAME, null, null);
            Log.d(TAG_NAME, "DatabaseHelper, deleteAll, result=" + result);

            return result;
        }

        public int deleteRow(SQLiteDatabase sqLiteDatabase, String address) {
            int result = sqLiteDatabase.delete(TableEntry.TABLE_NAME, TableEntry.COLUMN_ACCOUNT_ADDRESS + " = ?",
                    new String[] { address });

            Log.d(TAG_NAME, "DatabaseHelper, deleteRow, result=" + result);

            return result;
        }

        public List<AccountInfo> getAll(SQLiteDatabase sqLiteDatabase) {
            List<AccountInfo> allList = new ArrayList<>();

            // The order of this array fixes the cursor indexes 0 to 10 read below. Any change here
            // must be matched in the getString calls.
            String columns[] = { TableEntry.COLUMN_ID, TableEntry.COLUMN_SERVER_ID, TableEntry.COLUMN_ACCOUNT_ADDRESS, TableEntry.COLUMN_PRIVATE_KEY,
                    TableEntry.COLUMN_PUBLIC_KEY, TableEntry.COLUMN_LONGITUDE, TableEntry.COLUMN_LATITUDE, TableEntry.COLUMN_PHONE_NUMBER,
                    TableEntry.COLUMN_FIREBASE_USERID, TableEntry.COLUMN_QR_CODE, TableEntry.COLUMN_CREATED_DATE };

            String columnName = TableEntry.COLUMN_ID + " ASC";
            Cursor cursor = sqLiteDatabase.query(TableEntry.TABLE_NAME, columns, null,
                    null, null, null, columnName);

            while (cursor.moveToNext()) {
                AccountInfo accountInfo = new AccountInfo();
                // Every column is read as a string and trimmed. A NULL value makes getString
                // return null, so trim throws and the whole read stops. id and serverId are parsed
                // back to long, so a blank or non-numeric value throws NumberFormatException.
                accountInfo.setId(Long.parseLong(cursor.getString(0).trim()));
                accountInfo.setServerId(Long.parseLong(cursor.getString(1).trim()));
                accountInfo.setAccountAddress(cursor.getString(2).trim());
                accountInfo.setPrivateKey(cursor.getString(3).trim());
                accountInfo.setPublicKey(cursor.getString(4).trim());
                accountInfo.setLongitude(cursor.getString(5).trim());
                accountInfo.setLatitude(cursor.getString(6).trim());
                accountInfo.setPhoneNumber(cursor.getString(7).trim());
                accountInfo.setFirebaseUserId(cursor.getString(8).trim());
                accountInfo.setQrCode(cursor.getString(9).trim());
                accountInfo.setCreatedDate(cursor.getString(10).trim());

                allList.add(accountInfo);
            }
            // Reached only when every row was read without an exception.
            cursor.close();

            Log.d(TAG_NAME, "DatabaseHelper, getAll, allList.size=" + allList.size());

            return allList;
        }

        public AccountInfo getRow(SQLiteDatabase sqLiteDatabase, String address) {
            AccountInfo accountInfo = new AccountInfo();

            String columns[] = { TableEntry.COLUMN_ID, TableEntry.COLUMN_SERVER_ID,TableEntry.COLUMN_ACCOUNT_ADDRESS,
                    TableEntry.COLUMN_PRIVATE_KEY, TableEntry.COLUMN_PUBLIC_KEY, TableEntry.COLUMN_LONGITUDE,
                    TableEntry.COLUMN_LATITUDE, TableEntry.COLUMN_PHONE_NUMBER, TableEntry.COLUMN_FIREBASE_USERID,
                    TableEntry.COLUMN_QR_CODE, TableEntry.COLUMN_CREATED_DATE };

            String columnName = TableEntry.COLUMN_ID + " ASC";
            Cursor cursor = sqLiteDatabase.query(TableEntry.TABLE_NAME, columns, TableEntry.COLUMN_ACCOUNT_ADDRESS + " = ?",
                    new String[] { address }, null, null, columnName);

            // Only the first match in ascending id order is copied. With no match, the new
            // AccountInfo keeps its default field values.
            if (cursor.moveToNext()) {
                accountInfo.setId(Long.parseLong(cursor.getString(0).trim()));
                accountInfo.setServerId(Long.parseLong(cursor.getString(1).trim()));
                accountInfo.setAccountAddress(cursor.getString(2).trim());
                accountInfo.setPrivateKey(cursor.getString(3).trim());
                accountInfo.setPublicKey(cursor.getString(4).trim());
                accountInfo.setLongitude(cursor.getString(5).trim());
                accountInfo.setLatitude(cursor.getString(6).trim());
                accountInfo.setPhoneNumber(cursor.getString(7).trim());
                accountInfo.setFirebaseUserId(cursor.getString(8).trim());
                accountInfo.setQrCode(cursor.getString(9).trim());
                accountInfo.setCreatedDate(cursor.getString(10).trim());
            }

            cursor.close();

            Log.d(TAG_NAME, "DatabaseHelper, getRow, info.getAccountAddress()=" + accountInfo.getAccountAddress());

            return accountInfo;
        }

        public boolean isAccountExisting(SQLiteDatabase sqLiteDatabase, String address) {
            AccountInfo accountInfo = new AccountInfo();

            String columns[] = { TableEntry.COLUMN_ID, TableEntry.COLUMN_SERVER_ID,TableEntry.COLUMN_ACCOUNT_ADDRESS,
                    TableEntry.COLUMN_PRIVATE_KEY, TableEntry.COLUMN_PUBLIC_KEY, TableEntry.COLUMN_LONGITUDE,
                    TableEntry.COLUMN_LATITUDE, TableEntry.COLUMN_PHONE_NUMBER, TableEntry.COLUMN_FIREBASE_USERID,
                    TableEntry.COLUMN_QR_CODE, TableEntry.COLUMN_CREATED_DATE };

            String columnName = TableEntry.COLUMN_ID + " ASC";
            Cursor cursor = sqLiteDatabase.query(TableEntry.TABLE_NAME, columns, TableEntry.COLUMN_ACCOUNT_ADDRESS + " = ?",
                    new String[] { address }, null, null, columnName);

            // The row is copied into a local object that is never returned. The answer is just
            // whether any row matched, but a NULL or unparsable column in that row throws, and the
            // wrapper turns that into false.
            if (cursor.moveToNext()) {
                accountInfo.setId(Long.parseLong(cursor.getString(0).trim()));
                accountInfo.setServerId(Long.parseLong(cursor.getString(1).trim()));
                accountInfo.setAccountAddress(cursor.getString(2).trim());
                accountInfo.setPrivateKey(cursor.getString(3).trim());
                accountInfo.setPublicKey(cursor.getString(4).trim());
                accountInfo.setLongitude(cursor.getString(5).trim());
                accountInfo.setLatitude(cursor.getString(6).trim());
                accountInfo.setPhoneNumber(cursor.getString(7).trim());
                accountInfo.setFirebaseUserId(cursor.getString(8).trim());
                accountInfo.setQrCode(cursor.getString(9).trim());
                accountInfo.setCreatedDate(cursor.getString(10).trim());

                // The cursor is closed here because the early return skips the close below.
                cursor.close();
                return true;
            }

            cursor.close();

            // Reached only when nothing matched, so this logs the address of the empty object.
            Log.d(TAG_NAME, "DatabaseHelper, isAccountExisting, info.getAccountAddress()=" + accountInfo.getAccountAddress());

            return false;
        }

        /**
         * Column names used by every query above. The key column is named id, not BaseColumns._ID,
         * so the table has no _id column.
         */
        private final class TableEntry implements BaseColumns {
            public static final String TABLE_NAME                 = "visitorcheckerinfo";
            private static final String COLUMN_ID                 = "id";
            private static final String COLUMN_SERVER_ID          = "serverId";
            private static final String COLUMN_ACCOUNT_ADDRESS    = "accountAddress";
            private static final String COLUMN_PRIVATE_KEY        = "privateKey";
            private static final String COLUMN_PUBLIC_KEY         = "publicKey";
            private static final String COLUMN_LONGITUDE          = "longitude";
            private static final String COLUMN_LATITUDE           = "latitude";
            private static final String COLUMN_PHONE_NUMBER       = "phoneNumber";
            private static final String COLUMN_FIREBASE_USERID    = "firebaseUserId";
            private static final String COLUMN_QR_CODE            = "qrCode";
            private static final String COLUMN_CREATED_DATE       = "createdDate";
        }
    }
}
