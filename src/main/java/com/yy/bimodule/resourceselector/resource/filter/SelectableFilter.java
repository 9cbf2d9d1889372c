package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;

/** Decides whether a listed resource may be picked; the picker tells the user why when it may not. */
public interface SelectableFilter extends Serializable {
    boolean selectable(LocalResource resource);
}
