// Stand-in for the install4j API (the installer builder that hosts 002_part; not served by any
// registry): only what the scripts call. The host hands the context in.
package com.install4j.api.context;

public interface InstallerContext {

    InstallationComponent getInstallationComponentById(String id);
}
