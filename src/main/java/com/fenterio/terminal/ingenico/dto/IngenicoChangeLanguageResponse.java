/*
 * Immutable result of a language change. The constructor overwrites the UNSET initializer, so
 * passing null yields null rather than UNSET.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageCode;

public class IngenicoChangeLanguageResponse
{
    private ECLLanguageCode selectedLanguage = ECLLanguageCode.UNSET;
    
    public IngenicoChangeLanguageResponse(ECLLanguageCode selectedLanguage)
    {
        this.selectedLanguage = selectedLanguage;
    }
    
    public ECLLanguageCode getSelectedLanguage()
    {
        return this.selectedLanguage;
    }
}
