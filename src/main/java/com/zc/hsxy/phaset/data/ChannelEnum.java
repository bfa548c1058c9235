package com.zc.hsxy.phaset.data;

/** 应用菜单的频道（栏目的 parentcode）：channel_1 资讯 ... channel_5 */
public enum ChannelEnum {
	ChannelType_1, ChannelType_2, ChannelType_3, ChannelType_4, ChannelType_5, ChannelType_Unknown
}
