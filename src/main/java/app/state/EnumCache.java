/*
 * Lazily builds and caches int arrays of one-based ordinals for several command-type groups, and
 * maps ordinals to display names or operator symbols. Each synchronized get method fills its
 * public static field on the first call through createIdentityArray, then returns that same array
 * on later calls. The matching Values method hands out a clone, so callers cannot change the cache
 * through it. The name and symbol lookups are independent functions over one-based ordinals. Any
 * value outside a method's listed cases, including 0, reaches throw null, which raises a
 * NullPointerException.
 */
package app.state;

/**
 * Utilities for cached enum constant arrays and enum-name lookups.
 */
public class EnumCache {
    /**
     * These cache fields start null and are filled by their getters; because they are public, code
     * can also read or replace them directly without taking the lock the getters use.
     */
    public static int[] analogCommandTypes;
    public static int[] craneCommandTypes;
    public static int[] curtainsCommandTypes;
    public static int[] discreteCommandTypes;
    public static int[] homeCommandTypes;
    public static int[] securityCommandTypes;
    public static int[] socketCommandTypes;
    public static int[] stringCommandTypes;
    public static int[] operateCompareTypes;

    /**
     * Synchronizing on the class means concurrent first calls create only one array; length 1
     * yields {1}.
     */
    public static synchronized int[] getAnalogCommandTypes() {
        if (analogCommandTypes == null) {
            analogCommandTypes = createIdentityArray(1);
        }
        return analogCommandTypes;
    }

    /**
     * Length 3 yields {1, 2, 3}; later calls return the same array instance, so a write to it is
     * seen by every caller of this getter.
     */
    public static synchronized int[] getCraneCommandTypes() {
        if (craneCommandTypes == null) {
            craneCommandTypes = createIdentityArray(3);
        }
        return craneCommandTypes;
    }

    public static synchronized int[] getCurtainsCommandTypes() {
        if (curtainsCommandTypes == null) {
            curtainsCommandTypes = createIdentityArray(3);
        }
        return curtainsCommandTypes;
    }

    public static synchronized int[] getDiscreteCommandTypes() {
        if (discreteCommandTypes == null) {
            discreteCommandTypes = createIdentityArray(1);
        }
        return discreteCommandTypes;
    }

    public static synchronized int[] getHomeCommandTypes() {
        if (homeCommandTypes == null) {
            homeCommandTypes = createIdentityArray(2);
        }
        return homeCommandTypes;
    }

    public static synchronized int[] getSecurityCommandTypes() {
        if (securityCommandTypes == null) {
            securityCommandTypes = createIdentityArray(3);
        }
        return securityCommandTypes;
    }

    public static synchronized int[] getSocketCommandTypes() {
        if (socketCommandTypes == null) {
            socketCommandTypes = createIdentityArray(2);
        }
        return socketCommandTypes;
    }

    public static synchronized int[] getStringCommandTypes() {
        if (stringCommandTypes == null) {
            stringCommandTypes = createIdentityArray(2);
        }
        return stringCommandTypes;
    }

    /**
     * Seven entries, {1..7}, the same range of ordinals that compareOperatorSymbol accepts.
     */
    public static synchronized int[] getOperateCompareTypes() {
        if (operateCompareTypes == null) {
            operateCompareTypes = createIdentityArray(7);
        }
        return operateCompareTypes;
    }

    // Each *Values method returns a copy of the cached ordinals.
    public static int[] analogCommandTypeValues() {
        return getAnalogCommandTypes().clone();
    }

    public static int[] craneCommandTypeValues() {
        return getCraneCommandTypes().clone();
    }

    public static int[] curtainsCommandTypeValues() {
        return getCurtainsCommandTypes().clone();
    }

    public static int[] discreteCommandTypeValues() {
        return getDiscreteCommandTypes().clone();
    }

    public static int[] homeCommandTypeValues() {
        return getHomeCommandTypes().clone();
    }

    public static int[] securityCommandTypeValues() {
        return getSecurityCommandTypes().clone();
    }

    public static int[] socketCommandTypeValues() {
        return getSocketCommandTypes().clone();
    }

    public static int[] stringCommandTypeValues() {
        return getStringCommandTypes().clone();
    }

    public static int[] operateCompareTypeValues() {
        return getOperateCompareTypes().clone();
    }

    /**
     * Converts a one-based ordinal to an array index, for example 3 becomes 2; 0 is rejected by
     * throw null with a NullPointerException, while a negative input is not checked and comes back
     * one lower.
     */
    public static int toZeroBased(int ordinal) {
        if (ordinal == 0) {
            throw null;
        }
        return ordinal - 1;
    }

    // Fills the array with the one-based ordinals 1..length.
    public static int[] createIdentityArray(int length) {
        int[] result = new int[length];
        // The increment sits inside the assignment: the index i is evaluated before ++i runs, so
        // for length 3 the passes store result[0]=1, result[1]=2 and result[2]=3; length 0 returns
        // an empty array.
        for (int i = 0; i < result.length; ) {
            result[i] = ++i;
        }
        return result;
    }

    /**
     * Accepts ordinals 1 to 9; any other value, including 0, throws a NullPointerException.
     */
    public static String commandTypeName(int commandTypeOrdinal) {
        if (commandTypeOrdinal == 1) return "GET";
        if (commandTypeOrdinal == 2) return "ON_OFF";
        if (commandTypeOrdinal == 3) return "MODE";
        if (commandTypeOrdinal == 4) return "TEMP_PLUS";
        if (commandTypeOrdinal == 5) return "TEMP_MINUS";
        if (commandTypeOrdinal == 6) return "SPEED_PLUS";
        if (commandTypeOrdinal == 7) return "SPEED_MINUS";
        if (commandTypeOrdinal == 8) return "MODE_HORIZ";
        if (commandTypeOrdinal == 9) return "MODE_VERT";
        throw null;
    }

    public static String readOnlyOperationName(int value) {
        if (value == 1) return "GET";
        throw null;
    }

    public static String curtainCommandName(int value) {
        if (value == 1) return "OPEN";
        if (value == 2) return "CLOSE";
        if (value == 3) return "GET";
        throw null;
    }

    public static String motionCommandName(int value) {
        if (value == 1) return "STOP";
        if (value == 2) return "OPEN";
        if (value == 3) return "CLOSE";
        throw null;
    }

    public static String getOperationName(int value) {
        if (value == 1) return "GET";
        throw null;
    }

    public static String accessName(int value) {
        if (value == 1) return "GET";
        if (value == 2) return "SET";
        throw null;
    }

    public static String alarmCommandName(int value) {
        if (value == 1) return "GET";
        if (value == 2) return "SET";
        if (value == 3) return "ALARM";
        throw null;
    }

    public static String accessModeName(int value) {
        if (value == 1) return "GET";
        if (value == 2) return "SET";
        throw null;
    }

    public static String accessTypeName(int value) {
        if (value == 1) return "GET";
        if (value == 2) return "SET";
        throw null;
    }

    public static String mediaCommandName(int value) {
        if (value == 1) return "GET";
        if (value == 2) return "ON_OFF";
        if (value == 3) return "SOURCE";
        if (value == 4) return "CH_PLUS";
        if (value == 5) return "CH_MINUS";
        if (value == 6) return "VOL_PLUS";
        if (value == 7) return "VOL_MINUS";
        if (value == 8) return "MUTE";
        throw null;
    }

    /**
     * Returns the operator text for ordinals 1 to 7, for example 4 gives "!="; both 4 and 7 yield
     * an inequality spelling, "!=" and "<>" respectively.
     */
    public static String compareOperatorSymbol(int value) {
        if (value == 1) return "=";
        if (value == 2) return ">";
        if (value == 3) return ">=";
        if (value == 4) return "!=";
        if (value == 5) return "<";
        if (value == 6) return "<=";
        if (value == 7) return "<>";
        throw null;
    }

    /**
     * Ordinals 1 to 3 map to "&&", "!" and "||"; other values throw.
     */
    public static String logicalOperatorSymbol(int operatorOrdinal) {
        if (operatorOrdinal == 1) return "&&";
        if (operatorOrdinal == 2) return "!";
        if (operatorOrdinal == 3) return "||";
        throw null;
    }
}
