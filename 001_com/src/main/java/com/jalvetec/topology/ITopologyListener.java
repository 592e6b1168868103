package com.jalvetec.topology;

/**
 * Told of each change of the topology.
 */
public interface ITopologyListener {

    /**
     * One call per change, given the object itself rather than its ID.
     */
    void topologyObjectAdded(ITopologyObject topoObject);

    void topologyObjectUpdated(ITopologyObject topoObject);

    void topologyObjectRemoved(ITopologyObject topoObject);
}
