package app.common2;

import d.n.e_2;

/**
 * Has no fields or methods. Only its annotation is present.
 */
@e_2
public class FeastAlarmConfig {
}
