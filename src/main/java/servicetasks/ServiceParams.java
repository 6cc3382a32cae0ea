/*
 * Both fields are public and there is no constructor, so a fresh instance holds intervalSec 0 and
 * vibrate false, which by the rule above means polling is off.
 */
package servicetasks;

import java.io.Serializable;

/**
 * What the activity hands the service: the polling period in seconds (0 stops it) and whether a
 * push notification vibrates.
 */
public class ServiceParams implements Serializable {
    public long intervalSec;
    public boolean vibrate;
}
