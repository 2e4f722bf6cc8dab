package org.ow2.util.maven.osgi.launcher.core;

import java.io.Serializable;

/**
 * Activation number of the bundles whose symbolic name matches a pattern.
 *
 */
public class DelayedBundlePattern implements Serializable {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Regular expression matched against the Bundle-SymbolicName.
     */
    private String pattern;

    /**
     * Activation number: lower ones start first.
     */
    private int activationNumber;

    /**
     * @return the pattern
     */
    public String getPattern() {
        // Full-match regular expression: "a" matches only the name a, while "a.*" also matches ab.
        return this.pattern;
    }

    /**
     * @return the activation number
     */
    public int getActivationNumber() {
        // May be negative, to start before unmatched bundles, which get 0.
        return this.activationNumber;
    }
}
