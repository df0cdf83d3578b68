/*
 * Holds one user's record for a lock: name, key, phone, remark, an NFC type and the ids of the
 * card and lock it belongs to, with plain getters and setters. It is Serializable so a whole
 * record can travel as an Intent extra, as UserListActivity does when it sends one under
 * "userinfo" to DelUserActivity.
 */
package com.belsavio.janitor.user;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * Kept fixed so that records serialized by one build still deserialize in another, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 2091665586831979954L;
    private String mcardid;
    private String lockid;
    private String uname;
    private String ukey;
    private String uphone;
    private String uremark;
    private int nfctype;
    private String mcardname;
    private String hint;

    public UserInfo() {
        super();
    }

    /**
     * Leaves mcardid and lockid null; use the seven-argument form or the setters when the record
     * must be tied to a card and lock.
     */
    public UserInfo(String uname, String ukey, int nfctype, String uphone,
                    String uremark) {
        super();
        this.uname = uname;
        this.ukey = ukey;
        this.nfctype = nfctype;
        this.uphone = uphone;
        this.uremark = uremark;
    }

    /**
     * Neither constructor sets mcardname or hint; they stay null until their setters run.
     */
    public UserInfo(String mcardid, String lockid, String uname, String ukey,
                    int nfctype, String uphone, String uremark) {
        super();
        this.mcardid = mcardid;
        this.lockid = lockid;
        this.uname = uname;
        this.ukey = ukey;
        this.nfctype = nfctype;
        this.uphone = uphone;
        this.uremark = uremark;
    }

    public String getMcardid() {
        return mcardid;
    }

    public void setMcardid(String mcardid) {
        this.mcardid = mcardid;
    }

    public String getLockid() {
        return lockid;
    }

    public void setLockid(String lockid) {
        this.lockid = lockid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getUphone() {
        return uphone;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    public String getUremark() {
        return uremark;
    }

    public void setUremark(String uremark) {
        this.uremark = uremark;
    }

    public int getNfctype() {
        return nfctype;
    }

    public void setNfctype(int nfctype) {
        this.nfctype = nfctype;
    }

    public String getMcardname() {
        return mcardname;
    }

    public void setMcardname(String mcardname) {
        this.mcardname = mcardname;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

}
