/*
 * Holds the merchant, user, PIN and vendor values that authenticate a request, plus platform
 * details that requests copy into their fields. The constructor takes only the six sensitive
 * values. Platform, platform version and mobile id arrive later through setters and stay null
 * until set.
 */
package com.fenterio.commerce;

import nornelin.content.Platform;

class ClientCredentials {
    private ECCSensitiveData merchantId, userId, pin;
    private ECCSensitiveData vendorId, vendorAppName, vendorAppVersion;
    private String description;
    private String platformVersion;
    private String mobileId;
    private Platform platform;


    public ClientCredentials(ECCSensitiveData merchantId, ECCSensitiveData userId, ECCSensitiveData pin,
                             ECCSensitiveData vendorId, ECCSensitiveData vendorAppName, ECCSensitiveData vendorAppVersion) {

        this.merchantId = merchantId;
        this.userId = userId;
        this.pin = pin;

        this.vendorId = vendorId;
        this.vendorAppName = vendorAppName;
        this.vendorAppVersion = vendorAppVersion;

    }
    
    /**
	 * @return the vendorId
	 */
	public ECCSensitiveData getVendorId() {
		return vendorId;
	}

	/**
	 * @return the vendorAppName
	 */
	public ECCSensitiveData getVendorAppName() {
		return vendorAppName;
	}
	
	/**
	 * @return the vendorAppVersion
	 */
	public ECCSensitiveData getVendorAppVersion() {
		return vendorAppVersion;
	}

    public ECCSensitiveData getMerchantId() {
        return merchantId;
    }

    public ECCSensitiveData getUserId() {
        return userId;
    }

    public ECCSensitiveData getPin() {
        return pin;
    }

	/**
	 * Maps the platform to a mobile-source code: ANDROID gives "ANDROID2" and WINDOWS gives
	 * "WIN8". A null platform, or any other platform, gives "NOMOB".
	 */
	public String getPlatformId() {
        if (platform == null) return "NOMOB";
        switch (platform) {
            case ANDROID:   return "ANDROID2";
            case WINDOWS:   return  "WIN8";
            default: return "NOMOB";
        }
       
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    /**
     * BaseCommerceRequest calls name() on this value, so setPlatform must run before these
     * credentials are used to build a request.
     */
    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }
}
