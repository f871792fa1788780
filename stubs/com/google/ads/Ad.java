// Stand-in for the ad SDK's Ad (no ad service is rebuilt here).
package com.google.ads;

public interface Ad {
}
