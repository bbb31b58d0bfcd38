/*
 * Holds a session id and its expiry time as strings; only the id can be read back, and toString
 * shows both.
 */
package cn.galrotro.model;

/** The session /users/device/login/ hands out. */
public class SessionDao {
	private String sessionId;
	private String expireTime;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public String toString() {
		return "SessionDao [sessionId=" + sessionId + ", expireTime=" + expireTime + "]";
	}
}
