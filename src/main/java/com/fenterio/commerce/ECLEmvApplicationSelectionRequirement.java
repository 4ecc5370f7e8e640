/*
 * Holds the EMV applications offered for selection. The constructor copies the given list into its
 * own ArrayList and treats null as empty. getApplications returns that internal list itself, so a
 * caller that changes it changes this object.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;

import java.util.ArrayList;
import java.util.List;

public class ECLEmvApplicationSelectionRequirement {

    private List<ECLEmvApplication> applications = new ArrayList<ECLEmvApplication>();

    public ECLEmvApplicationSelectionRequirement(List<ECLEmvApplication> applications) {
        if (applications != null) {
            this.applications.addAll(applications);
        }
    }

    public List<ECLEmvApplication> getApplications() {
        return applications;
    }

}
