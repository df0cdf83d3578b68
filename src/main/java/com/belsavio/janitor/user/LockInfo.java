/*
 * Serializable holder for one lock, passed to screens as the "lockinfo" intent extra. It keeps the
 * lock ID, a card ID and card name, and the lock's user list.
 */
package com.belsavio.janitor.user;

import java.io.Serializable;
import java.util.List;

/**
 * 锁信息
 */
public class LockInfo implements Serializable {

	/**
	 * A fixed serial ID means a changed class can still read older serialized instances.
	 */
	private static final long serialVersionUID = -2626523514524580624L;
	/** 锁ID */
	private String lockid;
	private String mcardid;
	/**
	 * Set only through its setter; neither constructor fills it, so it stays null unless set.
	 */
	private String mcardname;
	/** 锁上的用户列表 */
	private List<UserInfo> users;

	public LockInfo() {
	}

	/**
	 * 
	 * @param lockid
	 *            锁ID
	 * @param users
	 *            锁上的用户列表
	 */
	public LockInfo(String lockid, List<UserInfo> users) {
		this.lockid = lockid;
		this.users = users;
	}

	/**
	 * 
	 * @param mcardid
	 *            主卡ID
	 * @param lockid
	 *            锁ID
	 * @param users
	 *            锁上的用户列表
	 */
	public LockInfo(String mcardid, String lockid, List<UserInfo> users) {
		this.mcardid = mcardid;
		this.lockid = lockid;
		this.users = users;
	}

	public String getLockid() {
		return lockid;
	}

	public void setLockid(String lockid) {
		this.lockid = lockid;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}

	public String getMcardid() {
		return mcardid;
	}

	public void setMcardid(String mcardid) {
		this.mcardid = mcardid;
	}

	public String getMcardname() {
		return mcardname;
	}

	public void setMcardname(String mcardname) {
		this.mcardname = mcardname;
	}
}
