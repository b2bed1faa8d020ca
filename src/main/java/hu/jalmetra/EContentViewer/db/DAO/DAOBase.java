/*
 * Abstract base for table DAOs that holds a context, a table name set by subclasses, and a
 * database mode. Subclasses supply the conversion between a bean and ContentValues. The base uses
 * that conversion for a generic insert, an insert-or-update, a row count, and a copy of every row
 * from the main database into the backup database. Failures are caught and reported as false or 0
 * instead of being thrown.
 */
package hu.jalmetra.EContentViewer.db.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.BeanBase;
import hu.jalmetra.EContentViewer.db.DatabaseHandler;

import java.io.IOException;
import java.util.ArrayList;

public abstract class DAOBase<T extends BeanBase>
{
   Context mCtx = null;
   /**
    * Subclass constructors set this; insert, insertOrUpdate, getCount and backupAll splice it into
    * their SQL or handler calls.
    */
   protected String mTableName = "";
   /**
    * Chooses which database DatabaseHandler.getInstance opens; backupAll ignores it and names both
    * modes explicitly.
    */
   protected int mDBMode = Enums.DatabaseMode.MODE_DB;
   /**
    * Nothing in this class assigns it, so getError returns null unless a subclass stores an
    * exception.
    */
   protected Exception error = null;

   public Exception getError()
   {
      return error;
   }

   /**
    * Default stub that always returns false.
    */
   public Boolean checkIfExist(int id)
   {
      return false;
   }

   /**
    * Default stub that always returns false; subclasses may add their own delete overloads.
    */
   public Boolean delete(int id)
   {
      return false;
   }

   public DAOBase(Context ctx)
   {
      mCtx = ctx;
   }

   abstract public T selectById(int id);

   public abstract ContentValues getContentValues(T item);

   public abstract T initWithContentValues(ContentValues values);

   public final Context getContext()
   {
      return mCtx;
   }

   public Boolean insert(T item)
   {

      DatabaseHandler dbHandler = null;

      Log.d("SQL", "Insert INTO " + mTableName);
      try
      {
         dbHandler = DatabaseHandler.getInstance(getContext(), mDBMode).open();

         // The row id returned by insert is not checked, so true is returned whenever no exception
         // is thrown.
         dbHandler.getDb().insert(mTableName, null, getContentValues(item));
      } 
      catch (Exception e)
      {
         e.printStackTrace();
         Log.d(this.getClass().getName(), e.getMessage());

         return false;
      }
      return true;
   }

   public Boolean insertOrUpdate(T item)
   {
      try
      {
         ContentValues values = getContentValues(item);
         DatabaseHandler.getInstance(getContext(), mDBMode).execInsertUpdateSql(mTableName, values);
      } 
      catch (Exception e)
      {
         Log.e(this.getClass().getName(), e.getMessage());
         e.printStackTrace();
         return false;
      }
      return true;
   }

   /** Visszaadja, hogy hány rekord van a megadott táblában. */
   public int getCount()
   {
      int res = 0;

      // The alias c lets the count be read by name once the row is converted to ContentValues.
      String sql = String.format("SELECT COUNT(*) c FROM %s", this.mTableName);
      Log.d("SQL", sql);

      Cursor mCursor = null;

      try
      {
         mCursor = DatabaseHandler.getInstance(getContext(), mDBMode).open().rawQuery(sql, null);

         // If the table has no rows the count query still returns one row holding 0, so res stays
         // 0 only on failure.
         if ((mCursor != null) && (mCursor.getCount() != 0))
         {
            mCursor.moveToFirst();
            res = Toolkit.convertToContentValues(mCursor).getAsInteger("c");
         }
      } 
      catch (SQLException e)
      {
         Log.e(this.getClass().getName(), e.getMessage());
         e.printStackTrace();
      } 
      catch (IOException e)
      {
         Log.e(this.getClass().getName(), e.getMessage());
         e.printStackTrace();
      } 
      catch (Exception ex)
      {
         ex.printStackTrace();
      } 
      finally
      {
         if (mCursor != null)
         {
            mCursor.close();
         }
      }

      return res;
   }

   /**
    * Backup all table elements
    */
   public Boolean backupAll()
   {
      Cursor mCursor = null;

      try
      {
         ArrayList<T> allItem = new ArrayList<T>();

         DatabaseHandler handler = DatabaseHandler.getInstance(getContext(), Enums.DatabaseMode.MODE_DB);
         // Reads through the main-database handler without calling open on it.
         mCursor = handler.rawQuery(String.format("SELECT * FROM %s", mTableName), null);

         if ((mCursor != null) && (mCursor.getCount() != 0))
         {
            mCursor.moveToFirst();
            while (mCursor.isAfterLast() == false)
            {
               // Each row goes to ContentValues, then to a bean, and later back through
               // getContentValues, so only the columns a subclass maps are copied.
               allItem.add(initWithContentValues(Toolkit.convertToContentValues(mCursor)));
               mCursor.moveToNext();
            }
         }

         // All rows are read and the cursor closed before any write to the backup database starts.
         if (mCursor != null)
            mCursor.close();

         DatabaseHandler handler1 = DatabaseHandler.getInstance(getContext(), Enums.DatabaseMode.MODE_BACKUP);
         for (T item : allItem)
         {
            ContentValues values = getContentValues(item);
            handler1.execInsertUpdateSql(mTableName, values);
         }
      } 
      catch (Exception e)
      {
         e.printStackTrace();
         // Rows already written to the backup database before a failure stay there.
         return false;
      } 
      finally
      {
         if (mCursor != null)
            mCursor.close();
      }
      return true;
   }
}
