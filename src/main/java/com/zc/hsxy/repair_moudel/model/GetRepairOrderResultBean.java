/*
 * Holds the repair order detail: one RepairOrderBean with all order fields, most of them strings,
 * plus a list of cost items. Only RepairOrderBean is Serializable, so only it can be passed on as
 * a Serializable extra; the outer class and ItemsBean cannot. Its fields feed
 * CommonRepairOrderView, RepairCostItemView and RepairCostUnPayItem.
 */
package com.zc.hsxy.repair_moudel.model;

import java.io.Serializable;
import java.util.List;

/**
 * TaskOrMethod_GetRepairOrder 返回的报修单及其费用项目
 */
public class GetRepairOrderResultBean {
	private RepairOrderBean repairOrder;
	private List<ItemsBean> items;

	public RepairOrderBean getRepairOrder() {
		return repairOrder;
	}

	public List<ItemsBean> getItems() {
		return items;
	}

	public static class RepairOrderBean implements Serializable {
		private String id;
		private int type;// 1 宿舍 2 公共
		/**
		 * This must be a decimal integer string, because CommonRepairOrderView.getStatusText
		 * parses it with Integer.parseInt.
		 */
		private String repairStatus;
		private String faultTitle;
		private String faultRemark;
		private String room;
		private String phone;
		private String xm;// 报修人
		/**
		 * showImgs splits this on commas and shows at most the first three.
		 */
		private String imgs;// 报修图片，逗号分隔
		private String create_date;
		/**
		 * When empty, CommonRepairOrderView hides the appointment line. It is shown after
		 * handlerTime.
		 */
		private String timeInterval;
		private String handlerTime;
		private String exigency;
		private String name;// 维修人员
		private String repairPhone;
		/**
		 * Inserted as-is into the repair_money string; there is no number formatting.
		 */
		private String money;
		private String moneyRemark;
		/**
		 * When empty, RepairCostItemView hides the pay time line.
		 */
		private String paymentDate;
		private String repairRemark;
		private String evaluate;
		private String evaluateContext;
		private String isFree;
		private String maintainImgs;// 维修图片，逗号分隔

		public String getId() {
			return id;
		}

		public int getType() {
			return type;
		}

		public String getRepairStatus() {
			return repairStatus;
		}

		public String getFaultTitle() {
			return faultTitle;
		}

		public String getFaultRemark() {
			return faultRemark;
		}

		public String getRoom() {
			return room;
		}

		public String getPhone() {
			return phone;
		}

		public String getXm() {
			return xm;
		}

		public String getImgs() {
			return imgs;
		}

		public String getCreate_date() {
			return create_date;
		}

		public String getTimeInterval() {
			return timeInterval;
		}

		public String getHandlerTime() {
			return handlerTime;
		}

		public String getExigency() {
			return exigency;
		}

		public String getName() {
			return name;
		}

		public String getRepairPhone() {
			return repairPhone;
		}

		public String getMoney() {
			return money;
		}

		public String getMoneyRemark() {
			return moneyRemark;
		}

		public String getPaymentDate() {
			return paymentDate;
		}

		public String getRepairRemark() {
			return repairRemark;
		}

		public String getEvaluate() {
			return evaluate;
		}

		public String getEvaluateContext() {
			return evaluateContext;
		}

		public String getIsFree() {
			return isFree;
		}

		public String getMaintainImgs() {
			return maintainImgs;
		}
	}

	public static class ItemsBean {
		private String name;
		private String num;
		private String free;

		public String getName() {
			return name;
		}

		public String getNum() {
			return num;
		}

		public String getFree() {
			return free;
		}
	}
}
