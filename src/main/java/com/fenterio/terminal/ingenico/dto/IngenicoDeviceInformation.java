/*
 * Collects a card reader's identity, software versions, hardware sizes, manufacturing data,
 * battery readings and usage counters as a mutable bean. Nearly every value is kept as a String
 * exactly as supplied, with no parsing, trimming or case change. The one boolean,
 * signatureCaptureSupported, defaults to false. The static isSameDevice decides whether two
 * snapshots describe the same physical reader by comparing only model, name and serial number,
 * ignoring case. Versions, counters and battery data play no part, so two readings of one reader
 * taken at different times still match.
 */
package com.fenterio.terminal.ingenico.dto;

public class IngenicoDeviceInformation
{
    /**
     * Every String field starts null, meaning the value was not supplied. Setters store their
     * arguments unchanged, so null can also be set explicitly.
     */
    private String rbaSdkVersion = null;
    private String deviceModel = null;
    private String deviceName = null;
    private String serialNumber = null;
    private String osVersion = null;
    private String appVersion = null;
    private String securityLibVersion = null;
    private String securityModuleVersion = null;
    private String tdaVersion = null;
    private String eftlVersion = null;
    private String eftpVersion = null;
    private String digitizerVersion = null;
    /**
     * Sizes are held as text, so their units and format are whatever the supplier wrote. Parse
     * them before comparing or doing arithmetic.
     */
    private String ramSize = null;
    private String flashSize = null;
    private String manufactureDate = null;
    private String manufactureId = null;
    private String manufactureSerialNumber = null;
    private String cpemType = null;
    private String penStatus = null;
    private String paymentAppName = null;
    private String paymentAppVersion = null;
    private String fenterioConfigVersion = null;
    private String fenterioConfigBranding = null;
    /**
     * Defaults to false, so a snapshot that never sets this value reports signature capture as
     * unsupported.
     */
    private boolean signatureCaptureSupported = false;
    /**
     * Battery values here are raw strings, unlike the enums DeviceStatusInformation uses, so no
     * mapping or validation happens in this class.
     */
    private String batteryChargingState = null;
    private String batteryLevel = null;
    /**
     * Counters are strings, not numbers: "0" and null are different values, and a caller wanting
     * to add or compare counts must parse them first and handle non-numeric text.
     */
    private String countMsrSwipes = null;
    private String countBadTrack1Reads = null;
    private String countBadTrack2Reads = null;
    private String countBadTrack3Reads = null;
    private String countSignatures = null;
    private String countReboots = null;
    
    public String getRbaSdkVersion()
    {
        return rbaSdkVersion;
    }

    public void setRbaSdkVersion(String rbaSdkVersion)
    {
        this.rbaSdkVersion = rbaSdkVersion;
    }

    public String getDeviceModel()
    {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel)
    {
        this.deviceModel = deviceModel;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    /**
     * The serial number is one of the three fields isSameDevice compares.
     */
    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getOsVersion()
    {
        return osVersion;
    }

    public void setOsVersion(String osVersion)
    {
        this.osVersion = osVersion;
    }

    public String getAppVersion()
    {
        return appVersion;
    }

    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    public String getSecurityLibVersion()
    {
        return securityLibVersion;
    }

    public void setSecurityLibVersion(String securityLibVersion)
    {
        this.securityLibVersion = securityLibVersion;
    }

    public String getSecurityModuleVersion()
    {
        return securityModuleVersion;
    }

    public void setSecurityModuleVersion(String securityModuleVersion)
    {
        this.securityModuleVersion = securityModuleVersion;
    }

    public String getTdaVersion()
    {
        return tdaVersion;
    }

    public void setTdaVersion(String tdaVersion)
    {
        this.tdaVersion = tdaVersion;
    }

    public String getEftlVersion()
    {
        return eftlVersion;
    }

    public void setEftlVersion(String eftlVersion)
    {
        this.eftlVersion = eftlVersion;
    }

    public String getEftpVersion()
    {
        return eftpVersion;
    }

    public void setEftpVersion(String eftpVersion)
    {
        this.eftpVersion = eftpVersion;
    }

    public String getDigitizerVersion()
    {
        return digitizerVersion;
    }

    public void setDigitizerVersion(String digitizerVersion)
    {
        this.digitizerVersion = digitizerVersion;
    }

    public String getRamSize()
    {
        return ramSize;
    }

    public void setRamSize(String ramSize)
    {
        this.ramSize = ramSize;
    }

    public String getFlashSize()
    {
        return flashSize;
    }

    public void setFlashSize(String flashSize)
    {
        this.flashSize = flashSize;
    }

    public String getManufactureDate()
    {
        return manufactureDate;
    }

    public void setManufactureDate(String manufactureDate)
    {
        this.manufactureDate = manufactureDate;
    }

    public String getManufactureId()
    {
        return manufactureId;
    }

    public void setManufactureId(String manufactureId)
    {
        this.manufactureId = manufactureId;
    }

    public String getManufactureSerialNumber()
    {
        return manufactureSerialNumber;
    }

    public void setManufactureSerialNumber(String manufactureSerialNumber)
    {
        this.manufactureSerialNumber = manufactureSerialNumber;
    }

    public String getCpemType()
    {
        return cpemType;
    }

    public void setCpemType(String cpemType)
    {
        this.cpemType = cpemType;
    }

    public String getPenStatus()
    {
        return penStatus;
    }

    public void setPenStatus(String penStatus)
    {
        this.penStatus = penStatus;
    }

    public String getPaymentAppName()
    {
        return paymentAppName;
    }
    
    public void setPaymentAppName(String paymentAppName)
    {
        this.paymentAppName = paymentAppName;
    }
    
    public String getPaymentAppVersion()
    {
        return paymentAppVersion;
    }
    
    public void setPaymentAppVersion(String paymentAppVersion)
    {
        this.paymentAppVersion = paymentAppVersion;
    }
    
    public String getFenterioConfigVersion()
    {
        return fenterioConfigVersion;
    }
    
    public void setFenterioConfigVersion(String fenterioConfigVersion)
    {
        this.fenterioConfigVersion = fenterioConfigVersion;
    }
    
    public String getFenterioConfigBranding()
    {
        return fenterioConfigBranding;
    }
    
    public void setFenterioConfigBranding(String fenterioConfigBranding)
    {
        this.fenterioConfigBranding = fenterioConfigBranding;
    }

    /**
     * Returned as stored; no count is derived here from the bad-track counters or any other field.
     */
    public String getCountMsrSwipes()
    {
        return countMsrSwipes;
    }

    public void setCountMsrSwipes(String countMsrSwipes)
    {
        this.countMsrSwipes = countMsrSwipes;
    }

    public String getCountBadTrack1Reads()
    {
        return countBadTrack1Reads;
    }

    public void setCountBadTrack1Reads(String countBadTrack1Reads)
    {
        this.countBadTrack1Reads = countBadTrack1Reads;
    }

    public String getCountBadTrack2Reads()
    {
        return countBadTrack2Reads;
    }

    public void setCountBadTrack2Reads(String countBadTrack2Reads)
    {
        this.countBadTrack2Reads = countBadTrack2Reads;
    }

    public String getCountBadTrack3Reads()
    {
        return countBadTrack3Reads;
    }

    public void setCountBadTrack3Reads(String countBadTrack3Reads)
    {
        this.countBadTrack3Reads = countBadTrack3Reads;
    }

    public String getCountSignatures()
    {
        return countSignatures;
    }

    public void setCountSignatures(String countSignatures)
    {
        this.countSignatures = countSignatures;
    }

    public String getCountReboots()
    {
        return countReboots;
    }

    public void setCountReboots(String countReboots)
    {
        this.countReboots = countReboots;
    }

    /**
     * This flag has no effect on isSameDevice.
     */
    public boolean isSignatureCaptureSupported()
    {
        return signatureCaptureSupported;
    }
    
    public void setSignatureCaptureSupported(boolean signatureCaptureSupported)
    {
        this.signatureCaptureSupported = signatureCaptureSupported;
    }
    
    public String getBatteryChargingState()
    {
        return batteryChargingState;
    }

    public void setBatteryChargingState(String batteryChargingState)
    {
        this.batteryChargingState = batteryChargingState;
    }

    public String getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Compares model, then name, then serial number, and returns false at the first field that
     * differs. Each field counts as equal when both sides are null, or when both are non-null and
     * compareToIgnoreCase returns 0. Example: models "ABC-1" and "abc-1" match, names both null
     * match, serials "123" and "124" differ, so the result is false.
     */
    public static boolean isSameDevice(final IngenicoDeviceInformation lhs, final IngenicoDeviceInformation rhs)
    {
        // Two absent snapshots count as the same device, so a caller comparing an unknown previous
        // reader with an unknown current one gets true.
        if ((lhs == null) && (rhs == null))
        {
            return true;
        }

        // Exactly one side is null here, since the both-null case already returned.
        if ((lhs == null) || (rhs == null))
        {
            return false;
        }

        {
            // Each field sits in its own block so the same local names can be reused for the next
            // field without clashing.
            final String lhsDeviceModel = lhs.getDeviceModel();
            final String rhsDeviceModel = rhs.getDeviceModel();

            // These two one-sided null checks must run before compareToIgnoreCase, which throws
            // NullPointerException when given null.
            if ((lhsDeviceModel == null) && (rhsDeviceModel != null))
            {
                return false;
            }

            if ((lhsDeviceModel != null) && (rhsDeviceModel == null))
            {
                return false;
            }

            // After the checks above, a non-null left value implies a non-null right value, so the
            // compare cannot receive null. When both are null, this condition is false and the
            // field counts as equal.
            if ((lhsDeviceModel != null) && (lhsDeviceModel.compareToIgnoreCase(rhsDeviceModel) != 0))
            {
                return false;
            }
        }

        {
            // Same null-tolerant, case-insensitive rule as for the model, applied to the device
            // name.
            final String lhsDeviceName = lhs.getDeviceName();
            final String rhsDeviceName = rhs.getDeviceName();

            if ((lhsDeviceName == null) && (rhsDeviceName != null))
            {
                return false;
            }

            if ((lhsDeviceName != null) && (rhsDeviceName == null))
            {
                return false;
            }

            if ((lhsDeviceName != null) && (lhsDeviceName.compareToIgnoreCase(rhsDeviceName) != 0))
            {
                return false;
            }
        }

        {
            // Same rule applied to the serial number, so "sn01" and "SN01" match.
            final String lhsSerialNumber = lhs.getSerialNumber();
            final String rhsSerialNumber = rhs.getSerialNumber();

            if ((lhsSerialNumber == null) && (rhsSerialNumber != null))
            {
                return false;
            }

            if ((lhsSerialNumber != null) && (rhsSerialNumber == null))
            {
                return false;
            }

            if ((lhsSerialNumber != null) && (lhsSerialNumber.compareToIgnoreCase(rhsSerialNumber) != 0))
            {
                return false;
            }
        }

        // Reached only when all three identity fields matched; other fields are never consulted.
        return true;
    }
}
