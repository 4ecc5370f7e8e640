package com.fenterio.commerce;

/**
 * This listener supplies account credentials and settings on request. The vendor id, merchant id,
 * app name, app version, user id and pin are returned as ECCSensitiveData rather than String. User
 * id and pin may be null when unknown. The persistent settings must survive across device and
 * system boundaries so that state outlives an interrupted communication. Proxy information is
 * fetched without an account argument.
 */
public interface ECLConvergeAccountListener
    extends ECLAccountListener
{
    /**
     * callback method to retrieve a vendor id for a merchant id
     *
     * @param account account object that the vendor id is registered
     * @return an Id for a vendor. Mandatory.
     */
    ECCSensitiveData
    getVendorId(
        ECLAccountInterface         account);
    /**
     * callback method to retrieve cached settings information. The collection
     * must remain intact across device and system boundaries in order to handle
     * interruption of communcations.
     *
     * @return sensitive data persistent storage for saving state information
     */
    ECLPersistentSettingsInterface
    getPersistentSettings();

    /**
     * callback method to retrieve a merchant-defined (aka MID) for an account object
     *
     * @param account account object that the merchant id is associated with
     * @return The MID string associated with this account. Mandatory.
     */
    ECCSensitiveData
    getMerchantId(
        ECLAccountInterface         account);

    /**
     * callback method to retrieve a merchant-defined app name for an account object
     *
     * @param account account object that the vendor app name is associated with
     * @return App name of the calling merchant app. Mandatory.
     */
    ECCSensitiveData
    getVendorAppName(
        ECLAccountInterface         account);

    /**
     * callback method to retrieve a merchant-defined app version for an account object
     *
     * @param account account object that the vendor app version is associated with
     * @return App version of the calling merchant app. Mandatory.
     */
    ECCSensitiveData
    getVendorAppVersion(
        ECLAccountInterface         account);

    /**
     * callback method to retrieve user id for an account object
     *
     * @param account account object that the user id is registered
     * @return user id for the account or null if unknown. Mandatory.
     */
    ECCSensitiveData
    getUserId(
        ECLAccountInterface         account);

    /**
     * callback method to retrieve user pin for an account object
     *
     * @param account account object that the user pin is registered
     * @return pin user password for the account or null if unknown. Mandatory.
     */
    ECCSensitiveData getPin(
        ECLAccountInterface         account);

    /**
     *
     * @return proxy information
     */
    ECLProxyInfo getProxyInfo();
}
