package com.belsavio.keystore;

import android.content.SharedPreferences;

/**
 * The two static preferences are shared across all instances and start null until assigned.
 */
public class Keystore {

    public static SharedPreferences LockID = null;
    public static SharedPreferences LockPwd = null;
    private String Password;
    private int RoomNum = 0;

    public Keystore(int RoomNum, String password) {
        super();
        this.Password = password;
        this.RoomNum = RoomNum;
    }

    /**
     * Key generation is not implemented.
     *
     * @param times
     * @param duration
     * @param roomNumber
     * @return always null
     */
    public static byte[] createKeygen(int times, int duration, int roomNumber) {
        // Callers always get null here and must handle it.
        return null;
    }

}
