package com.bi.basesdk.pojo;

import java.io.Serializable;

/**
 * One field of a template's input form (see MaterialFormLayout.FormCheckListener.onFormItemError).
 */
public class MaterialFormItem implements Serializable {
}
