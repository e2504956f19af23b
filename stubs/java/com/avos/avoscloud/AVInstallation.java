// Stand-in for the LeanCloud SDK (com.avos.avoscloud): this device's push installation. Its id is made
// once per process and kept, as the SDK keeps it.
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation {
    private static AVInstallation current;

    private final String installationId;

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation(UUID.randomUUID().toString().replace("-", ""));
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
