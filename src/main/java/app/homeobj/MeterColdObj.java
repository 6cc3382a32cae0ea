/*
 * Cold water meter, differing from MeterObject only by type name.
 */
package app.homeobj;

public class MeterColdObj extends MeterObject {
    @Override
    public String getTypeName() {
        return "MeterColdObj";
    }
}
