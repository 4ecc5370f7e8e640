/*
 * Keeps the list of languages a change may select and answers membership queries against it.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

import java.util.List;

public class IngenicoChangeLanguageRequest
{
    private List<ECLLanguageCode> supportedLanguages;
    
    public IngenicoChangeLanguageRequest(List<ECLLanguageCode> supportedLanguages)
    {
        this.supportedLanguages = supportedLanguages;
    }
    
    public boolean isLanguageSupported(ECLLanguageCode eclLanguageCode)
    {
        // Returns false for a null or empty list, so no language counts as supported; otherwise
        // contains matches by equals. The list reference is stored as given, so the answer follows
        // later changes to that list.
        return (this.supportedLanguages != null && !this.supportedLanguages.isEmpty() && this.supportedLanguages.contains(eclLanguageCode)) ? true : false;
    }
}
