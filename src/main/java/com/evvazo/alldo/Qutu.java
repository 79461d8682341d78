package com.evvazo.alldo;

/**
 * One funny picture: its caption, the time it was updated and the picture's URL.
 */
public class Qutu {
	private String content;
	private String updatetime;
	private String url;

	public Qutu(String content, String updatetime, String url) {
		this.content = content;
		this.updatetime = updatetime;
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getUrl() {
		return url;
	}
}
