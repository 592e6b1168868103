package com.jalvetec.topology;

import com.jalvetec.util.ID;

/**
 * An object of the topology; its parent is known by ID.
 */
public interface ITopologyObject {

    ID getID();

    /**
     * The parent is held by ID only and must be looked up to be reached.
     */
    ID getParentID();

    String getName();
}
