/*
 * Hot water meter, differing from MeterObject only by type name.
 */
package app.homeobj;

public class MeterHotObj extends MeterObject {
    @Override
    public String getTypeName() {
        return "MeterHotObj";
    }
}
