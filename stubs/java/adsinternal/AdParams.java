package adsinternal;

/**
 * Stand-in for the ads library's settings, which are not served. The ad path points at this
 * machine.
 */
public class AdParams {
    public static final Param BASE_PATH = new Param("/localhost/ads");

    public static class Param {
        private final Object value;

        public Param(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
