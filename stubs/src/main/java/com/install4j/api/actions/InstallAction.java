// Stand-in for the install4j API (the installer builder that hosts 002_part; not served by any
// registry): the action a condition script belongs to.
package com.install4j.api.actions;

public interface InstallAction {
}
