/*
 * Static helpers that store and read rows of the SQLite table "lock_user", where each row ties a
 * user (name, key, phone, remark, nfc type) to a card id and a lock id. Every method builds its
 * own DBHelper, opens the writable database, runs one insert, delete or query, and closes the
 * cursor and database before returning. No state is kept between calls, so the methods can be
 * called in any order. Query results are copied row by row into UserInfo objects, either returned
 * flat, grouped per lock as LockInfo, or grouped per card id in a map. When the database cannot be
 * opened, each method returns false, null or an empty collection.
 */
package com.belsavio.janitor.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields and only static methods, so every call works on a freshly opened database handle
 * instead of a shared connection.
 */
public class LockUserDAO {



    /**
     * 新增用户到表
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @param uname
     * @param ukey
     * @param uphone
     * @param uremark
     * @param nfctype
     * @return
     */
    public static boolean inserUser(Context context, String mcardid, String lockid, String uname, String ukey, String uphone, String uremark, int nfctype) {
        // A new helper is created on every call, and the handle it gives back is closed before the
        // method returns.
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        // A null handle ends the method at once with false, and no row is written.
        if (sd == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("mcardid", mcardid);
        values.put("lockid", lockid);
        values.put("uname", uname);
        values.put("ukey", ukey);
        values.put("uphone", uphone);
        values.put("uremark", uremark);
        values.put("nfctype", nfctype);
        // The row id that insert returns is not examined, so a true result here only means the
        // database could be opened.
        sd.insert("lock_user", null, values);
        sd.close();

        return true;
    }



    /**
     * 从表中删除用户（按钥匙编号）
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @param ukey
     * @return
     */
    public static boolean delUser(Context context, String mcardid, String lockid, String ukey) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        if (sd == null) {
            return false;
        }
        // The match needs all three columns to be equal, so the same key under another lock or
        // card id is not touched; if duplicate rows match, every one of them is removed.
        int num = sd.delete("lock_user", "mcardid=? and lockid=? and ukey=?", new String[]{mcardid, lockid, ukey});
        sd.close();

        // Returns true when at least one row was deleted; a key that is not stored gives false.
        return num > 0;
    }

    /**
     * 清空对应锁的所有用户
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @return
     */
    public static boolean clearUser(Context context, String mcardid, String lockid) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        if (sd == null) {
            return false;
        }

        // Removes every user of one lock, scoped by both card id and lock id; a lock that already
        // has no users returns false even though nothing failed.
        int num = sd.delete("lock_user", "mcardid=? and lockid=?", new String[]{mcardid, lockid});
        sd.close();
        return num > 0;
    }

    /**
     * 查询对应的用户信息
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @param ukey    用户钥匙编号
     * @return
     */
    public static UserInfo getUserInfo(Context context, String mcardid, String lockid, String ukey) {
        DBHelper db = new DBHelper(context);
        // The writable database is also used for this read, as it is in every query method below.
        SQLiteDatabase sd = db.getWritableDatabase();
        if (sd == null) {
            return null;
        }
        Cursor cursor = null;
        UserInfo info = null;

        // Uses the same three-column key as delUser, so a row found here is exactly the row
        // delUser would remove.
        cursor = sd.query("lock_user", null, "mcardid=? and lockid=? and ukey=?", new String[]{mcardid, lockid, ukey}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            int col;
            // The cursor starts before the first row, so this single moveToNext lands on the first
            // match; if several rows share the key only that first one is read, and with no
            // orderBy which one comes first is not fixed.
            cursor.moveToNext();
            info = new UserInfo();
            // getColumnIndex gives -1 for a column the table does not have, so each field is set
            // only when its column exists and otherwise keeps the UserInfo default.
            col = cursor.getColumnIndex("mcardid");
            if (col >= 0) {
                info.setMcardid(cursor.getString(col));
            }
            col = cursor.getColumnIndex("lockid");
            if (col >= 0) {
                info.setLockid(cursor.getString(col));
            }
            col = cursor.getColumnIndex("uname");
            if (col >= 0) {
                info.setUname(cursor.getString(col));
            }
            col = cursor.getColumnIndex("ukey");
            if (col >= 0) {
                info.setUkey(cursor.getString(col));
            }
            col = cursor.getColumnIndex("uphone");
            if (col >= 0) {
                info.setUphone(cursor.getString(col));
            }
            col = cursor.getColumnIndex("uremark");
            if (col >= 0) {
                info.setUremark(cursor.getString(col));
            }
            col = cursor.getColumnIndex("nfctype");
            if (col >= 0) {
                // nfctype is stored and read as an int, unlike the other columns, which are read
                // as strings.
                info.setNfctype(cursor.getInt(col));
            }
        }
        // The cursor is closed before the database it reads from.
        if (cursor != null) {
            cursor.close();
        }
        sd.close();

        // Null means either that no row matched or that the database could not be opened; callers
        // cannot tell the two apart.
        return info;
    }

    /**
     * 查询对应的用户是否存在（根据钥匙编号）
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @param ukey    用户钥匙编号
     * @return
     */
    public static boolean userExistByKey(Context context, String mcardid, String lockid, String ukey) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        if (sd == null) {
            return false;
        }
        Cursor cursor = null;
        // Only the row count is used; the columns themselves are never read.
        cursor = sd.query("lock_user", null, "mcardid=? and lockid=? and ukey=?", new String[]{mcardid, lockid, ukey}, null, null, null, null);
        boolean isExist;
        isExist = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return isExist;
    }

    /**
     * 查询对应的用户是否存在（根据用户名）
     *
     * @param context
     * @param mcardid
     * @param lockid
     * @param name    用户名称
     * @return
     */
    public static boolean userExistByName(Context context, String mcardid, String lockid, String name) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        if (sd == null) {
            return false;
        }
        Cursor cursor = null;
        // Unlike getUsersByKeyAndName, the name must match exactly here, not as a substring.
        cursor = sd.query("lock_user", null, "mcardid=? and lockid=? and uname=?", new String[]{mcardid, lockid, name}, null, null, null, null);
        boolean isExist;
        isExist = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return isExist;
    }

    /**
     * 查询所有用户信息
     *
     * @param context
     * @return
     */
    public static List<UserInfo> getAllUser(Context context) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        List<UserInfo> list = new ArrayList<>();
        if (sd == null) {
            return list;
        }
        UserInfo info;
        int col;
        Cursor cursor = null;
        // No selection and no ordering, so every row of the table comes back in the order SQLite
        // returns it.
        cursor = sd.query("lock_user", null, null, null, null, null, null,null);
        if (cursor != null && cursor.getCount() > 0) {
            // moveToNext returns false after the last row, which ends the loop; the row count
            // check above only skips the loop for an empty result.
            while (cursor.moveToNext()) {
                info = new UserInfo();
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    info.setMcardid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                // Each row becomes its own UserInfo, so a user stored under two locks shows up
                // twice.
                list.add(info);
            }
        }


        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return list;
    }

    /**
     * 根据锁关联id号和锁id号查询用户，返回列表
     *
     * @param context
     * @param mcardid 锁关联id号
     * @param lockid  锁id号
     * @return
     */
    public static List<UserInfo> getUsersbyMcardIdAndLockId(Context context, String mcardid, String lockid) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        List<UserInfo> list = new ArrayList<>();
        if (sd == null) {
            return list;
        }
        int col;
        Cursor cursor = null;
        UserInfo info;
        // Scoped to one lock of one card id, the same scope that clearUser empties.
        cursor = sd.query("lock_user", null, "mcardid=? and lockid=?", new String[]{mcardid, lockid}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new UserInfo();
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    info.setMcardid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return list;
    }

    /**
     * 根据钥匙编号或者用户名称（模糊匹配）查询用户，返回列表
     *
     * @param context
     * @param ukey
     * @return
     */
    public static List<UserInfo> getUsersByKeyAndName(Context context, String ukey, String uname) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        List<UserInfo> list = new ArrayList<>();
        if (sd == null) {
            return list;
        }
        int col;
        Cursor cursor = null;
        UserInfo info;
        // The two conditions are joined by OR and neither card id nor lock id is checked, so
        // matches come from every lock. The name is wrapped in % signs for a substring match: with
        // uname "li", the names "Alice" and "Lily" both match, and in SQLite LIKE ignores ASCII
        // case by default. Any % or _ inside uname also works as a wildcard.
        cursor = sd.query("lock_user", null, "ukey=? or uname like ? ", new String[]{ukey,"%"+uname+"%"}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new UserInfo();
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    info.setMcardid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return list;
    }


    /**
     * 根据用户钥匙编号查询用户，返回列表
     *
     * @param context
     * @param ukey  用户钥匙编号
     * @return
     */
    public static List<UserInfo> getUsersByKey(Context context, String ukey  ) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        List<UserInfo> list = new ArrayList<>();
        if (sd == null) {
            return list;
        }
        int col;
        Cursor cursor = null;
        UserInfo info;
        // Exact key match across all card ids and locks, so one key stored under several locks
        // returns one entry per lock.
        cursor = sd.query("lock_user", null, "ukey=?", new String[]{ukey}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new UserInfo();
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    info.setMcardid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return list;
    }


    /**
     * 根据mcardid获取对应的锁和用户
     *
     * @param context
     * @param mcardid
     * @return
     */

    public static List<LockInfo> getUsersByMCardId(Context context, String mcardid) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        List<LockInfo> lockList = new ArrayList<>();
        if (sd == null) {
            return lockList;
        }
        int col;
        Cursor cursor = null;
        UserInfo info = null;
        LockInfo lockInfo;
        // Reads every user of one card id across all of its locks; the loop below then groups the
        // rows by lock id.
        cursor = sd.query("lock_user", null, "mcardid=?", new String[]{mcardid}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                info = new UserInfo();
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    info.setMcardid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                //更新锁列表
                List<UserInfo> infoList = null;
                // Scans the locks collected so far for one with the same lock id, so each row
                // costs a pass over lockList.
                for (LockInfo tempLi : lockList
                        ) {
                    if (tempLi.getLockid().equals(info.getLockid())) {
                        infoList = tempLi.getUsers();
                        break;
                    }
                }


                // For rows (lockA,u1), (lockB,u2), (lockA,u3) the result is lockA with [u1,u3] and
                // lockB with [u2], with locks kept in the order they first appear.
                if (infoList != null) {
                    infoList.add(info);
                } else {
                    // The first row seen for a lock creates its user list and a LockInfo built
                    // from that row's card id and lock id.
                    infoList = new ArrayList<>();
                    infoList.add(info);
                    lockInfo = new LockInfo(info.getMcardid(), info.getLockid(), infoList);
                    lockList.add(lockInfo);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return lockList;
    }


    /**
     * 获取所有用户，按mcardid分组
     *
     * @param context
     * @return
     */

    public static Map<String,List<UserInfo>> getMapUsers(Context context ) {
        DBHelper db = new DBHelper(context);
        SQLiteDatabase sd = db.getWritableDatabase();
        Map<String,List<UserInfo>> mapUsers = new HashMap<>();
        if (sd == null) {
            return mapUsers;
        }
        int col;
        Cursor cursor = null;
        UserInfo info ;
        String mcardid ;
        // Reads the whole table, with no filter on card id.
        cursor = sd.query("lock_user", null, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                info = new UserInfo();
                // Reset on every row, so a missing mcardid column never carries the previous row's
                // key over; such a row is grouped under the null key, which HashMap allows.
                mcardid = null;
                col = cursor.getColumnIndex("mcardid");
                if (col >= 0) {
                    mcardid = cursor.getString(col);
                    info.setMcardid(mcardid);
                }
                col = cursor.getColumnIndex("lockid");
                if (col >= 0) {
                    info.setLockid(cursor.getString(col));
                }

                col = cursor.getColumnIndex("uname");
                if (col >= 0) {
                    info.setUname(cursor.getString(col));
                }
                col = cursor.getColumnIndex("ukey");
                if (col >= 0) {
                    info.setUkey(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uphone");
                if (col >= 0) {
                    info.setUphone(cursor.getString(col));
                }
                col = cursor.getColumnIndex("uremark");
                if (col >= 0) {
                    info.setUremark(cursor.getString(col));
                }

                col = cursor.getColumnIndex("nfctype");
                if (col >= 0) {
                    info.setNfctype(cursor.getInt(col));
                }
                  // Rows with card ids c1, c2, c1 give a map of c1 to two users and c2 to one
                  // user; users in each list keep cursor order, while the map itself has no key
                  // order.
                  List<UserInfo> infoList = mapUsers.get(mcardid);

                if (infoList != null) {
                    infoList.add(info);
                } else {
                    infoList = new ArrayList<>();
                    infoList.add(info);
                    // A key is only put into the map the first time it appears; rows after that
                    // are appended to the list already stored under it.
                    mapUsers.put(mcardid,infoList);
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        sd.close();
        return mapUsers;
    }

}
