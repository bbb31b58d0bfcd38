/*
 * Plain holder for the profile fields of a login reply, kept as strings apart from the integer
 * user id and video count. Every field has a setter, but only the user name and the user id have
 * getters; toString lists all thirteen fields in declaration order.
 */
package cn.galrotro.model;

/** The signed-in user as /users/device/login/ answers it. */
public class UserDao {
	private String avatar;
	/**
	 * Verified flags and times are kept as strings; nothing here parses them.
	 */
	private String mobVerified;
	private String cover;
	private String userName;
	private String updateTime;
	private String email;
	private String emailVerified;
	private String createTime;
	/**
	 * Stays 0 until setUserId is called, so 0 also stands for never set.
	 */
	private int userId;
	/**
	 * Like userId, this is 0 until it is set.
	 */
	private int videoCount;
	private String smallAvatar;
	private String userIp;
	private String mobile;

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setMobVerified(String mobVerified) {
		this.mobVerified = mobVerified;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailVerified(String emailVerified) {
		this.emailVerified = emailVerified;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVideoCount(int videoCount) {
		this.videoCount = videoCount;
	}

	public void setSmallAvatar(String smallAvatar) {
		this.smallAvatar = smallAvatar;
	}

	public void setUserIp(String userIp) {
		this.userIp = userIp;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Override
	public String toString() {
		// Built by concatenation, so a null string field prints as the text null.
		return "UserDao [" + "avatar=" + avatar + ", "
				+ "mobVerified=" + mobVerified + ", "
				+ "cover=" + cover + ", "
				+ "userName=" + userName + ", "
				+ "updateTime=" + updateTime + ", "
				+ "email=" + email + ", "
				+ "emailVerified=" + emailVerified + ", "
				+ "createTime=" + createTime + ", "
				+ "userId=" + userId + ", "
				+ "videoCount=" + videoCount + ", "
				+ "smallAvatar=" + smallAvatar + ", "
				+ "userIp=" + userIp + ", "
				+ "mobile=" + mobile + "]";
	}
}
