package com.zc.hsxy.entity;

/**
 * 满减档位：满 amount 减 discountAamount，按 amount 从小到大排序
 */
public class FullDiscountEntity implements Comparable<FullDiscountEntity> {
	private double amount;
	private double discountAamount;

	public FullDiscountEntity(double amount, double discountAamount) {
		this.amount = amount;
		this.discountAamount = discountAamount;
	}

	public double getAmount() {
		return amount;
	}

	public double getDiscountAamount() {
		return discountAamount;
	}

	@Override
	public int compareTo(FullDiscountEntity another) {
		// Sorts by ascending amount only, e.g. tiers 50 and 20 sort as 20, 50; two tiers with the
		// same amount compare equal whatever their discounts.
		return Double.compare(amount, another.amount);
	}
}
