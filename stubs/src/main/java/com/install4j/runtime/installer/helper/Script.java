// Stand-in for the install4j runtime (the installer builder that hosts 002_part; not served by
// any registry): the base of a compiled script, which the host evaluates with its arguments.
package com.install4j.runtime.installer.helper;

public abstract class Script {

    protected abstract Object evaluate(Object[] args) throws Exception;
}
