package com.dralavo.velrenix.bean;

/**
 * One effect added to a pro edit session: the config it was added with, the parsed effect package
 * and the input file after any cut-out processing.
 */
public class EffectContext {
    public EffectConfig config;
    public EffectWrapper wrapper;
    public String processedInputPath;
}
