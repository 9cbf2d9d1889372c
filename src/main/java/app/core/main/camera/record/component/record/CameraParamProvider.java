/*
 * Declares a single accessor returning the EffectEngine2 used for recording.
 */
package app.core.main.camera.record.component.record;

import app.ar.filter.EffectEngine2;

/**
 * 提供录制所需的参数
 */
public interface CameraParamProvider {

    EffectEngine2 getParams();
}
