package com.evvazo.model;

/**
 * One text joke: its content and the time it was updated.
 */
public class Xiaohua {
	private String content;
	private String updatetime;

	public Xiaohua(String content, String updatetime) {
		this.content = content;
		this.updatetime = updatetime;
	}

	public String getContent() {
		return content;
	}

	public String getUpdatetime() {
		return updatetime;
	}
}
