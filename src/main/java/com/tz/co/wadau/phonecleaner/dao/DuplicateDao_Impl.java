/*
 * Implements DuplicateDao on Room's runtime classes. Inserts go through one
 * EntityInsertionAdapter, deletes through one reusable shared statement, and the same-size query
 * is mapped from a Cursor field by field. Each write runs in its own transaction.
 * filterSameSizeFiles wraps the inherited delete, insert and select steps in an outer transaction,
 * so the three commit or roll back together.
 */
package com.tz.co.wadau.phonecleaner.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tz.co.wadau.phonecleaner.model.Duplicate;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DuplicateDao_Impl extends DuplicateDao {
  // Source of the transactions and queries every method here uses.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Duplicate> __insertionAdapterOfDuplicate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DuplicateDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDuplicate = new EntityInsertionAdapter<Duplicate>(__db) {
      @Override
      public String createQuery() {
        // nullif makes an id of 0 go in as NULL instead of the number 0. With OR ABORT, a
        // conflicting row throws and aborts the statement.
        return "INSERT OR ABORT INTO `duplicates`(`id`,`name`,`path`,`size`) VALUES (nullif(?, 0),?,?,?)";
      }

      // Binds in the query's column order. A null name or path becomes SQL NULL, while id and size
      // go through bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, Duplicate value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        stmt.bindLong(4, value.getSize());
      }
    };
    // A shared statement must be paired acquire with release, so one compiled DELETE can be reused
    // across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM duplicates";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Duplicate duplicate) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDuplicate.insert(duplicate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The whole list goes in one transaction: a conflict on any element throws before
  // setTransactionSuccessful, so endTransaction rolls back every row of the batch.
  @Override
  public void insertAll(final List<Duplicate> duplicates) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDuplicate.insert(duplicates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The begin/end pairs inside deleteAll and insertAll nest within this transaction, so a failed
  // insert also undoes the delete. The result is returned only after the outer transaction is
  // marked successful.
  @Override
  public List<Duplicate> filterSameSizeFiles(final List<Duplicate> duplicates) {
    __db.beginTransaction();
    try {
      List<Duplicate> _result = super.filterSameSizeFiles(duplicates);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is released in finally after the transaction ends, so it goes back for reuse
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Duplicate> getSameSizeFiles() {
    final String _sql = "SELECT * FROM duplicates WHERE size IN (SELECT size FROM duplicates GROUP BY size HAVING COUNT(*) > 1 AND size > 0 ) ORDER BY size DESC";
    // The query has no placeholders, so 0 arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once, before the loop; a missing column throws rather than
      // reading the wrong field.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      // The list is sized from the row count so it need not grow while rows are added.
      final List<Duplicate> _result = new ArrayList<Duplicate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Duplicate _item;
        _item = new Duplicate();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query object are freed in finally even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
