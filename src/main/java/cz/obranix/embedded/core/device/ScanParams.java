/*
 * Holds one scan job's settings as integer option codes, plus a file name and a destination list,
 * and moves them between a copy constructor, JSON (fromJson) and a log line (appendToLog). Each
 * int field stores the code of the chosen option itself: setIntParam files its argument into
 * whichever field IntScanParam accepts it for. getProfileFieldIntParam maps a separate set of
 * field ids, 100 to 115, back to the stored codes. isCopyJob and isSendJob read destinations[0],
 * so the array must never be empty.
 */
package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.scanprofile.destination.DstType;
import cz.obranix.embedded.core.scanprofile.destination.ScanDestination;
import cz.obranix.embedded.core.scanprofile.param.IntScanParam;
import cz.obranix.embedded.core.session.scanprofile.destination.ScanDestinationFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanParams {

    public static final String NUM_TOKEN = "'num'";
    public static final String USR_TOKEN = "'usr'";
    public static final String REC_TOKEN = "'rec'";
    public static final int MAX_FAX_ADDR_TEMPLATE_LEN = 1024;

    /**
     * Each default is an option code, not a count or a flag. For example, format 100 yields the
     * .pdf extension, and continuous 800 makes isContinuousJob false, since only 801 counts.
     */
    public int format = 100;
    public int sides = 300;
    public int resolution = 500;
    public int color = 700;
    public int continuous = 800;
    public int separation = 900;
    public int image = 1000;
    public int orientation = 1100;
    public int density = 1200;
    public int size = 1300;
    public int copies = 1400;
    public int duplex = 1500;
    public int faxTxResolution = 1600;
    public int mixedSize = 1700;
    public int skipBlankPage = 1800;
    /**
     * Only the copy constructor carries combineSetting and includeFileNameSuffix. fromJson,
     * appendToLog and the id-based accessors do not touch them.
     */
    public int outputSize = 1901;
    public int combineSetting = 2001;
    public String fileName = "";
    /**
     * Defaults to one factory default destination, so destinations[0] exists on a new object.
     */
    public ScanDestination[] destinations = {ScanDestinationFactory.INSTANCE.getDefault()};
    public boolean includeFileNameSuffix = true;

    public ScanParams() {
    }

    /**
     * Copies field by field. The destinations array is cloned, so either copy's array can be
     * replaced independently, but the clone is shallow: both objects share the same
     * ScanDestination instances.
     */
    public ScanParams(ScanParams aData) {
        format = aData.format;
        sides = aData.sides;
        resolution = aData.resolution;
        color = aData.color;
        continuous = aData.continuous;
        separation = aData.separation;
        image = aData.image;
        orientation = aData.orientation;
        density = aData.density;
        size = aData.size;
        copies = aData.copies;
        duplex = aData.duplex;
        faxTxResolution = aData.faxTxResolution;
        mixedSize = aData.mixedSize;
        skipBlankPage = aData.skipBlankPage;
        outputSize = aData.outputSize;
        combineSetting = aData.combineSetting;
        fileName = aData.fileName;
        destinations = (ScanDestination[]) aData.destinations.clone();
        includeFileNameSuffix = aData.includeFileNameSuffix;
    }

    /**
     * Fields first take their declared defaults, then fromJson overwrites them.
     */
    public ScanParams(JSONObject aData) throws JSONException {
        fromJson(aData);
    }

    /**
     * Appends label-value pairs in a fixed order, with format labelled docType and each
     * destination framed by '|' through its own appendToLog. Returns the same buffer for chaining.
     */
    public StringBuffer appendToLog(StringBuffer aData) {
         aData.append("docType ");
         aData.append(format);

         aData.append(" sides ");
         aData.append(sides);

         aData.append(" resolution ");
         aData.append(resolution);

         aData.append(" color ");
         aData.append(color);

         aData.append(" continuous ");
         aData.append(continuous);

         aData.append(" separation ");
         aData.append(separation);

         aData.append(" image ");
         aData.append(image);

         aData.append(" orientation ");
         aData.append(orientation);

         aData.append(" density ");
         aData.append(density);

         aData.append(" size ");
         aData.append(size);

         aData.append(" copies ");
         aData.append(copies);

         aData.append(" duplex ");
         aData.append(duplex);

         aData.append(" faxTxResolution ");
         aData.append(faxTxResolution);

         aData.append(" mixedSize ");
         aData.append(mixedSize);

         aData.append(" skipBlankPage ");
         aData.append(skipBlankPage);

         aData.append(" outputSize ");
         aData.append(outputSize);

         aData.append(" fileName '");
         aData.append(fileName);
         aData.append("'");

         aData.append(" destinations |");
         for (int i = 0; i < destinations.length; i++) {
             aData.append(" ");
             destinations[i].appendToLog(aData).append(" |");
         }

        return aData;
    }

    /**
     * optInt returns 0 for a missing or unparsable key, so a partial JSON object resets absent
     * options to 0 instead of keeping their defaults. optString likewise gives an empty file name.
     */
    public void fromJson(JSONObject aData) throws JSONException {
        // The whole JSON text is built into a string only when debug logging is on.
        if (Logger.isDebug()) {
            Logger.debug("Reading scan parameters from JSON '" + aData.toString() + "'.");
        }

        format = aData.optInt("format");
        sides = aData.optInt("sides");
        resolution = aData.optInt("resolution");
        color = aData.optInt("color");
        continuous = aData.optInt("continuous");
        separation = aData.optInt("separation");
        image = aData.optInt("image");
        orientation = aData.optInt("orientation");
        density = aData.optInt("density");
        size = aData.optInt("size");
        copies = aData.optInt("copies");
        duplex = aData.optInt("duplex");
        faxTxResolution = aData.optInt("faxTxResolution");
        mixedSize = aData.optInt("mixedSize");
        skipBlankPage = aData.optInt("skipBlankPage");
        outputSize = aData.optInt("outputSize");
        fileName = aData.optString("fileName");

        // Destinations are replaced only by a non-empty array. A missing or empty array keeps the
        // current list, so at least one destination remains. getJSONObject throws JSONException if
        // an element is not an object.
        JSONArray json = aData.optJSONArray("destinations");
        if (null != json && json.length() > 0) {
            destinations = new ScanDestination[json.length()];
            for (int i = 0; i < destinations.length; i++) {
                destinations[i] = ScanDestinationFactory.INSTANCE.createFromJson(json.getJSONObject(i));
            }
        }
    }

    /**
     * Maps 102, 103 and 104 to .jpeg, .tiff and .xps. Every other code, including the default 100,
     * gives .pdf.
     */
    public String getFileNameExtensionFromFormat() {
        String ext = ".pdf";
        switch (format) {
            case 102:
                ext = ".jpeg";
                break;
            case 103:
                ext = ".tiff";
                break;
            case 104:
                ext = ".xps";
                break;
        }
        return ext;
    }

    /**
     * The ids here are not option codes. Id 102 returns the format field, id 100 returns
     * resolution and id 101 returns color, whatever codes those fields hold. An unknown id returns
     * -1.
     */
    public int getProfileFieldIntParam(int anIntParamId) {
        if (102 == anIntParamId) {
            return format;
        }

        if (103 == anIntParamId) {
            return sides;
        }

        if (100 == anIntParamId) {
            return resolution;
        }

        if (101 == anIntParamId) {
            return color;
        }

        if (104 == anIntParamId) {
            return continuous;
        }

        if (105 == anIntParamId) {
            return separation;
        }

        if (106 == anIntParamId) {
            return image;
        }

        if (107 == anIntParamId) {
            return orientation;
        }

        if (108 == anIntParamId) {
            return density;
        }

        if (109 == anIntParamId) {
            return size;
        }

        if (110 == anIntParamId) {
            return copies;
        }

        if (115 == anIntParamId) {
            return duplex;
        }

        if (111 == anIntParamId) {
            return faxTxResolution;
        }

        if (112 == anIntParamId) {
            return mixedSize;
        }

        if (113 == anIntParamId) {
            return skipBlankPage;
        }

        if (114 == anIntParamId) {
            return outputSize;
        }

        return -1;
    }

    /**
     * Only code 801 counts. The default 800 and every other value mean a non-continuous job.
     */
    public boolean isContinuousJob() {
        return (801 == continuous);
    }

    /**
     * Classified by the first destination only; any later destinations are ignored.
     */
    public boolean isCopyJob() {
        return DstType.isCopyJob(destinations[0].type);
    }

    public boolean isSendJob() {
        return DstType.isSendJob(destinations[0].type);
    }

    /**
     * Stores the option code as-is in the first field whose IntScanParam check accepts it. The
     * checks run in a fixed order and stop at the first match. A code that no check accepts
     * changes nothing.
     */
    public void setIntParam(int anIntParamId) {
        if (IntScanParam.isFormatParam(anIntParamId)) {
            format = anIntParamId;
            return;
        }

        if (IntScanParam.isSidesParam(anIntParamId)) {
            sides = anIntParamId;
            return;
        }

        if (IntScanParam.isResParam(anIntParamId)) {
            resolution = anIntParamId;
            return;
        }

        if (IntScanParam.isColorParam(anIntParamId)) {
            color = anIntParamId;
            return;
        }

        if (IntScanParam.isContinuousParam(anIntParamId)) {
            continuous = anIntParamId;
            return;
        }

        if (IntScanParam.isSeparationParam(anIntParamId)) {
            separation = anIntParamId;
            return;
        }

        if (IntScanParam.isImageParam(anIntParamId)) {
            image = anIntParamId;
            return;
        }

        if (IntScanParam.isOrientParam(anIntParamId)) {
            orientation = anIntParamId;
            return;
        }

        if (IntScanParam.isDensityParam(anIntParamId)) {
            density = anIntParamId;
            return;
        }

        if (IntScanParam.isSizeParam(anIntParamId)) {
            size = anIntParamId;
            return;
        }

        if (IntScanParam.isCopiesParam(anIntParamId)) {
            copies = anIntParamId;
            return;
        }

        if (IntScanParam.isDuplexParam(anIntParamId)) {
            duplex = anIntParamId;
            return;
        }

        if (IntScanParam.isMixedSizeParam(anIntParamId)) {
            mixedSize = anIntParamId;
            return;
        }

        if (IntScanParam.isFaxResParam(anIntParamId)) {
            faxTxResolution = anIntParamId;
            return;
        }

        if (IntScanParam.isSkipBlankPageParam(anIntParamId)) {
            skipBlankPage = anIntParamId;
            return;
        }

        if (IntScanParam.isOutputSizeParam(anIntParamId)) {
            outputSize = anIntParamId;
        }
    }
}
