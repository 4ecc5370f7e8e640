package com.fenterio.terminal.roam.configuration;

import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * A data object list (DOL): the tags the reader returns at one step, in order. RoamConfiguration
 * fills it from RoamConfig.json; the list is sent to the reader and set as what it is expected to
 * return.
 */
public abstract class DolTarget {
    private final List<Parameter> dol = new ArrayList<>();

    /**
     * A tag already in the list is not added twice.
     */
    public synchronized void addParameter(Parameter parameter) {
        if (!dol.contains(parameter)) {
            dol.add(parameter);
        }
    }

    /**
     * The list to configure on the reader.
     */
    public synchronized List<Parameter> getDol() {
        return new ArrayList<>(dol);
    }

    /**
     * The list the reader's answers are expected to follow.
     */
    public List<Parameter> getValue() {
        return getDol();
    }
}
