/*
 * Holds a banner's image, text and url as plain strings.
 */
package com.ai.fly.material.home.bean;

public class MaterialBanner {
    public String img;
    public String text;
    public String url;
}
