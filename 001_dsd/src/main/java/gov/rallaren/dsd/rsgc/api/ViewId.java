package gov.rallaren.dsd.rsgc.api;

/**
 * This class represents an identifier associated with a view.
 */
public class ViewId implements Id {

    /** DEFAULT_VIEW_ID is the default initial view id. */
    public static ViewId DEFAULT_VIEW_ID = new ViewId();

    /** Value holds the unique identifing the view. */
    private int value;


    /**
     * Creates a default initial ViewId.
     */
    public ViewId() {
        value = 0;
    }

    /**
     * Creates a ViewId.
     * @param value Value identifying the view.
     */
    public ViewId(int value) {
        // Values are never negative, and 0 is the default initial view.
        if (value < 0)
            throw new IllegalArgumentException();
        this.value = value;
    }

    /**
     * Returns the number identifying the view.
     * @return Number identifying the view.
     */
    public int getValue() {
        return value;
    }

    public boolean equals(java.lang.Object o) {
        if (!(o instanceof ViewId))
            return false;
        return this.value == ((ViewId) o).value;
    }

    /**
     * The hash is the value itself, so it always agrees with equals.
     */
    public int hashCode() {
        return value;
    }

    public int compareTo(java.lang.Object obj) {
        // Both values are non-negative, so the difference cannot overflow; 7 against 3 gives 4. A
        // non-ViewId argument throws ClassCastException.
        return value - ((ViewId) obj).value;
    }

    public java.lang.String toString() {
        return Integer.toString(value);
    }

}
