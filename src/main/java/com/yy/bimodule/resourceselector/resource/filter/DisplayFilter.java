package com.yy.bimodule.resourceselector.resource.filter;

import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.io.Serializable;

/** Decides whether a loaded resource is listed in the picker at all. */
public interface DisplayFilter extends Serializable {
    boolean display(LocalResource resource);
}
