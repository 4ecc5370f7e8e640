/*
 * Turns a reader's parameter map into a TLV data object. Both builders parse the EMVTLVData string
 * into tags and copy each tag's value, then store the KSN and encrypted track values. Only the EMV
 * builder also marks the track data format as EMV.
 */
package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.dto.TLV;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.util.RuaTlvData;
import com.fenterio.terminal.roam.util.TlvParser;
import com.roam.roamreaderunifiedapi.constants.Parameter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TlvDataMapper {

    private static final Logger logger = LoggerFactory.getLogger(TlvDataMapper.class);

    public RuaTlvData buildEmvTlvData(Map<Parameter, Object> parameters) {
        // The parameter must be a String or absent; any other type makes this cast throw.
        String emvTlvDataString = (String) parameters.get(Parameter.EMVTLVData);

        List<TLV> emvTagValues = TlvParser.parse(emvTlvDataString);

        RuaTlvData tlvData = new RuaTlvData();

        // Tags are stored in the order the parser returns them.
        for (TLV emvTagValue: emvTagValues) {
            tlvData.putEmvTagValue(emvTagValue.tag, emvTagValue.value);
        }

        // KSN and encrypted track are copied as they are and are null when the map has no such
        // key.
        tlvData.setEncryptionKsn((String)parameters.get(Parameter.KSN));
        tlvData.setTrackAllEncrypted((String)parameters.get(Parameter.EncryptedTrack));
        // This format flag is the only difference from buildTlvData, which leaves the format at
        // whatever RuaTlvData starts with.
        tlvData.setTrackDataFormat(RuaTrackDataFormat.EMV);

        return tlvData;
    }

    /**
     * Same steps as buildEmvTlvData except that no track data format is set.
     */
    public RuaTlvData buildTlvData(Map<Parameter, Object> parameters) {
        String emvTlvDataString = (String) parameters.get(Parameter.EMVTLVData);

        List<TLV> emvTagValues = TlvParser.parse(emvTlvDataString);

        RuaTlvData tlvData = new RuaTlvData();

        for (TLV emvTagValue: emvTagValues) {
            tlvData.putEmvTagValue(emvTagValue.tag, emvTagValue.value);
        }

        tlvData.setEncryptionKsn((String)parameters.get(Parameter.KSN));
        tlvData.setTrackAllEncrypted((String)parameters.get(Parameter.EncryptedTrack));

        return tlvData;
    }
}
