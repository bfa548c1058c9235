/*
 * Holds the submit-order reply: a result string and the new order's id.
 */
package com.zc.hsxy.repair_moudel.model;

/**
 * TaskOrMethod_Submit_Online_Repair 的结果："1" 为成功，id 为新报修单
 */
public class GetSubmitOnlineRepairResultBean {
	private String result;
	private String id;

	public String getResult() {
		return result;
	}

	public String getId() {
		return id;
	}
}
