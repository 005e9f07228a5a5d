package symbols;

/**
 * Stand-in for kotlinx.coroutines' internal Symbol: a unique marker object, compared by identity.
 * The second constructor argument is the shrinker's merge id and is not kept.
 */
public final class Marker {
    public final String symbol;

    public Marker(String symbol, int mergeId) {
        this.symbol = symbol;
    }

    @Override
    public String toString() {
        return "<" + symbol + ">";
    }
}
