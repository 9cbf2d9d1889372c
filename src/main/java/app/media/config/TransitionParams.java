/*
 * Plain holder for a transition's name, type, offset and duration.
 */
package app.media.config;

import com.zalsaza.api.common.TransitionType;

public class TransitionParams {
    public String name;
    public float offset;
    public float duration;
    public TransitionType type;
}
