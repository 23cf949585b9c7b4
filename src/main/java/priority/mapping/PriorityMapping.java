/*
 * Two-way mapping between Priority and integer codes: DEFAULT is 0, VERY_LOW is 1 and HIGHEST is
 * 2. The static block fills the forward HashMap first and derives the reverse SparseArray from it,
 * so the two maps agree by construction.
 */
package priority.mapping;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import transport.Priority;

import java.util.HashMap;

public final class PriorityMapping {
  private static SparseArray<Priority> priorityById = new SparseArray();
  private static HashMap<Priority, Integer> priorityToValue = new HashMap();

  static {
    priorityToValue.put(Priority.DEFAULT, 0);
    priorityToValue.put(Priority.VERY_LOW, 1);
    priorityToValue.put(Priority.HIGHEST, 2);

    // HashMap iteration order is unspecified, but SparseArray.append still places keys correctly
    // when they arrive out of order.
    for (Priority priority : priorityToValue.keySet()) {
      priorityById.append(priorityToValue.get(priority), priority);
    }
  }

  /**
   * A Priority outside the three mapped constants raises IllegalStateException. fromValue likewise
   * rejects any code other than 0, 1 or 2 with IllegalArgumentException.
   */
  public static int toValue(@NonNull Priority priority) {
    Integer value = priorityToValue.get(priority);
    if (value == null) {
      throw new IllegalStateException("PriorityMapping is missing known Priority value " + priority);
    }

    return value;
  }

  public static @NonNull Priority fromValue(int priorityValue) {
    Priority priority = priorityById.get(priorityValue);
    if (priority == null) {
      throw new IllegalArgumentException("Unknown Priority for value " + priorityValue);
    }

    return priority;
  }
}
