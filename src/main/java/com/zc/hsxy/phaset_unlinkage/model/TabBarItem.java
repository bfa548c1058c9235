/*
 * Plain holder for one bottom tab. It stores a channel type, remote icon URLs for the normal and
 * highlighted states, local drawable ids for the same two states, and two titles. Every setter
 * stores its value as given with no checks, so a channel type outside 1–5 is accepted.
 */
package com.zc.hsxy.phaset_unlinkage.model;

/** 主界面底部一个频道标签 */
public class TabBarItem {
	/**
	 * The values for channelType run from 1 to 5. An item whose type was never set holds 0, which
	 * matches none of them.
	 */
	public static final int ChannelType_Homepage = 1;
	public static final int ChannelType_Hall = 2;
	public static final int ChannelType_Life = 3;
	public static final int ChannelType_Schoolmate = 4;
	public static final int ChannelType_PersonPage = 5;

	private int channelType;
	/**
	 * The URL fields and the resource-id fields describe the same two icon states, once remote and
	 * once bundled.
	 */
	private String icon_url;
	private String highlight_icon_url;
	private String online_title;
	private String title;
	/**
	 * Resource ids stay 0 when never set, and 0 is never a valid Android resource id.
	 */
	private int icon_resourcesId;
	private int highlight_icon_resourcesId;

	public int getChannelType() {
		return channelType;
	}

	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public String getHighlight_icon_url() {
		return highlight_icon_url;
	}

	public void setHighlight_icon_url(String highlight_icon_url) {
		this.highlight_icon_url = highlight_icon_url;
	}

	public String getOnline_title() {
		return online_title;
	}

	public void setOnline_title(String online_title) {
		this.online_title = online_title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIcon_resourcesId() {
		return icon_resourcesId;
	}

	public void setIcon_resourcesId(int icon_resourcesId) {
		this.icon_resourcesId = icon_resourcesId;
	}

	public int getHighlight_icon_resourcesId() {
		return highlight_icon_resourcesId;
	}

	public void setHighlight_icon_resourcesId(int highlight_icon_resourcesId) {
		this.highlight_icon_resourcesId = highlight_icon_resourcesId;
	}
}
