/*
 * Builds and encrypts command frames for a lock, plus single 16-byte user and master-card blocks.
 * Each frame is laid out the same way up to byte 23: length, 7-byte device id, command byte, 6
 * clock bytes, 2-byte lock id and 7-byte master card id, with a command-specific tail after that.
 * The AES key always comes from generatePassword on the master card id, so the lock side must use
 * that same card id to decrypt. AesHelper results are handled as hex text, and the helpers at the
 * bottom turn pairs of hex characters back into bytes.
 */
package com.belsavio.frame.user;

import com.android.aes.AesHelper;
import com.belsavio.util.ByteConvert;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Calendar;

public class UserFrameUtil {

    /**
     * @param mcardid   master card id as hex string, the first 7 bytes are used
     */
    public static String encryptMasterCard(String mcardid){
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        // The plaintext starts as sixteen 0xFF bytes, and only the first 7 are replaced by the
        // card id, so bytes 7 to 15 stay 0xFF.
        byte[] srcdata = new byte[16];
        for(int i=0;i<16;i++)
            srcdata[i] = (byte) 0xFF;
        for(int i=0;i<7;i++){
            srcdata[i] = mcardidbytes[i];
        }
        AesHelper helper = new AesHelper();

        // The key is built from the same card id that forms the plaintext.
        byte[] encrybytes = generatePassword(mcardidbytes);

        // The helper's hex text is returned as is, unlike encryptUser, which turns it into bytes
        // and back to hex.
        String cyTextRes = helper.startEnc(encrybytes,srcdata);

        return cyTextRes;
    }

    /**
     * @param mcardid     master card id as hex string, the first 7 bytes are used
     * @param lockid      4 hex chars
     * @param ukey        user key as hex string, the first 7 bytes are used
     */
    public static String encryptUser(String mcardid, String lockid, String ukey){

        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] keybytes = ByteConvert.hexStringToByte(ukey);

        // The block is packed as card id in bytes 0 to 6, lock id in bytes 7 and 8, and user key
        // in bytes 9 to 15, so all 16 bytes are set and no padding is needed.
        byte[] srcdata = new byte[16];
        for(int i=0;i<7;i++){
            srcdata[i] = mcardidbytes[i];
        }

        for(int i=0;i<2;i++){
            srcdata[i + 7] = lockidbytes[i];
        }

        for(int i=0;i<7;i++){
            srcdata[i + 9] = keybytes[i];
        }


        AesHelper helper = new AesHelper();
        byte[] encrybytes = generatePassword(mcardidbytes);
         /*加密*/
        String cyTextRes = helper.startEnc(encrybytes,srcdata);
        System.out.println("加密："+cyTextRes);

        byte[] res = cyTextRes.getBytes(Charset.forName("US-ASCII"));

        int j = 0;
        // The output holds one byte per two hex characters, so 32 characters of cipher text give
        // 16 bytes.
        byte[] encryptpayload = new byte[cyTextRes.length()/2];

        for(int i=0; i<cyTextRes.length();i+=2){

            // The high nibble comes from the first character and the low nibble from the second,
            // so "3f" gives 0x3F.
            encryptpayload[j] = (byte)(((hexStringToInt(res[i])&0x0f)<<4 | hexStringToInt(res[i+1])&0x0f));
            j++;
        }
        System.out.println("encryptpayload:"+ Arrays.toString(encryptpayload));

        // The round trip through bytes gives back hex text of the whole cipher text, in the case
        // that bytesToHexString writes.
        String encrydata = ByteConvert.bytesToHexString(encryptpayload);
        System.out.println("encryptdata:"+ encrydata);

        return encrydata;
    }

    /**
     * @return    decrypted bytes, or null if decryption fails
     */
    public static byte[] decryptUser(String mcardid,String data){

        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        byte[] encrybytes = generatePassword(mcardidbytes);

        /*解密*/
        byte[] keybytes = ByteConvert.hexStringToByte(data);
        System.out.println("srcdata:"+Arrays.toString(keybytes));
        byte[] desdata = null;
        try {
            desdata = AesHelper.decrypt(encrybytes, keybytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("descdata:"+Arrays.toString(desdata));

        return desdata;
    }

    /**
     * Add several users at once. The first 32 bytes of the code are encrypted,
     * the rest is appended as is.
     * @param keys       key id of each user, example: {"1234567890abcd","1234567890abcd",...}
     * @param ncftypes   nfc type of each user    example: {type1,type2,...}
     */
    public static byte[] addMoreUser(String deviceid, byte cmd, String lockid, String mcardid, String[] keys, byte[] ncftypes){

        byte[] deviceidbytes = deviceStringToByte(deviceid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        byte[][] keybytes = new byte[keys.length][];
        int i = 0;
        // Each key string becomes its own byte array, and genMoreUserCode reads only the first 7
        // bytes of each.
        for(String s:keys){
            keybytes[i] = ByteConvert.hexStringToByte(s);
            i++;
        }

        byte[] code = genMoreUserCode(deviceidbytes,cmd,lockidbytes,mcardidbytes,keybytes,ncftypes);
        System.out.println("code:"+Arrays.toString(code));

        // Only a 32-byte head goes through encryptKegen; the rest of the frame is sent
        // unencrypted.
        byte[] code_1 = cutOutByte(code,32,0);
        // With one user the code is exactly 32 bytes, so j is 0 and cutOutByte returns null; with
        // three users the code is 48 bytes, and this tail is 16 bytes.
        byte[] code_2 = cutOutByte(code,code.length-32,32);
        System.out.println("code_1:"+Arrays.toString(code_1));
        System.out.println("code_2:"+Arrays.toString(code_2));

        byte[] encrybytes = generatePassword(mcardidbytes);
        byte[] encrycode = encryptKegen(code_1,encrybytes);
        System.out.println("encrycode:"+Arrays.toString(encrycode));
        // With the null tail the result is just the 32 encrypted bytes; otherwise the tail is
        // appended, so three users give a 48-byte frame.
        if(code_2!=null){
            byte[] data = new byte[encrycode.length + code_2.length];
            System.arraycopy(encrycode, 0, data, 0, encrycode.length);
            System.arraycopy(code_2, 0, data, encrycode.length, code_2.length);
            encrycode = data;
        }


        return encrycode;
    }

    /**
     * gen the src code to encrypt
     */
    private static byte[] genMoreUserCode(byte[] deviceid, byte cmd, byte[] lockid, byte[] mcardid, byte[][] keyid, byte[] type){

        int keylen = keyid.length;
        // Each user adds 8 bytes after the 24-byte header, so two users give 40 bytes, and byte 0
        // records that length as a cast byte.
        byte[] data = new byte[24 + 8 * keylen];
        /*length*/
        data[0] = (byte)(24 + 8 * keylen);

        /*device id*/
        for(int i=0; i<7; i++){
            data[i+1] = deviceid[i];
        }

        /*cmd*/
        data[8] = cmd;

        /*get clock data*/
        byte[] timebytes = getClockDataCurrent();
        for(int i=0; i<6; i++){
            data[i+9] = timebytes[i];
        }

        /*lock id*/
        for(int i=0; i<2; i++){
            data[i+15] = lockid[i];
        }

        /*master card id*/
        for(int i=0; i<7; i++){
            data[i+17] = mcardid[i];
        }

        /*nfc type and key id of each user*/
        for(int i=0; i<keylen; i++){
            // The record for user i starts at 24 + 8*i, with its nfc type followed by 7 key bytes,
            // so type needs at least as many entries as keyid.
            data[i*8+24] = type[i];
            for(int j=0; j<7; j++){
                data[i*8+25+j] = keyid[i][j];
            }
        }

        return data;

    }

    /**
     * @param lockid     4 hex chars
     */
    public static byte[] clearUsers(String deviceid, byte cmd, String lockid, String mcardid){

        byte[] deviceidbytes = deviceStringToByte(deviceid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);

        byte[] code = clearUsersCode(deviceidbytes, cmd, lockidbytes, mcardidbytes);
        System.out.println("code:"+Arrays.toString(code));

        byte[] encrybytes = generatePassword(mcardidbytes);
        byte[] encrycode = encryptKegen(code,encrybytes);
        System.out.println("encrycode:"+Arrays.toString(encrycode));

        return encrycode;
    }

    private static byte[] clearUsersCode(byte[] deviceid, byte cmd, byte[] lockid, byte[] mcardid){

        // This is the header alone with no tail, so encryptKegen pads the second block with 8 zero
        // bytes.
        byte[] data = new byte[24];

        /*length*/
        data[0] = 24;

        /*device id*/
        for(int i=0; i<7; i++){
            data[i+1] = deviceid[i];
        }

        /*cmd*/
        data[8] = cmd;

         /*get clock data*/
        byte[] timebytes = getClockDataCurrent();
        for(int i=0; i<6; i++){
            data[i+9] = timebytes[i];
        }

         /*lock id*/
        for(int i=0; i<2; i++){
            data[i+15] = lockid[i];
        }

        /*master card id*/
        for(int i=0; i<7; i++){
            data[i+17] = mcardid[i];
        }

        return data;

    }

    /**
     * @param lockid     4 hex chars
     * @param blockNo    n th block
     */
    public static byte[] syncUsers(String deviceid, byte cmd, String lockid, String mcardid, byte blockNo){

        byte[] deviceidbytes = deviceStringToByte(deviceid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);

        byte[] code = syncUsersCode(deviceidbytes, cmd, lockidbytes, mcardidbytes, blockNo);
        System.out.println("code:"+Arrays.toString(code));

        byte[] encrybytes = generatePassword(mcardidbytes);
        byte[] encrycode = encryptKegen(code,encrybytes);
        System.out.println("encrycode:"+Arrays.toString(encrycode));

        return encrycode;
    }


    /**
     * syncUser
     */
    private static byte[] syncUsersCode(byte[] deviceid, byte cmd, byte[] lockid, byte[] mcardid, byte blockno){

        // This is the header plus one block number byte at index 24, so the second AES block holds
        // that byte and 15 zeros.
        byte[] data = new byte[25];

        /*length*/
        data[0] = 25;

        /*device id*/
        for(int i=0; i<7; i++){
            data[i+1] = deviceid[i];
        }

        /*cmd*/
        data[8] = cmd;

         /*get clock data*/
        byte[] timebytes = getClockDataCurrent();
        for(int i=0; i<6; i++){
            data[i+9] = timebytes[i];
        }

        /*lock id*/
        for(int i=0; i<2; i++){
            data[i+15] = lockid[i];
        }

        /*master card id*/
        for(int i=0; i<7; i++){
            data[i+17] = mcardid[i];
        }

        /*block no*/
        data[24] = blockno;

        return data;

    }

    /**
     * @param lockid     4 hex chars
     */
    public static byte[] delSingleUser(String deviceid, byte cmd, String lockid, String mcardid, String key, byte ncftype){

        byte[] deviceidbytes = deviceStringToByte(deviceid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        byte[] keybytes = ByteConvert.hexStringToByte(key);

        byte[] code = delSingleUserCode(deviceidbytes,cmd,lockidbytes,mcardidbytes,keybytes,ncftype);
        System.out.println("code:"+Arrays.toString(code));

        byte[] encrybytes = generatePassword(mcardidbytes);
        byte[] encrycode = encryptKegen(code,encrybytes);
        System.out.println("encrycode:"+Arrays.toString(encrycode));

        return encrycode;
    }

    /**
     * delSingleUser
     */
    private static byte[] delSingleUserCode(byte[] deviceid, byte cmd, byte[] lockid, byte[] mcardid, byte[] keyid, byte type){

        // The length is exactly 32, with type at 24 and key bytes 25 to 31, so both AES blocks are
        // full and no zero padding is added.
        byte[] data = new byte[32];

        /*length*/
        data[0] = 32;

        /*device id*/
        for(int i=0; i<7; i++){
            data[i+1] = deviceid[i];
        }

        /*cmd*/
        data[8] = cmd;

         /*get clock data*/
        byte[] timebytes = getClockDataCurrent();
        for(int i=0; i<6; i++){
            data[i+9] = timebytes[i];
        }

         /*lock id*/
        for(int i=0; i<2; i++){
            data[i+15] = lockid[i];
        }

        /*master card id*/
        for(int i=0; i<7; i++){
            data[i+17] = mcardid[i];
        }

        /*type*/
        data[24] = type;


        /*key id*/
        for(int i=0; i<7; i++){
            data[i+25] = keyid[i];
        }

        return data;

    }

    /**
     * Add a single user. Only the first 32 bytes of the code are encrypted and returned.
     */
    @Deprecated
    public static byte[] addSingleUser(String deviceid, byte cmd, String lockid, String mcardid, String key, byte ncftype, byte rfu){

        byte[] deviceidbytes = deviceStringToByte(deviceid);
        byte[] lockidbytes = LockIdStringToByte(lockid);
        byte[] mcardidbytes = ByteConvert.hexStringToByte(mcardid);
        byte[] keybytes = ByteConvert.hexStringToByte(key);

        byte[] code = genSingleUserCode(deviceidbytes,cmd,lockidbytes,mcardidbytes,keybytes,ncftype,rfu);
        System.out.println("code:"+Arrays.toString(code));

        byte[] encrybytes = generatePassword(mcardidbytes);
        // The code is 33 bytes long, so cutting it to 32 drops the rfu byte at index 32 from the
        // encrypted output.
        byte[] encrycode = encryptKegen(cutOutByte(code,32,0),encrybytes);
        System.out.println("encrycode:"+Arrays.toString(encrycode));
        return encrycode;
    }

    /**
     * genSingleUserCode
     */
    private static byte[] genSingleUserCode(byte[] deviceid, byte cmd, byte[] lockid, byte[] mcardid, byte[] keyid, byte ncftype, byte rfu){

        // The layout matches delSingleUserCode, with one extra rfu byte at index 32.
        byte[] data = new byte[33];

        /*length*/
        data[0] = 33;

        /*device id*/
        for(int i=0; i<7; i++){
            data[i+1] = deviceid[i];
        }

        /*cmd*/
        data[8] = cmd;

         /*get clock data*/
        byte[] timebytes = getClockDataCurrent();
        for(int i=0; i<6; i++){
            data[i+9] = timebytes[i];
        }

         /*lock id*/
        for(int i=0; i<2; i++){
            data[i+15] = lockid[i];
        }

        /*master card id*/
        for(int i=0; i<7; i++){
            data[i+17] = mcardid[i];
        }

        /*nfc type*/
        data[24] = ncftype;

        /*key id*/
        for(int i=0; i<7; i++){
            data[i+25] = keyid[i];
        }

        /*rfu*/
        data[32] = rfu;

        return data;

    }

    private static byte[] getClockDataCurrent(){
        byte[] clockdata = null;
        // The local time of the default time zone is read at build time, so every frame carries
        // the moment it was built.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives a month from 1 to 12.
        int month = c.get(Calendar.MONTH) + 1; //0-Jan 1-Feb
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);

        // The fields are packed from seconds up to year, each passed through ByteConvert.HexToBcd,
        // and the year goes in as its offset from 2000.
        clockdata = new byte[]{ByteConvert.HexToBcd(seconds),ByteConvert.HexToBcd(minute),
                ByteConvert.HexToBcd(hour),ByteConvert.HexToBcd(day),ByteConvert.HexToBcd(month),
                ByteConvert.HexToBcd(year - 2000)};

        return clockdata;
    }

    /**
     * The key is 16 bytes: the first 7 bytes of the card id followed by 9 zero bytes.
     */
    public static byte[] generatePassword(byte[] mcardid){

        byte[] dynamicPwd = new byte[16];

        /*fixed key bytes, the first 7 bytes are taken from the master card id*/
        dynamicPwd[1] = 0x00;
        dynamicPwd[2] = 0x00;
        dynamicPwd[3] = 0x00;
        dynamicPwd[4] = 0x00;
        dynamicPwd[5] = 0x00;
        dynamicPwd[6] = 0x00;
        dynamicPwd[7] = 0x00;
        dynamicPwd[8] = 0x00;
        dynamicPwd[9] = 0x00;
        dynamicPwd[10] = 0x00;
        dynamicPwd[11] = 0x00;
        dynamicPwd[12] = 0x00;
        dynamicPwd[13] = 0x00;
        dynamicPwd[14] = 0x00;
        dynamicPwd[15] = 0x00;

        // The card id needs at least 7 bytes, and byte 0 of the key is set only by this copy.
        System.arraycopy(mcardid, 0, dynamicPwd, 0, 7);

        return dynamicPwd;
    }

    public static byte[] encryptKegen(byte[] payload, byte[] pwd){

        System.out.println("payload:"+Arrays.toString(payload));

        AesHelper helper = new AesHelper();

        // The payload needs at least 16 bytes, because this cut reads bytes 0 to 15.
        byte[] block_1 = cutOutByte(payload,16,0);
        byte[] block_2 = new byte[16];
        // Bytes after index 16 fill the second block, and any slots they leave empty stay zero; a
        // 24-byte frame leaves 8 zeros.
        for(int i=0; i<payload.length-16; i++){
            block_2[i] = payload[i+16];
        }


        System.out.println("block_1:"+Arrays.toString(block_1));
        System.out.println("block_2:"+Arrays.toString(block_2));

        String cyTextRes = helper.startEnc(pwd,block_1);

        // Only the first 32 hex characters of each result are kept, which is 16 bytes per block,
        // so the result is always 32 bytes.
        cyTextRes = cyTextRes.substring(0,32);

        cyTextRes += helper.startEnc(pwd,block_2).substring(0,32);

        byte[] res = cyTextRes.getBytes(Charset.forName("US-ASCII"));

        int j = 0;
        byte[] encryptpayload = new byte[cyTextRes.length()/2];

        // Each pair of hex characters becomes one byte, in the same way as in encryptUser.
        for(int i=0; i<cyTextRes.length();i+=2){

            encryptpayload[j] = (byte)(((hexStringToInt(res[i])&0x0f)<<4 | hexStringToInt(res[i+1])&0x0f));
            j++;
        }

        return encryptpayload;
    }

    /**
     * get j bytes starting at offset, or null if b is empty or j is 0
     */
    private static byte[] cutOutByte(byte[] b, int j, int offset){

        byte[] b1 = null;

        // The caller must keep offset + j within b, since no bounds check is made before copying.
        if(b.length!=0 && j!=0){
            b1 = new byte[j];
            for(int i=0;i<j;i++){
                b1[i] = b[i+offset];
            }
        }
        return b1;
    }

    /**
     * value of a hex digit character, 16 if it is not a hex digit
     */
    public static int hexStringToInt(byte bytesource){

        int i = 0;
        byte[] bs1 = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};

        // Each character is compared both to the entry in the table and to that entry plus 32,
        // which makes lowercase 'a' to 'f' match the same slots as 'A' to 'F'.
        for(;i<bs1.length;i++){
            if(bytesource == bs1[i] || bytesource == bs1[i]+32)
                break;
        }

        // A character that matches no entry returns 16, which the callers' & 0x0f turns into 0.
        if(i>=bs1.length)
            return 16;

        if(i<0 || i>15)
            throw new ArrayIndexOutOfBoundsException();

        return i;
    }

    public static byte[] deviceStringToByte(String deviceid){
        byte[] bytes = deviceid.getBytes(Charset.forName("US-ASCII"));
        // Bytes the input does not reach stay 0x01, so "AB12" gives AB 12 01 01 01 01 01.
        byte[] ints = {0x01,0x01,0x01,0x01,0x01,0x01,0x01};

        int j = 0;
        // The string is read two characters at a time and needs an even length, because bytes[i +
        // 1] is read on every step.
        for(int i=0;i<bytes.length;i+=2){
            ints[j] = (byte) (((hexStringToInt(bytes[i]) & 0x0f) << 4 | hexStringToInt(bytes[i + 1]) & 0x0f));
            j++;
        }
        return ints;
    }

    private static byte[] LockIdStringToByte(String lockid){
        // The platform default charset is used here, while the other parsers ask for US-ASCII.
        byte[] lockidbytes = lockid.getBytes();
        byte[] ints = new byte[2];

        int j = 0;
        // Exactly four characters are read, whatever the length of the string, so "1A2B" gives the
        // bytes 0x1A and 0x2B.
        for(int i=0; i<4; i+=2){

            ints[j] = (byte)(((hexStringToInt(lockidbytes[i])&0x0f)<<4 | hexStringToInt(lockidbytes[i+1])&0x0f));
            j++;
        }

        return ints;
    }

}
