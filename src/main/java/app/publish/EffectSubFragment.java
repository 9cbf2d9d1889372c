/*
 * Edit fragment subclass adding an applyEffect method that accepts any object.
 */
package app.publish;

import app.video.effect.ui.base.EditFragment;

public class EffectSubFragment extends EditFragment {

    public void applyEffect(Object object) {

    }

}
