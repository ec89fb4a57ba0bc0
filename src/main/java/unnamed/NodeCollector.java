/*
 * An array-backed list that finds elements by identity. The capacity starts at 8 and doubles
 * whenever it is full. Overlay uses it to gather the nodes of a plant's move graph when writing,
 * and to look them up by position when reading them back.
 */
package unnamed;

/**
 * A small growable list, in the manner of a Vector.
 */
public final class NodeCollector {
	public short elementCount = 0;
	private Object[] elements = new Object[8];

	public short size() {
		return elementCount;
	}

	/**
	 * Grows only when full, from 8 to 16 and so on, then shifts the elements from index onward up
	 * by one. The index must lie between 0 and elementCount.
	 */
	public void insertAt(short index, Object element) {
		if (elementCount == elements.length) {
			Object[] grown = new Object[elementCount * 2];
			System.arraycopy(elements, 0, grown, 0, elementCount);
			elements = grown;
		}
		System.arraycopy(elements, index, elements, index + 1, elementCount - index);
		elements[index] = element;
		++elementCount;
	}

	public short indexOf(Object element) {
		for (short index = 0; index < elementCount; ++index) {
			// Compares by ==, so an equal but distinct object is not found.
			if (elements[index] == element) {
				return index;
			}
		}
		return -1;
	}

	public boolean contains(Object element) {
		return indexOf(element) != -1;
	}

	/**
	 * Null for an index outside the list, such as the -1 of a root's parent.
	 */
	public Object elementAt(int index) {
		return index < 0 || index >= elementCount ? null : elements[index];
	}

	/**
	 * An element that is not present is ignored; otherwise the later elements shift down and the
	 * freed last slot is nulled.
	 */
	public void remove(Object element) {
		short index = indexOf(element);
		if (index != -1) {
			--elementCount;
			System.arraycopy(elements, index + 1, elements, index, elementCount - index);
			elements[elementCount] = null;
		}
	}

	/**
	 * Drops the references but keeps the current capacity.
	 */
	public void clear() {
		for (short index = 0; index < elementCount; ++index) {
			elements[index] = null;
		}
		elementCount = 0;
	}
}
