// Stand-in for the install4j API (the installer builder that hosts 002_part; not served by any
// registry): the screen a validation script belongs to.
package com.install4j.api.screens;

public interface InstallerScreen {
}
