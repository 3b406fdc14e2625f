// Stand-in for the landscape video capture library's PredefinedCaptureConfigurations
// (com.jmolsmobile.landscapevideocapture), which no registry serves: the resolutions and qualities the app picks.
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {

    public enum CaptureResolution {
        RES_360P
    }

    public enum CaptureQuality {
        LOW
    }
}
