package com.syrorio.hellobaby.bean;

/**
 * Login reply: the user's profile; pregTime starts with "yyyy-MM-dd", headPath is relative to
 * the server's /hellobaby.
 */
public class LoginResponse extends BasicResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * Only getters exist; the fields are filled when the reply is parsed.
	 */
	private int userId;
	private String phone;
	private String email;
	private String username;
	private String nikName;
	private int userType;
	/**
	 * Only the leading "yyyy-MM-dd" part is a date.
	 */
	private String pregTime;
	private String headPath;

	public int getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getUsername() {
		return username;
	}

	public String getNikName() {
		return nikName;
	}

	public int getUserType() {
		return userType;
	}

	public String getPregTime() {
		return pregTime;
	}

	public String getHeadPath() {
		return headPath;
	}
}
