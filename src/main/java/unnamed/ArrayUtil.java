/*
 * Small shared helpers: collecting garbage between loads, and sorting a range of longs.
 */
package unnamed;

public final class ArrayUtil {

    public static void collectGarbage() {
        try {
            System.gc();
            System.gc();
            Thread.sleep(500L);
            Thread.yield();
        } catch (Exception localException) {}
    }

    // Quicksort of values[low..high] in ascending order.
    public static void sortRange(long[] values, int low, int high) {
      // left and right mark the ends of the parts already known to be at most or at least the
      // pivot. The two recursive calls sort [low, left] and [right, high].
      int left = low - 1;
      int right = high + 1;
      int j = high;
      int i = low;
      long pivot = values[(low + high) / 2];

      // i scans up past values below the pivot and j scans down past values above it. A pair that
      // is out of order is swapped, and both scans move inward.
      while(left + 1 < right) {
         long leftValue = values[i];
         while(i < right && leftValue < pivot) {
            left = i;
            ++i;
            leftValue = values[i];
         }

         long rightValue = values[j];
         while(left <= j && rightValue > pivot) {
            right = j;
            --j;
            rightValue = values[j];
         }

         if (i != j) {
            if (i < j && leftValue >= rightValue) {
               values[i] = rightValue;
               values[j] = leftValue;
               left = i;
               right = j;
               --j;
               ++i;
            }
         } else {
            left = i;
         }
      }

      // Ranges of zero or one element end the recursion. Deep recursion on large or badly ordered
      // input is limited by the call stack.
      if (low < left) {
         sortRange(values, low, left);
      }

      if (right < high) {
         sortRange(values, right, high);
      }

   }
}
