// Stand-in for the uni-app runtime (the host program, not served here): the modules' base.
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
}
