// Stand-in for the install4j API (the installer builder that hosts 002_part; not served by any
// registry): a component of the installation as the scripts see it.
package com.install4j.api.context;

public interface InstallationComponent {

    boolean isSelected();
}
