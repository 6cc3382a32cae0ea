/*
 * Gas meter, differing from MeterObject only by type name.
 */
package app.homeobj;

public class MeterGasObj extends MeterObject {
    @Override
    public String getTypeName() {
        return "MeterGasObj";
    }
}
