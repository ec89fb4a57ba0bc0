package unnamed;

/**
 * A list of objects under byte keys. The keys keep the order in which they were first put, so
 * keys[0] is always the oldest entry.
 */
public final class ItemList {
	public short size = 0;
	public byte[] keys;
	private Object[] values;

	public ItemList() {
		// Room for 8 entries before the list first grows.
		this((short) 8);
	}

	public ItemList(short capacity) {
		keys = new byte[capacity];
		values = new Object[capacity];
	}

	private short indexOfKey(byte key) {
		for (short index = 0; index < size; ++index) {
			if (keys[index] == key) {
				return index;
			}
		}
		return -1;
	}

	public Object get(byte key) {
		short index = indexOfKey(key);
		return index == -1 ? null : values[index];
	}

	/**
	 * Replaces the value of an existing key, or adds the key at the end.
	 */
	public void put(byte key, Object value) {
		short index = indexOfKey(key);
		if (index != -1) {
			values[index] = value;
			return;
		}
		if (size == keys.length) {
			// Grows to size * 2 + 1, so even a zero capacity grows: 0 becomes 1 and 8 becomes 17.
			byte[] newKeys = new byte[size * 2 + 1];
			Object[] newValues = new Object[size * 2 + 1];
			System.arraycopy(keys, 0, newKeys, 0, size);
			System.arraycopy(values, 0, newValues, 0, size);
			keys = newKeys;
			values = newValues;
		}
		keys[size] = key;
		values[size] = value;
		++size;
	}

	public void add(Object value) {
		put(nextKey(), value);
	}

	public void remove(byte key) {
		short index = indexOfKey(key);
		if (index == -1) {
			return;
		}
		--size;
		// Shifting the later entries left keeps the put order.
		System.arraycopy(keys, index + 1, keys, index, size - index);
		System.arraycopy(values, index + 1, values, index, size - index);
		// The freed slot no longer holds the object.
		values[size] = null;
	}

	public void removeItem(Object value) {
		byte key = keyOf(value);
		if (key != -1) {
			remove(key);
		}
	}

	/**
	 * The key of the first entry holding this very object, or -1.
	 */
	public byte keyOf(Object value) {
		for (short index = 0; index < size; ++index) {
			// Compared by identity, not equals.
			if (values[index] == value) {
				return keys[index];
			}
		}
		return -1;
	}

	/**
	 * The lowest key not in use.
	 */
	public byte nextKey() {
		byte key = 0;
		while (indexOfKey(key) != -1) {
			++key;
		}
		return key;
	}
}
