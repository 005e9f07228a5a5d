package ranges;

/**
 * Stand-in for kotlin.ranges.IntRange as BrimevioUtils' checkRadix prints it: "first..last".
 */
public final class IntegerRange {
    public final int first;
    public final int last;

    public IntegerRange(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
