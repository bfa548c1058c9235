/*
 * Plain mutable bean with no logic. Its fields stay null and zero until the setters run.
 */
package com.priledor.record;

/**
 * 一条录音：名称、文件路径、时长（秒）
 */
public class RecordItem {

	private String name;
	private String path;
	private int duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
