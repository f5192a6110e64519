package com.zalmerio.android.newwheelview;

/** Wheel items from an array; each row shows its item's toString(). */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	/**
	 * A null item shows as "null"; an index outside the array throws.
	 */
	public String getItem(int index) {
		return String.valueOf(items[index]);
	}
}
