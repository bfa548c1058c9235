/*
 * Maps menu codes to enums; each lookup returns an Unknown constant when nothing matches.
 */
package com.zc.hsxy.phaset.data;

/** 应用菜单里频道、栏目、样式编码对应的类型 */
public class Definds {

	/** 栏目编码（column 的 code） */
	public enum ColumnEnum {
		ColumnCode_hall, ColumnCode_serve, ColumnCode_enrol, ColumnCode_graduate, ColumnCode_huashangjie,
		ColumnCode_casual, ColumnCode_activity, ColumnCode_community, ColumnCode_plate, ColumnCode_Unknown
	}

	/** 资讯栏目的样式编码（column 的 stylecode） */
	public enum StyleEnum {
		StyleCode_Unknown
	}

	/** "channel_1" ... "channel_5" */
	public static ChannelEnum getChannelEnumType(String parentcode) {
		// matches needs the whole string, so channel_3 gives ChannelType_3 via substring(8), while
		// channel_33 or null give Unknown.
		if (parentcode != null && parentcode.matches("channel_[1-5]"))
			return ChannelEnum.valueOf("ChannelType_" + parentcode.substring(8));
		return ChannelEnum.ChannelType_Unknown;
	}

	public static ColumnEnum getColumnEnumType(String code) {
		for (ColumnEnum column : ColumnEnum.values()) {
			// Compares against the full constant name, ignoring case: columncode_enrol matches
			// ColumnCode_enrol, and null never matches.
			if (column.name().equalsIgnoreCase(code))
				return column;
		}
		return ColumnEnum.ColumnCode_Unknown;
	}

	public static StyleEnum getStyleCodeType(String stylecode) {
		return StyleEnum.StyleCode_Unknown;
	}
}
