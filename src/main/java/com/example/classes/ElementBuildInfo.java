/*
 * Pairs an element with the building it belongs to; the one-argument constructor leaves Build
 * null.
 */
package com.example.classes;

/**
 * 构件与单位工程
 * 
 */
public class ElementBuildInfo {
    public ElementInfo Element;

    public BuildInfo Build;

    public ElementBuildInfo(ElementInfo element, BuildInfo build) {
        this.Element = element;
        this.Build = build;
    }
    
    public ElementBuildInfo(ElementInfo element) {
        this.Element = element;
    }
}
